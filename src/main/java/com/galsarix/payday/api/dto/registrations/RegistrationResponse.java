/*
 * Gson field mapping for one registration record. It holds the record's times, type, status,
 * department, employee and linked work-plan item, and keeps its created and finished dates as
 * plain strings.
 */
package com.galsarix.payday.api.dto.registrations;

import com.google.gson.annotations.JsonAdapter;
import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.api.dto.PayDayApiTime;
import com.galsarix.payday.api.dto.registrations.registrationtypes.RegistrationTypeResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;

public class RegistrationResponse {

    public long id;
    /**
     * Each of the four time fields starts as a PayDayApiTime built from null, so a payload without
     * that key leaves a non-null object rather than null. Gson reads and writes these fields
     * through PayDayApiTime as their own adapter.
     */
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime breakTime = new PayDayApiTime(null);
    public String caseNumber;
    public String comment;
    public String createdDate;
    public DepartmentResponse department;
    public String finishedDate;
    public boolean isPartial;
    public String note;
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime startTime = new PayDayApiTime(null);
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime endTime = new PayDayApiTime(null);
    public WorkScheduleItemResponse workPlanItem;
    public float units;
    public RegistrationTypeResponse type;
    public RegistrationStatusResponse status;
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime worktimeAdjustment = new PayDayApiTime(null);
    public EmployeeResponse employee;

}

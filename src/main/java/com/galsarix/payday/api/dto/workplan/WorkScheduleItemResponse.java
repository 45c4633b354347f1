/*
 * One work schedule item with its date, day, week, department codes, status, note flags and user
 * info. The start, end and break times default to a PayDayApiTime of null when absent.
 */
package com.galsarix.payday.api.dto.workplan;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.galsarix.payday.api.dto.PayDayApiTime;

public class WorkScheduleItemResponse {
    public String date;
    public String day;
    public String departmentCode;
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime startTime = new PayDayApiTime(null);
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime endTime = new PayDayApiTime(null);
    /**
     * Mapped to the JSON key "break" because break is a Java keyword.
     */
    @JsonAdapter(PayDayApiTime.class)
    @SerializedName("break")
    public PayDayApiTime _break = new PayDayApiTime(null);
    public String status;
    public String workingDepartmentCode;
    public long id;
    public boolean hasNote;
    public boolean hasBreak;
    public String week;
    public String note;
    public String infoForUser;
}

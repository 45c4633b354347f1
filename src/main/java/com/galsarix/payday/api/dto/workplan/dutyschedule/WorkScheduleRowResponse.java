/*
 * One employee's row: id, names, hourly rate and the schedule fields.
 */
package com.galsarix.payday.api.dto.workplan.dutyschedule;

import java.util.List;

public class WorkScheduleRowResponse {
    public long employeeId;
    public String fullName;
    public String userName;
    public float hourlyRate;
    public List<WorkScheduleFieldResponse> fields;
}

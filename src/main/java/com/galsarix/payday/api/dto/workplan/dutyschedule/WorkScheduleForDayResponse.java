/*
 * One day's duty schedule: open-shift items, start, end, opening and closing times as strings, and
 * one row per employee.
 */
package com.galsarix.payday.api.dto.workplan.dutyschedule;

import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;

import java.util.List;

public class WorkScheduleForDayResponse {

    public List<WorkScheduleItemResponse> openShifts;
    public String startTime;
    public String endTime;
    public String closingTime;
    public String openingTime;
    public List<WorkScheduleRowResponse> employees;
}

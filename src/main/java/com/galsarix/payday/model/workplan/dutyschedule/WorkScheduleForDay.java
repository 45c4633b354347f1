/*
 * Converts one day's schedule response for a department into a model holding parsed time periods,
 * one WorkScheduleRow per employee, and the open shifts as WorkScheduleItem objects. All
 * conversion happens in the constructor. The getters return the internal lists themselves, so
 * callers can modify them.
 */
package com.galsarix.payday.model.workplan.dutyschedule;

import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleForDayResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleRowResponse;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.workplan.WorkScheduleItem;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class WorkScheduleForDay {

    /**
     * Parses hour-colon-minute text; for example, "08:30" becomes a Period of 8 hours and 30
     * minutes. As a field initializer, it is ready before the constructor body uses it.
     */
    protected PeriodFormatter hoursAndMinutes = new PeriodFormatterBuilder()
            .appendHours()
            .appendSeparator(":")
            .appendMinutes()
            .toFormatter();

    List<WorkScheduleRow> employees = new LinkedList<WorkScheduleRow>();
    List<WorkScheduleItem> openShifts = new LinkedList<WorkScheduleItem>();
    Department department;
    Period openingTime;
    Period closingTime;
    Period startTime;
    Period endTime;

    public WorkScheduleForDay(WorkScheduleForDayResponse dto, Department dpt) {
        department = dpt;
        // Each time is optional: a null in the response leaves the matching Period null, so
        // callers must check before using it.
        if (dto.openingTime != null) {
            openingTime = hoursAndMinutes.parsePeriod(dto.openingTime);
        }
        if (dto.closingTime != null) {
            closingTime = hoursAndMinutes.parsePeriod(dto.closingTime);
        }
        if (dto.startTime != null) {
            startTime = hoursAndMinutes.parsePeriod(dto.startTime);
        }
        if (dto.endTime != null) {
            endTime = hoursAndMinutes.parsePeriod(dto.endTime);
        }
        // dto.employees and dto.openShifts are iterated without null checks, so a response missing
        // either list throws NullPointerException here.
        for (WorkScheduleRowResponse item : dto.employees) {
            employees.add(new WorkScheduleRow(item));
        }

        for (WorkScheduleItemResponse openShiftDto : dto.openShifts) {
            // Every open shift is kept, unlike WorkScheduleRow, which drops items without a start
            // time.
            openShifts.add(new WorkScheduleItem(openShiftDto));
        }
    }

    public Period getOpeningTime() {
        return openingTime;
    }

    public Period getClosingTime() {
        return closingTime;
    }

    public Period getStartTime() {
        return startTime;
    }

    public Period getEndTime() {
        return endTime;
    }

    public List<WorkScheduleRow> getEmployees() {
        return employees;
    }

    public List<WorkScheduleItem> getOpenShifts() {
        return openShifts;
    }

    public Department getDepartment() {
        return department;
    }
}

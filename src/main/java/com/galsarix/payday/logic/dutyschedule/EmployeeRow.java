/*
 * Holds the data of one grid owner, either an employee or the open-shift row: its shifts grouped
 * by date, plus how many display rows it needs. takesRows equals the largest number of shifts on
 * any single date, and is never below 1.
 */
package com.galsarix.payday.logic.dutyschedule;

import com.galsarix.payday.model.workplan.WorkScheduleItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class EmployeeRow {
    private int takesRows = 1;
    private Long employeeId;
    private String employeeName;
    private final String username;
    Map<LocalDate, List<WorkScheduleItem>> shifts = new HashMap<>();

    public EmployeeRow(Long employeeId, String employeeName, String username) {
        this.employeeId = employeeId;
        this.employeeName = employeeName;
        this.username = username;
    }

    public int getTakesRows() {
        return takesRows;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getUsername() {
        return username;
    }

    public List<WorkScheduleItem> getShiftByDate(LocalDate localDate) {
        return shifts.get(localDate);
    }

    public void addShift(LocalDate entryDate, WorkScheduleItem workScheduleItem) {
        List<WorkScheduleItem> workScheduleItems = shifts.get(entryDate);
        if (workScheduleItems == null) {
            workScheduleItems = new LinkedList<>();
            workScheduleItems.add(workScheduleItem);
            shifts.put(entryDate, workScheduleItems);
        } else {
            // A date's list only outgrows takesRows when it already equals it. Example: two shifts
            // on one day raise takesRows to 2. A second shift on another day leaves it at 2, and a
            // third there raises it to 3.
            if (workScheduleItems.size() == takesRows) {
                takesRows++;
            }
            workScheduleItems.add(workScheduleItem);
        }
    }
}

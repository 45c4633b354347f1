/*
 * Turns per-day duty schedules into a grid. Columns are the loaded dates in ascending order. Rows
 * are display rows: each employee, or the shared open-shift row, takes as many consecutive rows as
 * its busiest day has shifts. load clears all state, then fills dates, rows, shifts, headers and
 * the row count in that order. The index getters walk the rows in insertion order to map a grid
 * row back to an owner and one of its shifts.
 */
package com.galsarix.payday.logic.dutyschedule;

import com.galsarix.payday.api.dto.workplan.dutyschedule.DutyScheduleSummaryCalculator;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleRow;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class DutyScheduleTimetable implements DutyScheduleTimetableInterface {

    /**
     * Sorted ascending; a column index is a position here and in headers.
     */
    private final List<LocalDate> dates;
    private int rowCount = 0;
    private final List<HeaderSummary> headers;
    private final Map<LocalDate, WorkScheduleForDay> entriesByDate;
    /**
     * Insertion order fixes row order: the open-shift row, under the null key, is added first and
     * so leads when present, then employees follow in first-seen order.
     */
    private final Map<Long, EmployeeRow> rows;

    public DutyScheduleTimetable() {
        dates = new LinkedList<>();
        entriesByDate = new HashMap<>();
        headers = new LinkedList<>();
        rows = new LinkedHashMap<>();
    }

    /**
     * The day entry must already be stored, which load ensures by running addSchedules before
     * calculateHeaders.
     */
    public HeaderSummary calculateHeader(LocalDate date) {
        WorkScheduleForDay entry = entriesByDate.get(date);
        DutyScheduleSummaryCalculator calculator = new DutyScheduleSummaryCalculator(entry);
        calculator.calculate();
        HeaderSummary headerSummary = calculator.getResult();
        headerSummary.date = date;

        return headerSummary;
    }

    @Override
    public HeaderSummary getHeaderByIndex(int day) {
        return headers.get(day);
    }

    @Override
    public int getTotalRows() {
        return rowCount;
    }

    @Override
    public int getTotalColumns() {
        return dates.size();
    }

    @Override
    public String getEmployeeNameByIndex(int index) {
        EmployeeRowSearch search = findEmployeeRowByIndex(index);
        // searchedRows is the first grid row of the found block, so only that row gets the name;
        // the block's continuation rows get null.
        if (search.searchedRows == index) {
            return search.employeeRow.getEmployeeName();
        }
        return null;
    }

    @Override
    public EmployeeRow getEmployeeByIndex(int index) {
        EmployeeRowSearch search = findEmployeeRowByIndex(index);
        return search.employeeRow;
    }

    /**
     * Returns the block covering index together with the block's first row, or null past the end.
     * Example: with blocks of 1, 3 and 2 rows and index 2, the running total goes 1, then 4 > 2,
     * so the second row is chosen with start 4 - 3 = 1.
     */
    private EmployeeRowSearch findEmployeeRowByIndex(int index) {
        int searchedRows = 0;

        for (EmployeeRow employeeRow : rows.values()) {
            int takesRows = employeeRow.getTakesRows();
            searchedRows += takesRows;
            if (searchedRows > index) {
                return new EmployeeRowSearch(employeeRow, searchedRows - employeeRow.getTakesRows());
            }
        }

        return null;
    }

    @Override
    public WorkScheduleItem getWorkScheduleByIndex(int index, int day) {
        LocalDate date = findDayByIndex(day);
        EmployeeRowSearch search = findEmployeeRowByIndex(index);
        EmployeeRow row = search.employeeRow;
        int searchRows = search.searchedRows;
        List<WorkScheduleItem> workScheduleItems = row.getShiftByDate(date);
        // The offset inside the block picks the day's shift; in the example above, index 2 gives
        // offset 1, the second shift. No shifts that day, or fewer than offset + 1, gives null, an
        // empty cell.
        if (workScheduleItems != null && index - searchRows < workScheduleItems.size()) {
            return workScheduleItems.get(index - searchRows);
        }
        return null;
    }

    private LocalDate findDayByIndex(int index) {
        return dates.get(index);
    }

    @Override
    public void load(Map<LocalDate, WorkScheduleForDay> entries) {
        reset();

        addDates(entries);
        // Open shifts go first so their row leads. Headers read entriesByDate, which addSchedules
        // fills. The row count must wait for every shift, since addShift can grow takesRows.
        addOpenShifts(entries);
        addSchedules(entries);
        calculateHeaders();
        updateRowCount();
    }

    private void calculateHeaders() {
        for (LocalDate date : dates) {
            headers.add(calculateHeader(date));
        }
    }

    private void updateRowCount() {
        rowCount = 0;
        for (EmployeeRow employeeRow : rows.values()) {
            rowCount += employeeRow.getTakesRows();
        }
    }

    private void reset() {
        entriesByDate.clear();
        rows.clear();
        dates.clear();
        headers.clear();
    }

    private void addDates(Map<LocalDate, WorkScheduleForDay> entries) {
        for (Map.Entry<LocalDate, WorkScheduleForDay> entry : entries.entrySet()) {
            dates.add(entry.getKey());
        }
        // Sorting makes columns chronological whatever order the input map iterates in.
        Collections.sort(dates);
    }

    private void addSchedules(Map<LocalDate, WorkScheduleForDay> entries) {
        for (Map.Entry<LocalDate, WorkScheduleForDay> entry : entries.entrySet()) {
            this.entriesByDate.put(entry.getKey(), entry.getValue());

            for (WorkScheduleRow workScheduleRow : entry.getValue().getEmployees()) {
                // For each employee
                Long employeeId = workScheduleRow.getEmployeeId();
                EmployeeRow employeeRow = rows.get(employeeId);
                if (employeeRow == null) {
                    // Create if not present yet
                    employeeRow = new EmployeeRow(workScheduleRow.getEmployeeId(), workScheduleRow.getFullName(), workScheduleRow.getUsername());
                    rows.put(workScheduleRow.getEmployeeId(), employeeRow);
                }

                // For each shift by one employee on the day
                for (WorkScheduleItem workScheduleItem : workScheduleRow.getWorkScheduleItems()) {
                    // Stamps the row's name and username on each item, changing the caller's
                    // objects.
                    workScheduleItem.setFullName(workScheduleRow.getFullName());
                    workScheduleItem.setLogin(workScheduleRow.getUsername());
                    employeeRow.addShift(entry.getKey(), workScheduleItem);
                }
            }
        }

    }

    private void addOpenShifts(Map<LocalDate, WorkScheduleForDay> entries) {
        for (Map.Entry<LocalDate, WorkScheduleForDay> entry : entries.entrySet()) {

            // For each open shift on the day, collected in one row under the null key
            for (WorkScheduleItem workScheduleItem : entry.getValue().getOpenShifts()) {
                // HashMap and LinkedHashMap accept a null key, so one row collects the open shifts
                // of every day.
                EmployeeRow employeeRow = rows.get(null);
                if (employeeRow == null) {
                    employeeRow = new EmployeeRow(null, "Open shifts", null);
                    rows.put(null, employeeRow);
                }
                employeeRow.addShift(entry.getKey(), workScheduleItem);
            }
        }
    }

    private class EmployeeRowSearch {
        EmployeeRow employeeRow;
        int searchedRows;

        public EmployeeRowSearch(EmployeeRow employeeRow, int searchedRows) {
            this.employeeRow = employeeRow;
            this.searchedRows = searchedRows;
        }
    }
}

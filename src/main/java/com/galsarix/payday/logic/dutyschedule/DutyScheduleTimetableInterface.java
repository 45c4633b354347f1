/*
 * Grid access to a duty schedule: load fills it, then row indexes address employee display rows
 * and column indexes address days, for headers, names and shifts.
 */
package com.galsarix.payday.logic.dutyschedule;

import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;

import java.util.Map;

import org.joda.time.LocalDate;

public interface DutyScheduleTimetableInterface {
    HeaderSummary getHeaderByIndex(int index);
    int getTotalRows();
    int getTotalColumns();
    String getEmployeeNameByIndex(int index);
    EmployeeRow getEmployeeByIndex(int index);
    WorkScheduleItem getWorkScheduleByIndex(int index, int day);
    void load(Map<LocalDate, WorkScheduleForDay> entries);
}

/*
 * Orders WorkScheduleItem values by comparing their getFullName() results with compareTo, so
 * sorting with it lists items in name order.
 */
package com.galsarix.payday.ui.workplan;

import com.galsarix.payday.model.workplan.WorkScheduleItem;

import java.util.Comparator;

public class DutyScheduleComparer implements Comparator<WorkScheduleItem> {
    @Override
    public int compare(WorkScheduleItem workScheduleItem, WorkScheduleItem workScheduleItem2) {
        return workScheduleItem.getFullName().compareTo(workScheduleItem2.getFullName());
    }
}

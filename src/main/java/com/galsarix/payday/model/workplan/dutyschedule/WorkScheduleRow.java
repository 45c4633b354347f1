/*
 * Flattens one employee's schedule row from the API into a single WorkScheduleItem list, copying
 * the employee id, names and hourly rate. Items from all fields are appended in field order, and
 * items with no start time are skipped.
 */
package com.galsarix.payday.model.workplan.dutyschedule;

import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleFieldResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleRowResponse;
import com.galsarix.payday.model.workplan.WorkScheduleItem;

import java.util.LinkedList;
import java.util.List;

public class WorkScheduleRow {

    long employeeId;
    String fullName;
    String username;
    List<WorkScheduleItem> workScheduleItems = new LinkedList<WorkScheduleItem>();
    float hourlyRate;

    public WorkScheduleRow(WorkScheduleRowResponse dto) {
        this.employeeId = dto.employeeId;
        this.fullName = dto.fullName;
        this.username = dto.userName;
        this.hourlyRate = dto.hourlyRate;
        for (WorkScheduleFieldResponse fieldDto : dto.fields) {
            for (WorkScheduleItemResponse itemDto : fieldDto.items) {
                // A null startTime drops the item; for example, a field with three items where one
                // lacks a start time contributes two.
                if(itemDto.startTime != null) {
                    workScheduleItems.add(new WorkScheduleItem(itemDto));
                }
            }
        }
    }

    /**
     * Autoboxes the primitive id, so the returned Long is never null.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUsername() {
        return username;
    }

    public float getHourlyRate() {
        return hourlyRate;
    }

    public List<WorkScheduleItem> getWorkScheduleItems() {
        return workScheduleItems;
    }
}

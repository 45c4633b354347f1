/*
 * Wraps the list of schedule items held in one field of a duty schedule row.
 */
package com.galsarix.payday.api.dto.workplan.dutyschedule;

import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;

import java.util.List;

/**
 * Response model
 */
public class WorkScheduleFieldResponse {
    public List<WorkScheduleItemResponse> items;
}

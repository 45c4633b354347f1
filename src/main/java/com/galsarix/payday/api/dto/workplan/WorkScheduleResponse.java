/*
 * A week's schedule: week and period labels plus its items.
 */
package com.galsarix.payday.api.dto.workplan;

import java.util.List;

public class WorkScheduleResponse {
    public String week;
    public String periodText;
    public List<WorkScheduleItemResponse> items;
}

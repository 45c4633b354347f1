/*
 * Holds a list of new ids as long values.
 */
package com.galsarix.payday.api.dto.workplan;

import java.util.List;

public class WorkScheduleCreatedResponse {
    public List<Long> newIds;
}

/*
 * Result of approving a schedule item: the item, an update timestamp and an error text.
 */
package com.galsarix.payday.api.dto.workplan;

public class WorkScheduleApproveResponse  {
    public WorkScheduleItemResponse item;
    public String updateDateTime;
    public String errorMessage;
}

/*
 * Callback for reacting when a single work schedule item is clicked.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import com.galsarix.payday.model.workplan.WorkScheduleItem;

public interface WorkScheduleClickListener {

	public void clickOnItem(WorkScheduleItem item);

}

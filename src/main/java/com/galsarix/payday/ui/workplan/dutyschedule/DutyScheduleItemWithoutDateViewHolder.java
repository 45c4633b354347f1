/*
 * Shows a schedule entry in a grid cell that also remembers the employee row and date it stands
 * at, read back through getEmployee and getDate. It splits open and assigned entries like the
 * dated item holder, but skips the parent's date filling and writes its own vacation texts.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.content.Context;
import android.view.View;

import com.galsarix.payday.R;
import com.galsarix.payday.logic.dutyschedule.EmployeeRow;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.workplan.AbstractWorkPlanItemViewHolder;

import org.joda.time.LocalDate;

public class DutyScheduleItemWithoutDateViewHolder extends AbstractWorkPlanItemViewHolder {
    private EmployeeRow employee;
    private LocalDate date;

    public DutyScheduleItemWithoutDateViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void setItemData(WorkScheduleItem item) {
        super.setItemData(item);

        // A null item marks an empty cell; after the parent call nothing else is read from it.
        if (item == null) { return; }

        if (item.getFullName() == null) {
            displayOpenRegistration();
        } else {
            displayAssignedRegistration();
        }
    }

    private void displayAssignedRegistration() {
        displayFieldsBasedOnStatus();
    }

    @Override
    public void displayFieldsBasedOnStatus() {
        super.displayFieldsBasedOnStatus();

        String status = item.getStatus();
        if (status.contains("awaitingManager")) displayApprovalRequested();
        else if (status.contains("awaitingEmployee")) displayYouApproved();
    }

    @Override
    protected void displayVacation() {
        super.displayVacation();
        // After the parent's vacation styling, the status and time views are overwritten with the
        // on-vacation and unavailable texts.
        status.setText(R.string.on_vacation);
        time.setText(R.string.unavailable);
    }

    public void displayOpenRegistration() {
        setItemColors(R.color.payday_bright_green, R.color.payday_bright_light_green, R.drawable.background_workplan_open_registration);

        time.setText(null);
        statusIcon.setVisibility(View.GONE);
        status.setText(null);
        displayBreak();
        displayTime();

        if (item.getStatus().contains("onOffer")) displayApprovalRequested();
    }

    /**
     * Set apart from setItemData, so a cell keeps its employee and date even when its item is
     * null.
     */
    public void setPositionData(EmployeeRow currentEmployee, LocalDate currentDate) {
        employee = currentEmployee;
        date = currentDate;
    }

    @Override
    protected void fillDates() {
        // it does nothing
    }

    public LocalDate getDate() {
        return date;
    }

    public EmployeeRow getEmployee() {
        return employee;
    }
}

/*
 * Fills one work plan row from a WorkScheduleItem and styles it by status. setItemData is the
 * entry point: it hides the row for a null item, otherwise stores the item, resets colors, icon
 * and texts to defaults, then writes the date, break and time. displayFieldsBasedOnStatus and the
 * display methods recolor the same views through setItemColors, so each call overwrites the look
 * the previous one left.
 */
package com.galsarix.payday.ui.workplan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.galsarix.payday.R;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.adapters.AbstractAdapter;

import java.text.SimpleDateFormat;

public abstract class AbstractWorkPlanItemViewHolder extends AbstractAdapter.ViewHolder {

    @InjectView(R.id.content_layout)
    protected RelativeLayout contentLayout;
    @InjectView(R.id.time)
    protected TextView time;
    @InjectView(R.id.break_time)
    protected TextView breakTime;
    @Optional
    @InjectView(R.id.day_number)
    protected TextView dayNumber;
    @Optional
    @InjectView(R.id.day_name)
    protected TextView dayName;
    @InjectView(R.id.status)
    protected TextView status;
    @InjectView(R.id.status_icon)
    protected ImageView statusIcon;
    protected Context context;
    protected WorkScheduleItem item;

    /**
     * view must hold the row layout for injection; context is kept to resolve colors and strings
     * later.
     */
    public AbstractWorkPlanItemViewHolder(Context context, View view) {
        this.context = context;
        ButterKnife.inject(this, view);
    }

    public void setItemData(WorkScheduleItem item) {
        // A holder whose content layout is null is left untouched.
        if (contentLayout == null) {
            return;
        }
        if (item == null) {
            // INVISIBLE hides the content but keeps its space in the layout; this.item still holds
            // the previous item, so getWorkscheduleItem returns that one.
            hide();
            return;
        } else {
            this.item = item;
            show();
        }
        // Defaults come first because a reused holder still carries the last item's colors, icon
        // and texts.
        fillDefaultValues();
        fillDates();
        displayBreak();
        displayTime();
    }

    private void show() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void hide() {
        contentLayout.setVisibility(View.INVISIBLE);
    }

    protected void displayTime() {
        time.setText(item.getStartTime() + " - " + item.getEndTime());
    }

    protected void changeBackground(View view, int backgroundId) {
        view.setBackgroundResource(backgroundId);
    }

    protected void displayBreak() {
        // Example: a break time of 30 reads (30); without a break the label is emptied.
        if (item.isHasBreak()) {
            breakTime.setText("(" + item.getBreakTime() + ")");
        } else {
            removeBreakTime();
        }
    }

    /**
     * Resolves both color resources: primary for the time, secondary for the break, status and
     * icon tint, plus the row background.
     */
    protected void setItemColors(int primaryColorRes, int secondaryColorRes, int backgroundRes) {
        int primaryColor = context.getResources().getColor(primaryColorRes);
        int secondaryColor = context.getResources().getColor(secondaryColorRes);
        time.setTextColor(primaryColor);
        breakTime.setTextColor(secondaryColor);
        status.setTextColor(secondaryColor);
        statusIcon.setColorFilter(secondaryColor);
        changeBackground(contentLayout, backgroundRes);
    }

    protected void removeBreakTime() {
        breakTime.setText(null);
    }

    protected void fillDates() {
        fillDateNumber();
        fillDateName();
    }

    private void fillDateNumber() {
        // d prints the day of month without padding, e.g. 5; EEE below gives the short weekday
        // name in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d");
        dayNumber.setText(dateFormat.format(item.getDate()));
    }

    private void fillDateName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE");
        dayName.setText(dateFormat.format(item.getDate()));
        // Also colors the day number, which setItemColors leaves alone.
        int primaryColor = context.getResources().getColor(R.color.primary);
        dayNumber.setTextColor(primaryColor);
    }

    protected void fillDefaultValues() {
        setItemColors(R.color.primary, R.color.payday_light_green_for_text, R.drawable.background_workplan);
        time.setText(null);
        // Hidden by default; only the vacation, can-work and can't-work styles show it.
        statusIcon.setVisibility(View.GONE);
        removeBreakTime();
    }

    public void displayFieldsBasedOnStatus() {
        // Checks run in order and the first substring match wins, so a status containing vacation
        // is shown as vacation whatever else it holds; an unmatched status only redraws break and
        // time.
        String workplanStatus = item.getStatus();
        if (workplanStatus.contains("vacation")) {
            displayVacation();
        } else if (workplanStatus.contains("cantwork")) {
            displayCantWork();
        } else if (workplanStatus.contains("canwork")) {
            displayCanWork();
        } else {
            displayBreak();
            displayTime();
        }
    }

    protected void displayVacation() {
        setItemColors(R.color.payday_grey2, R.color.payday_light_grey, R.drawable.background_workplan_vacation);
        time.setText(context.getString(R.string.vacation));
        statusIcon.setImageResource(R.drawable.sunny);
        statusIcon.setVisibility(View.VISIBLE);
        removeBreakTime();
    }

    public void displayCanWork() {
        setItemColors(R.color.payday_bright_green, R.color.payday_bright_light_green, R.drawable.background_workplan_canwork);
        time.setText(context.getString(R.string.available));
        statusIcon.setImageResource(R.drawable.available);
        statusIcon.setVisibility(View.VISIBLE);
        status.setText(context.getString(R.string.available));
        displayBreak();
        displayTime();
    }

    public void displayCantWork() {
        setItemColors(R.color.payday_red, R.color.payday_light_red, R.drawable.background_workplan_cantwork);
        time.setText(context.getString(R.string.unavailable));
        statusIcon.setImageResource(R.drawable.ic_cantwork);
        statusIcon.setVisibility(View.VISIBLE);
        displayBreak();
        displayTime();
    }

    /**
     * Changes colors and status text only; time, break and icon keep their earlier state.
     */
    protected void displayApprovalRequested() {
        setItemColors(R.color.payday_orange, R.color.payday_light_orange, R.drawable.background_workplan_approval_requested);
        status.setText(context.getString(R.string.approval_requested));
    }

    protected void displayYouApproved() {
        setItemColors(R.color.payday_bright_green, R.color.payday_bright_light_green, R.drawable.background_workplan_you_approved);
        status.setText(context.getString(R.string.you_approved));
    }

    public WorkScheduleItem getWorkscheduleItem() {
        return item;
    }
}

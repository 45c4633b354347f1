/*
 * Shows one duty schedule entry in a swipeable row whose side views hold delete and approve
 * buttons that forward the entry to a listener. setItemData lets the parent fill the row, wires
 * the buttons only when a listener was given, then uses the open-shift look when the entry has no
 * full name and the assigned look otherwise. Status strings are matched by substring:
 * awaitingManager shows an approval request and the approve button, awaitingEmployee shows the
 * approved state, and onOffer on an open shift shows an approval request.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.adapters.WorkplanAdapter;
import com.galsarix.payday.ui.workplan.AbstractWorkPlanItemViewHolder;

public class DutyScheduleItemViewHolder extends AbstractWorkPlanItemViewHolder {

    /**
     * Null when the two-argument constructor is used; within this class the buttons are wired only
     * when it is set.
     */
    WorkplanAdapter.WorkplanItemActionListener actionListener;

    SwipeLayout swipeLayout;
    ImageButton deleteButton;
    ImageButton approveButton;

    public DutyScheduleItemViewHolder(Context context, View itemView, WorkplanAdapter.WorkplanItemActionListener actionListener) {
        super(context, itemView);
        this.actionListener = actionListener;
        ButterKnife.inject(this, itemView);
        // Runs after ButterKnife.inject, because it needs swipeLayout already bound.
        setupSwipeLayout();
    }

    public DutyScheduleItemViewHolder(Context context, View itemView) {
        this(context, itemView, null);
    }

    private void setupSwipeLayout() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.setDragEdges(SwipeLayout.DragEdge.Left, SwipeLayout.DragEdge.Right);
        swipeLayout.setBottomViewIds(R.id.left_swipe_view, R.id.right_swipe_view, -1, -1);
        swipeLayout.setDragDistance(350);
    }

    /**
     * Each button is hidden, given a listener, then shown only if its check passes. The listeners
     * read the item field at click time, so a recycled holder acts on the item it was given last;
     * closing the swipe first hides the side view before the listener runs.
     */
    protected void setupButtons() {
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeLayout.close();
                actionListener.onWorkplanDelete(item);
            }
        });
        deleteButton.setVisibility(isDeleteVisible() ? View.VISIBLE : View.GONE);
        approveButton.setVisibility(View.GONE);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeLayout.close();
                actionListener.onWorkplanApprove(item);
            }
        });
        approveButton.setVisibility(isApproveButtonVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * This is a substring match, so any status that contains awaitingManager counts.
     */
    private boolean isApproveButtonVisible() {
        return item.getStatus().contains("awaitingManager");
    }

    @Override
    public void setItemData(WorkScheduleItem item) {
        super.setItemData(item);
        // The buttons are set before the display branch; the listener check protects holders made
        // without one.
        if (actionListener != null) setupButtons();

        // An entry without a full name is shown as an open, unassigned shift.
        if (item.getFullName() == null) {
            displayOpenRegistration();
        } else {
            displayAssignedRegistration();
        }
    }

    private void displayAssignedRegistration() {
        displayFieldsBasedOnStatus();
        // The status view shows the employee's name. It is set after the status-based display, so
        // the name replaces any text that display wrote there.
        status.setText(item.getFullName());
    }

    @Override
    public void displayFieldsBasedOnStatus() {
        super.displayFieldsBasedOnStatus();

        // awaitingManager is tested first, so a status containing both markers shows as an
        // approval request.
        String status = item.getStatus();
        if (status.contains("awaitingManager")) displayApprovalRequested();
        else if (status.contains("awaitingEmployee")) displayYouApproved();
    }

    public void displayOpenRegistration() {
        setItemColors(R.color.payday_bright_green, R.color.payday_bright_light_green, R.drawable.background_workplan_open_registration);

        time.setText(null);
        statusIcon.setVisibility(View.GONE);
        status.setText(null);
        // The day number slot shows the open label, upper-cased, in bright green instead of the
        // day.
        displayOpenInsteadOfDayNumber();
        displayBreak();
        displayTime();

        if (item.getStatus().contains("onOffer")) displayApprovalRequested();
    }

    private void displayOpenInsteadOfDayNumber() {
        int greenColor = context.getResources().getColor(R.color.payday_bright_green);
        dayNumber.setTextColor(greenColor);
        dayNumber.setText(context.getString(R.string.open).toUpperCase());
    }

    /**
     * Always true here, so delete is shown for every entry once a listener is set.
     */
    public boolean isDeleteVisible() {
        return true;
    }
}

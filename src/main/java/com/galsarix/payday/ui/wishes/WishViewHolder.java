/*
 * Displays one wish entry as a list row with swipe-out buttons. The constructor binds the views
 * and configures swiping. Each setItemData call then sets up the buttons and picks the open or
 * assigned display, depending on whether the item has a full name. The approve button is shown
 * only for items whose status contains awaitingManager, and it passes its item to the listener
 * that sends the approval. Status text and icons are chosen from substrings of the item's status.
 */
package com.galsarix.payday.ui.wishes;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.adapters.WishesAdapter;
import com.galsarix.payday.ui.workplan.AbstractWorkPlanItemViewHolder;

public class WishViewHolder extends AbstractWorkPlanItemViewHolder {

    /**
     * Receives approve clicks; the list fragment passes itself through WishesAdapter.
     */
    WishesAdapter.WishItemActionListener actionListener;

    @InjectView(R.id.swipe)
    SwipeLayout swipeLayout;

    @InjectView(R.id.btn_delete)
    ImageButton deleteButton;

    @InjectView(R.id.btn_approve)
    ImageButton approveButton;

    public WishViewHolder(Context context, View view, WishesAdapter.WishItemActionListener actionListener) {
        super(context, view);
        this.actionListener = actionListener;
        // Injection must come before setupSwipeLayout, which dereferences swipeLayout.
        ButterKnife.inject(this, view);
        setupSwipeLayout();
    }

    private void setupSwipeLayout() {
        this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        this.swipeLayout.setDragEdges(SwipeLayout.DragEdge.Left, SwipeLayout.DragEdge.Right);

        // Assigns bottom views to the left and right edges. The two -1 values leave the remaining
        // edges without a bottom view, which matches the two drag edges set above.
        this.swipeLayout.setBottomViewIds(R.id.left_swipe_view, R.id.right_swipe_view, -1, -1);

        this.swipeLayout
                .setDragDistance(350);
    }

    protected void setupButtons() {
        // Both buttons are hidden on every bind because a holder can be bound to different items.
        // Delete always stays hidden, and approve is shown again below only when the current item
        // qualifies.
        deleteButton.setVisibility(View.GONE);
        approveButton.setVisibility(View.GONE);
        // The click handler reads the item field when clicked, so it acts on the item currently
        // bound; each bind replaces the previous listener.
        approveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeLayout.close();
                        actionListener.onWishItemApprove(item);
                    }
                }
        );
        approveButton.setVisibility(isApproveButtonVisible() ? View.VISIBLE : View.GONE);
    }

    private boolean isApproveButtonVisible() {
        // For example, a status containing awaitingManager makes the button visible, and any other
        // status hides it.
        return item.getStatus().contains("awaitingManager");
    }

    public boolean isDeleteVisible() {
        // for wishes, we don't allow deleting
        return false;
    }

    @Override
    public void setItemData(WorkScheduleItem item) {
        super.setItemData(item);
        // With a null item, or a swipe layout that is not yet bound, only the superclass binding
        // runs and the buttons and display are left as they were.
        if (swipeLayout != null && item != null) {
            setupButtons();
            if(item.getFullName() == null){
                displayOpenRegistration();
            }
            else{
                displayAssignedRegistration();
            }
        }
    }

    private void displayAssignedRegistration() {
        displayFieldsBasedOnStatus();
        // The employee's name takes the place of the status text for assigned entries.
        status.setText(item.getFullName());
    }

    @Override
    public void displayCanWork() {
        super.displayCanWork();
        statusIcon.setImageResource(R.drawable.ic_canwork_awaiting);
    }

    @Override
    public void displayCantWork() {
        super.displayCantWork();
        statusIcon.setImageResource(R.drawable.ic_cantwork);
    }

    @Override
    public void displayFieldsBasedOnStatus() {
        super.displayFieldsBasedOnStatus();
        String status = item.getStatus();
        // The awaitingManager check comes first, so a status containing both substrings shows as
        // approval requested. A status with neither keeps the superclass display.
        if (status.contains("awaitingManager")) {
            displayApprovalRequested();
        }
        else if (status.contains("awaitingEmployee")) {
            displayYouApproved();
        }
    }


    public void displayOpenRegistration() {
        setItemColors(R.color.payday_bright_green, R.color.payday_bright_light_green, R.drawable.background_workplan_open_registration);
        // Text and icon are cleared because a reused holder may still show a previous item's
        // values; the calls below then fill in day, break and time.
        time.setText(null);
        statusIcon.setVisibility(View.GONE);
        status.setText(null);

        displayOpenInsteadOfDayNumber();
        displayBreak();
        displayTime();
    }

    private void displayOpenInsteadOfDayNumber() {
        int openColor = context.getResources().getColor(R.color.payday_bright_green);
        dayNumber.setTextColor(openColor);
        // The open label is upper-cased with the default locale and shown in the green used for
        // open entries.
        dayNumber.setText(context.getString(R.string.open).toUpperCase());
    }

}

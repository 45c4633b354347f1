/*
 * Renders one work schedule row as a swipeable item. The row shows status labels and an optional
 * note that is toggled by tapping the status icon, and swiping reveals approve, shift and delete
 * buttons whose visibility depends on substrings of the item's status. setItemData is the entry
 * point for each bind: it stores the user's department, lets the base class take the item, then
 * sets up the buttons, status text, note and status-specific display, in that order. Each button
 * tap closes the swipe and passes the currently bound item to the listener supplied by the
 * adapter.
 */
package com.galsarix.payday.ui.workplan;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.adapters.WorkplanAdapter;
import com.galsarix.payday.utils.Util;

import java.util.LinkedList;
import java.util.List;

public class WorkPlanItemViewHolder extends AbstractWorkPlanItemViewHolder implements
		View.OnClickListener {
	@InjectView(R.id.swipe)
	SwipeLayout swipeLayout;

	@InjectView(R.id.note)
	TextView note;

	@InjectView(R.id.btn_approve)
	ImageButton approveButton;

	@InjectView(R.id.btn_shift)
	ImageButton shiftButton;

	@InjectView(R.id.btn_delete)
	ImageButton deleteButton;

	String userDepartment;

	WorkplanAdapter.WorkplanItemActionListener actionListener;

	public WorkPlanItemViewHolder(final Context context,
			View convertView, WorkplanAdapter.WorkplanItemActionListener actionListener) {
		super(context, convertView);
		this.context = context;
		this.actionListener = actionListener;
		ButterKnife.inject(this, convertView);
		setupSwipeLayout();
	}

	private void setupSwipeLayout() {
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		swipeLayout.setDragEdges(SwipeLayout.DragEdge.Left,
				SwipeLayout.DragEdge.Right);
		// The left and right edges each get a bottom view, while -1 leaves the top and bottom
		// edges without one.
		swipeLayout.setBottomViewIds(R.id.left_swipe_view, R.id.right_swipe_view,
				-1, -1);
		swipeLayout.setDragDistance(350);
	}

	protected void setupButtons() {
		// The listeners are set again on every bind, but each one reads the item field when
		// clicked, so it acts on the item bound most recently.
		approveButton.setVisibility(View.GONE);
		approveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				swipeLayout.close();
				actionListener.onWorkplanApprove(item);
			}
		});

		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				swipeLayout.close();
				actionListener.onWorkplanDelete(item);
			}
		});

		shiftButton.setVisibility(View.GONE);
		shiftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				swipeLayout.close();
				actionListener.onWorkplanShift(item);
			}
		});

		// isShiftVisible is the negation of isDeleteVisible, so exactly one of shift and delete is
		// shown. A status containing "canwork" shows delete, while "assigned" shows shift; approve
		// appears only for "awaitingEmployee".
		approveButton.setVisibility(isApproveVisible() ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(isDeleteVisible() ? View.VISIBLE : View.GONE);
		shiftButton.setVisibility(isShiftVisible() ? View.VISIBLE : View.GONE);
	}

	private boolean isShiftVisible() {
		return !isDeleteVisible();
	}

	private boolean isDeleteVisible() {
		String status = item.getStatus();
		// Plain substring tests are used here, and "cantwork" does not contain "canwork", so both
		// checks are needed. The status must be non-null.
		return status.contains("canwork") || status.contains("cantwork")
				|| status.contains("vacation");
	}

	private boolean isNoteVisible() {
		return item.getNote() != null && !item.getNote().isEmpty();
	}

	private boolean isApproveVisible() {
		return item.getStatus().contains("awaitingEmployee");
	}

	public void setItemData(WorkScheduleItem item, String userDepartment) {
		this.userDepartment = userDepartment;
		super.setItemData(item);
		setupButtons();

		disableSideSwipingForNoButtons();

		fillStatusText();
		fillNote();
		displayFieldsBasedOnStatus();
	}

	@Override
	protected void setItemColors(int primaryColorRes, int secondaryColorRes,
			int backgroundRes) {
		super.setItemColors(primaryColorRes, secondaryColorRes, backgroundRes);
		// The note text takes the secondary colour, the same colour the base class receives
		// through this call.
		int color = context.getResources().getColor(secondaryColorRes);
		note.setTextColor(color);
	}

	@Override
	public void displayFieldsBasedOnStatus() {
		super.displayFieldsBasedOnStatus();
		String status = item.getStatus();
		// "awaitingEmployee" is tested first, so a status containing both markers gets only the
		// approval-requested display.
		if (status.contains("awaitingEmployee")) {
			displayApprovalRequested();
		} else if (status.contains("awaitingManager")) {
			displayYouApproved();
		}
	}

	public void fillNote() {
		if (item.getNote() != null && !item.getNote().isEmpty()) {
			// The note icon is set only when the status icon is still hidden. Either way, the
			// status icon becomes the note toggle.
			if (statusIcon.getVisibility() != View.VISIBLE) {
				statusIcon.setImageResource(R.drawable.note);
				statusIcon.setVisibility(View.VISIBLE);
			}
			note.setText(item.getNote());
			statusIcon.setOnClickListener(this);
		}
	}

	private boolean isOtherDepartment() {
		// The department counts as other only when both codes are present, the item's code is
		// non-empty, and the two codes differ; a null user department gives false.
		return userDepartment != null && item.getDepartmentCode() != null && !item.getDepartmentCode().isEmpty()
				&& !userDepartment.equals(item.getDepartmentCode());
	}

	private void fillStatusText() {
		String status = item.getStatus();
		List<String> statusText = new LinkedList<String>();
		// Labels are added in a fixed order and joined with ", ". For example, a status containing
		// "canwork" and "awaitingEmployee", on an item with a note, gives the note, can_work and
		// awaiting strings in that order.
		if (item != null && item.getNote() != null && !item.getNote().isEmpty()) {
			statusText.add(context.getString(R.string.note));
		}
		if (status.contains("vacation")) {
			statusText.add(context.getString(R.string.on_vacation));
		}
		if (status.contains("canwork")) {
			statusText.add(context.getString(R.string.can_work));
		}
		if (status.contains("cantwork")) {
			statusText.add(context.getString(R.string.busy));
		}
		if (status.contains("assigned")) {
			statusText.add(context.getString(R.string.assigned));
		}
		if (status.contains("available")) {
			statusText.add(context.getString(R.string.available));
		}
		if (status.contains("awaitingEmployee")) {
			statusText.add(context.getString(R.string.awaiting));
		}
		if (status.contains("shiftReplacement")) {
			statusText.add(context.getString(R.string.shift));
		}
		if (isOtherDepartment()) {
			statusText.add(context.getString(R.string.other_department));
		}
		this.status.setText(Util.joinStrings(statusText, ", "));
	}

	private void disableSideSwipingForNoButtons() {
		if (!isApproveVisible() && !isNoteVisible()) {
			approveButton.setVisibility(View.GONE);
		}
		if (!isDeleteVisible() && !isShiftVisible()) {
			shiftButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void fillDefaultValues() {
		super.fillDefaultValues();
		// The note is hidden as part of the default state, so it starts collapsed until the status
		// icon is tapped.
		hideNote();
	}

	private void hideNote() {
		note.setVisibility(View.GONE);
	}

	private void showNote() {
		note.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each tap on the status icon flips the note between visible and gone.
		if (note.getVisibility() == View.VISIBLE) {
			hideNote();
		} else {
			showNote();
		}
	}

}

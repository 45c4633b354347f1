/*
 * Binds the add-schedule screen's views to the activity's package-private fields and connects two
 * of them to activity methods. inject looks up each view by resource id through the ButterKnife
 * finder, casts it to the field's type and stores it on the target. Spinner selections are passed
 * to onWishTypeItemSelected as a position, and clicks on the user text call pickUser. reset nulls
 * all twelve fields that inject set. inject must run before any code reads these fields.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class WorkScheduleAddActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WorkScheduleAddActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in the source; the quoted text names the
    // field, and any method, in that failure message.
    view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
    target.dateView = (TextView) view;
    view = finder.findRequiredView(source, R.id.start_time_col, "field 'startTimeRow'");
    target.startTimeRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
    target.startTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.end_time_col, "field 'endTimeRow'");
    target.endTimeRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.endTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.break_time_col, "field 'breakTimeRow'");
    target.breakTimeRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.break_time, "field 'breakTime'");
    target.breakTime = (TextView) view;
    // userRow and timesRow are declared as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.user_row, "field 'userRow'");
    target.userRow = view;
    view = finder.findRequiredView(source, R.id.wishtype, "field 'wishTypeSpinner' and method 'onWishTypeItemSelected'");
    target.wishTypeSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the position reaches the activity; the parent, item view and row id are dropped.
          target.onWishTypeItemSelected(position);
        }
        // When the selection is cleared, nothing happens, so the activity keeps its previous wish
        // type.
        public void onNothingSelected(
          AdapterView<?> parent
        ) {
        }
      }
    );
    view = finder.findRequiredView(source, R.id.schedule_type, "field 'dutyTypeCheckbox'");
    target.dutyTypeCheckbox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.user, "field 'userTextView' and method 'pickUser'");
    target.userTextView = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The debouncing base class ignores rapid repeat clicks, so a double tap opens the
        // colleague picker only once.
        @Override public void doClick(
          View clicked
        ) {
          target.pickUser();
        }
      });
    view = finder.findRequiredView(source, R.id.times_row, "field 'timesRow'");
    target.timesRow = view;
  }

  public static void reset(WorkScheduleAddActivity target) {
    target.dateView = null;
    target.startTimeRow = null;
    target.startTime = null;
    target.endTimeRow = null;
    target.endTime = null;
    target.breakTimeRow = null;
    target.breakTime = null;
    target.userRow = null;
    target.wishTypeSpinner = null;
    target.dutyTypeCheckbox = null;
    target.userTextView = null;
    target.timesRow = null;
  }
}

/*
 * Binds RegistrationAddActivity's view fields to the views with matching ids and wires the two GPS
 * buttons to the activity's gpsStart and gpsFake methods. inject must run after the content view
 * is set, and it fills every field in one pass. reset is its counterpart: it nulls the same fields
 * so the activity no longer points at views, and it leaves the click listeners on the views
 * untouched.
 */
package com.galsarix.payday.ui.registrations;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class RegistrationAddActivity$$ViewInjector {
  /**
   * Every view is required: findRequiredView fails with the given description, which names the
   * field, when an id is missing from the source. So a layout that lacks any of these views stops
   * injection instead of leaving a field null.
   */
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.registrations.RegistrationAddActivity target, Object source) {
    target.registrationTypeSpinner = (Spinner) finder.findRequiredView(source, R.id.registrationTypeSpinner, "field 'registrationTypeSpinner'");
    target.departmentSpinner = (Spinner) finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
    target.registrationDate = (TextView) finder.findRequiredView(source, R.id.registrationDate, "field 'registrationDate'");
    target.registrationDateRow = finder.findRequiredView(source, R.id.registrationDateRow, "field 'registrationDateRow'");
    target.timesLayout = (LinearLayout) finder.findRequiredView(source, R.id.times_layout, "field 'timesLayout'");
    target.startTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.starttime_row, "field 'startTimeRow'");
    target.endTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.endtime_row, "field 'endTimeRow'");
    target.pauseRow = (LinearLayout) finder.findRequiredView(source, R.id.breaktime_row, "field 'pauseRow'");
    target.startTime = (TextView) finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
    target.endTime = (TextView) finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.pause = (TextView) finder.findRequiredView(source, R.id.break_time, "field 'pause'");
    target.registerForOtherDatesRow = (LinearLayout) finder.findRequiredView(source, R.id.register_for_other_dates_row, "field 'registerForOtherDatesRow'");
    target.registerForOtherDates = (TextView) finder.findRequiredView(source, R.id.registerForOtherDates, "field 'registerForOtherDates'");
    target.comment = (EditText) finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.note = (EditText) finder.findRequiredView(source, R.id.note, "field 'note'");
    target.commentLabel = (TextView) finder.findRequiredView(source, R.id.comment_label, "field 'commentLabel'");
    target.noteLabel = (TextView) finder.findRequiredView(source, R.id.note_label, "field 'noteLabel'");
    target.unit = (EditText) finder.findRequiredView(source, R.id.unit, "field 'unit'");
    target.unitLabel = (TextView) finder.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
    target.unitRow = finder.findRequiredView(source, R.id.unit_row, "field 'unitRow'");
    target.caseNumber = (TextView) finder.findRequiredView(source, R.id.caseNumber, "field 'caseNumber'");
    View view;
    // One lookup serves both the button field and its click handler, so the field and the listener
    // always refer to the same view.
    view = finder.findRequiredView(source, R.id.gps_start, "field 'gpsStartButton' and method 'gpsStart'");
    target.gpsStartButton = (Button) view;
    // DebouncingOnClickListener ignores further clicks until it resets after the current one, so a
    // rapid double tap calls gpsStart once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gpsStart();
        }
      });
    // Wired like the start button, but the activity hides this button, so its gpsFake handler is
    // not reached through taps.
    view = finder.findRequiredView(source, R.id.gps_fake_button, "field 'gpsFakeButton' and method 'gpsFake'");
    target.gpsFakeButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gpsFake();
        }
      });
  }

  /**
   * Sets each injected field back to null so the activity stops holding references to its views.
   * It does not remove the listeners set in inject.
   */
  public static void reset(com.galsarix.payday.ui.registrations.RegistrationAddActivity target) {
    target.registrationTypeSpinner = null;
    target.departmentSpinner = null;
    target.registrationDate = null;
    target.registrationDateRow = null;
    target.timesLayout = null;
    target.startTimeRow = null;
    target.endTimeRow = null;
    target.pauseRow = null;
    target.startTime = null;
    target.endTime = null;
    target.pause = null;
    target.registerForOtherDatesRow = null;
    target.registerForOtherDates = null;
    target.comment = null;
    target.note = null;
    target.commentLabel = null;
    target.noteLabel = null;
    target.unit = null;
    target.unitLabel = null;
    target.unitRow = null;
    target.caseNumber = null;
    target.gpsStartButton = null;
    target.gpsFakeButton = null;
  }
}

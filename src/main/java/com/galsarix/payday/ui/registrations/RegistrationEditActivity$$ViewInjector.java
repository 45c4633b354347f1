/*
 * Connects each view field of RegistrationEditActivity to the view with the matching id, found
 * through the given finder, and reset clears those fields again. ButterKnife.inject(this) in the
 * activity reaches inject, so the fields can be used only after that call. Each findRequiredView
 * call gets a field description that names the field when the view is missing.
 */
package com.galsarix.payday.ui.registrations;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class RegistrationEditActivity$$ViewInjector {
  /**
   * source is where the views are looked up; for an activity injection it is the activity itself.
   */
  public static void inject(ButterKnife.Finder finder, final RegistrationEditActivity target, Object source) {
    target.date =(android.widget.TextView) finder.findRequiredView(source, R.id.date, "field 'date'");
    target.type =(android.widget.TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.startTime =(android.widget.TextView) finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
    target.endTime =(android.widget.TextView) finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.department =(android.widget.Spinner) finder.findRequiredView(source, R.id.department, "field 'department'");
    target.breakTime =(android.widget.TextView) finder.findRequiredView(source, R.id.break_time, "field 'breakTime'");
    target.comment =(android.widget.EditText) finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.note =(android.widget.EditText) finder.findRequiredView(source, R.id.note, "field 'note'");
    target.commentLabel =(android.widget.TextView) finder.findRequiredView(source, R.id.comment_label, "field 'commentLabel'");
    target.noteLabel =(android.widget.TextView) finder.findRequiredView(source, R.id.note_label, "field 'noteLabel'");
    target.caseNumber =(android.widget.TextView) finder.findRequiredView(source, R.id.caseNumber, "field 'caseNumber'");
    // timesLayout is bound like the other views even though the activity declares it further down.
    target.timesLayout =(android.widget.LinearLayout) finder.findRequiredView(source, R.id.times_layout, "field 'timesLayout'");
    target.startTimeRow =(android.widget.LinearLayout) finder.findRequiredView(source, R.id.starttime_row, "field 'startTimeRow'");
    target.endTimeRow =(android.widget.LinearLayout) finder.findRequiredView(source, R.id.endtime_row, "field 'endTimeRow'");
    target.breaktimeRow =(android.widget.LinearLayout) finder.findRequiredView(source, R.id.breaktime_row, "field 'breaktimeRow'");
    target.unit =(android.widget.EditText) finder.findRequiredView(source, R.id.unit, "field 'unit'");
    target.unitLabel =(android.widget.TextView) finder.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
    // unitRow is declared as a plain View, so no cast is needed.
    target.unitRow = finder.findRequiredView(source, R.id.unit_row, "field 'unitRow'");
  }

  /**
   * Sets every bound field to null; after this, any activity method that touches a view gets a
   * null reference until inject runs again.
   */
  public static void reset(RegistrationEditActivity target) {
    target.date = null;
    target.type = null;
    target.startTime = null;
    target.endTime = null;
    target.department = null;
    target.breakTime = null;
    target.comment = null;
    target.note = null;
    target.commentLabel = null;
    target.noteLabel = null;
    target.caseNumber = null;
    target.timesLayout = null;
    target.startTimeRow = null;
    target.endTimeRow = null;
    target.breaktimeRow = null;
    target.unit = null;
    target.unitLabel = null;
    target.unitRow = null;
  }
}

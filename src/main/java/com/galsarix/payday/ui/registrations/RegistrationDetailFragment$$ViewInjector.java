/*
 * Binds the twenty views RegistrationDetailFragment needs from an inflated layout: the value text
 * views, their labels, and the LinearLayout rows that wrap them. reset nulls the same twenty
 * fields. Every lookup uses findRequiredView, so a missing id stops injection with that field's
 * name in the message. The fragment shows or hides the row fields and writes values into the text
 * fields.
 */
package com.galsarix.payday.ui.registrations;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class RegistrationDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.registrations.RegistrationDetailFragment target, Object source) {
    target.date = (TextView) finder.findRequiredView(source, R.id.date, "field 'date'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.startTime = (TextView) finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
    target.endTime = (TextView) finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.department = (TextView) finder.findRequiredView(source, R.id.department, "field 'department'");
    target.pause = (TextView) finder.findRequiredView(source, R.id.pause, "field 'pause'");
    target.comment = (TextView) finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.note = (TextView) finder.findRequiredView(source, R.id.note, "field 'note'");
    target.commentLabel = (TextView) finder.findRequiredView(source, R.id.comment_label, "field 'commentLabel'");
    target.noteLabel = (TextView) finder.findRequiredView(source, R.id.note_label, "field 'noteLabel'");
    target.caseNumber = (TextView) finder.findRequiredView(source, R.id.case_number, "field 'caseNumber'");
    target.unit = (TextView) finder.findRequiredView(source, R.id.unit, "field 'unit'");
    // The field is called a row but its id is start_time_col, and the same holds for endTimeRow.
    // The id must match the layout, not the field name.
    target.startTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.start_time_col, "field 'startTimeRow'");
    target.endTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.end_time_col, "field 'endTimeRow'");
    target.pauseRow = (LinearLayout) finder.findRequiredView(source, R.id.pause_row, "field 'pauseRow'");
    target.commentRow = (LinearLayout) finder.findRequiredView(source, R.id.comment_row, "field 'commentRow'");
    target.noteRow = (LinearLayout) finder.findRequiredView(source, R.id.note_row, "field 'noteRow'");
    // The id is casenumber_row, with no underscore between case and number.
    target.caseNumberRow = (LinearLayout) finder.findRequiredView(source, R.id.casenumber_row, "field 'caseNumberRow'");
    target.unitRow = (LinearLayout) finder.findRequiredView(source, R.id.unit_row, "field 'unitRow'");
    // unitLabel is bound after the rows. Order does not matter here, since each lookup stands
    // alone.
    target.unitLabel = (TextView) finder.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
  }

  /**
   * After reset every field is null until inject runs again, so the fragment must not touch these
   * views in between.
   */
  public static void reset(com.galsarix.payday.ui.registrations.RegistrationDetailFragment target) {
    target.date = null;
    target.type = null;
    target.startTime = null;
    target.endTime = null;
    target.department = null;
    target.pause = null;
    target.comment = null;
    target.note = null;
    target.commentLabel = null;
    target.noteLabel = null;
    target.caseNumber = null;
    target.unit = null;
    target.startTimeRow = null;
    target.endTimeRow = null;
    target.pauseRow = null;
    target.commentRow = null;
    target.noteRow = null;
    target.caseNumberRow = null;
    target.unitRow = null;
    target.unitLabel = null;
  }
}

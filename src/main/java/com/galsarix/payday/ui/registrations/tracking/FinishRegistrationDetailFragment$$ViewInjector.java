/*
 * Binds and unbinds the views of FinishRegistrationDetailFragment. inject looks up each view by
 * its layout id through the finder in the given source, casts it to the field's type and assigns
 * it, passing the field's name as its description. reset sets every bound field back to null, so
 * the fragment no longer holds references to those views.
 */
package com.galsarix.payday.ui.registrations.tracking;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class FinishRegistrationDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.registrations.tracking.FinishRegistrationDetailFragment target, Object source) {
    // findRequiredView fails when the id is missing, so each listed id must exist in the source
    // passed in.
    target.date = (TextView) finder.findRequiredView(source, R.id.registrationDate, "field 'date'");
    target.registrationType = (TextView) finder.findRequiredView(source, R.id.registration_type, "field 'registrationType'");
    target.departmentSpinner = (Spinner) finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
    target.comment = (EditText) finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.note = (EditText) finder.findRequiredView(source, R.id.note, "field 'note'");
    target.commentLabel = (TextView) finder.findRequiredView(source, R.id.comment_label, "field 'commentLabel'");
    target.noteLabel = (TextView) finder.findRequiredView(source, R.id.note_label, "field 'noteLabel'");
    target.unit = (EditText) finder.findRequiredView(source, R.id.unit, "field 'unit'");
    target.caseNumber = (TextView) finder.findRequiredView(source, R.id.caseNumber, "field 'caseNumber'");
  }

  public static void reset(com.galsarix.payday.ui.registrations.tracking.FinishRegistrationDetailFragment target) {
    target.date = null;
    target.registrationType = null;
    target.departmentSpinner = null;
    target.comment = null;
    target.note = null;
    target.commentLabel = null;
    target.noteLabel = null;
    target.unit = null;
    target.caseNumber = null;
  }
}

/*
 * Binds the three header widgets of the fragment's view holder, the date label and the department
 * and registration type spinners, and sets them back to null on reset.
 */
package com.galsarix.payday.ui.registrations.quickregistration;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class QuickRegistrationFragment$QuickRegistrationViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QuickRegistrationFragment.QuickRegistrationViewHolder target, Object source) {
    View view;
    // The fragment passes its inflated header view as the source, so these ids must exist in the
    // header layout rather than in the fragment's own layout.
    view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
    target.dateView = (TextView) view;
    view = finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
    target.departmentSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.registrationTypeSpinner, "field 'registrationTypeSpinner'");
    target.registrationTypeSpinner = (Spinner) view;
  }

  public static void reset(QuickRegistrationFragment.QuickRegistrationViewHolder target) {
    target.dateView = null;
    target.departmentSpinner = null;
    target.registrationTypeSpinner = null;
  }
}

/*
 * Fills the four filter-header fields of RegistrationHeaderViewHolder from a header view and
 * clears them in reset: the From and To labels and their clickable rows. Each lookup is required,
 * so a header layout missing any of these ids fails at inject time rather than later in the
 * fragment.
 */
package com.galsarix.payday.ui.registrations;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class RegistrationsListFragment$RegistrationHeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RegistrationsListFragment.RegistrationHeaderViewHolder target, Object source) {
    target.registrationFrom = (TextView) finder.findRequiredView(source, R.id.registrationFrom, "field 'registrationFrom'");
    target.registrationTo = (TextView) finder.findRequiredView(source, R.id.registrationTo, "field 'registrationTo'");
    target.registrationFromRow = (LinearLayout) finder.findRequiredView(source, R.id.registrationFromRow, "field 'registrationFromRow'");
    target.registrationToRow = (LinearLayout) finder.findRequiredView(source, R.id.registrationToRow, "field 'registrationToRow'");
  }

  public static void reset(RegistrationsListFragment.RegistrationHeaderViewHolder target) {
    target.registrationFrom = null;
    target.registrationTo = null;
    target.registrationFromRow = null;
    target.registrationToRow = null;
  }
}

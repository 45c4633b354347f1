/*
 * Binds the five profile TextViews of ProfileFragment to views found by id in the inflated layout,
 * and clears them in reset. Each lookup goes through findRequiredView, which fails with the quoted
 * field name if the layout lacks that id. After reset the fragment no longer refers to any of the
 * five views.
 */
package com.galsarix.payday.ui.profile;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class ProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.profile.ProfileFragment target, Object source) {
    target.username = (TextView) finder.findRequiredView(source, R.id.username, "field 'username'");
    target.firstname = (TextView) finder.findRequiredView(source, R.id.firstname, "field 'firstname'");
    target.middlename = (TextView) finder.findRequiredView(source, R.id.middlename, "field 'middlename'");
    target.lastname = (TextView) finder.findRequiredView(source, R.id.lastname, "field 'lastname'");
    target.position = (TextView) finder.findRequiredView(source, R.id.position, "field 'position'");
  }

  public static void reset(com.galsarix.payday.ui.profile.ProfileFragment target) {
    target.username = null;
    target.firstname = null;
    target.middlename = null;
    target.lastname = null;
    target.position = null;
  }
}

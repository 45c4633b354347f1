/*
 * Binds the platform text1 TextView of a RegistrationTypeAdapter row into the holder's text1
 * field, and reset clears that field to null.
 */
package com.galsarix.payday.ui.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

public class RegistrationTypeAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final RegistrationTypeAdapter.ViewHolder target, Object source) {
    target.text1 = ((TextView)finder.findRequiredView(source, android.R.id.text1, "field 'text1'"));
  }

  public static void reset(RegistrationTypeAdapter.ViewHolder target) {
    target.text1 = null;
  }
}

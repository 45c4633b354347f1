/*
 * Fills a RegistrationsAdapter sticky header holder with its week and monthAndYear TextViews from
 * the header layout, and reset nulls both again.
 */
package com.galsarix.payday.ui.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class RegistrationsAdapter$HeaderViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final RegistrationsAdapter.HeaderViewHolder target, Object source)
  {
    // Each lookup passes the field name as its description for reporting a missing view.
    target.week = ((TextView)finder.findRequiredView(source, R.id.week, "field 'week'"));
    target.monthAndYear = ((TextView)finder.findRequiredView(source, R.id.monthAndYear, "field 'monthAndYear'"));
  }

  public static void reset(RegistrationsAdapter.HeaderViewHolder target)
  {
    target.week = null;
    target.monthAndYear = null;
  }
}

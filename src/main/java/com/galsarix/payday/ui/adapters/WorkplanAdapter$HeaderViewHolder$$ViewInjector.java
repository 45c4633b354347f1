/*
 * Binds the week and monthAndYear TextViews of a WorkplanAdapter.HeaderViewHolder through
 * ButterKnife's Finder, and reset sets both back to null.
 */
package com.galsarix.payday.ui.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class WorkplanAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final WorkplanAdapter.HeaderViewHolder target, Object source) {
    // findRequiredView fails instead of returning null when the id is missing from the header
    // layout.
    target.week = (TextView) finder.findRequiredView(source, R.id.week, "field 'week'");
    target.monthAndYear = (TextView) finder.findRequiredView(source, R.id.monthAndYear, "field 'monthAndYear'");
  }

  public static void reset(WorkplanAdapter.HeaderViewHolder target) {
    target.week = null;
    target.monthAndYear = null;
  }
}

/*
 * Finds the week and monthAndYear text views by id and binds them to an ApprovalAdapter header
 * holder; the finder fails when either is missing. reset clears both fields so the holder no
 * longer refers to the views.
 */
package com.galsarix.payday.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class ApprovalAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.adapters.ApprovalAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.week, "field 'week'");
    target.week = (TextView) view;
    view = finder.findRequiredView(source, R.id.monthAndYear, "field 'monthAndYear'");
    target.monthAndYear = (TextView) view;
  }

  public static void reset(com.galsarix.payday.ui.adapters.ApprovalAdapter.HeaderViewHolder target) {
    target.week = null;
    target.monthAndYear = null;
  }
}

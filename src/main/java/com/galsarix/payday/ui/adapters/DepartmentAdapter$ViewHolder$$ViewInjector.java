/*
 * Binds the platform text1 view to a DepartmentAdapter holder; the finder fails when the view is
 * missing, and reset clears the reference.
 */
package com.galsarix.payday.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DepartmentAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.adapters.DepartmentAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = (TextView) view;
  }

  public static void reset(com.galsarix.payday.ui.adapters.DepartmentAdapter.ViewHolder target) {
    target.text1 = null;
  }
}

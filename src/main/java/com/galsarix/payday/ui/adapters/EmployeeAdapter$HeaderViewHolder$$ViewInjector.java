/*
 * Binds the header holder to its layout: inject finds the required view with id head in source and
 * stores it as the holder's TextView, and reset sets that field back to null.
 */
package com.galsarix.payday.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class EmployeeAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EmployeeAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(EmployeeAdapter.HeaderViewHolder target) {
    target.text = null;
  }
}

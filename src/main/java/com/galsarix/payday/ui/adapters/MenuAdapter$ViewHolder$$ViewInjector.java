/*
 * Binds the menu row holder: inject finds the required view with id text1 and stores it as the
 * title TextView, and reset sets title back to null.
 */
package com.galsarix.payday.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class MenuAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MenuAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'title'");
    target.title = (TextView) view;
  }

  public static void reset(MenuAdapter.ViewHolder target) {
    target.title = null;
  }
}

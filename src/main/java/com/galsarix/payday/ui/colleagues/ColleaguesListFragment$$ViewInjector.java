/*
 * Binds the colleagues list fragment's two view fields to views found in a given source, and
 * clears them again.
 */
package com.galsarix.payday.ui.colleagues;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ColleaguesListFragment$$ViewInjector {
  /**
   * Looks up R.id.stickyList and R.id.empty in source and casts them to the field types; each
   * lookup is required, and the quoted field name identifies the missing view if one is absent.
   */
  public static void inject(ButterKnife.Finder finder, final ColleaguesListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stickyList, "field 'stickyList'");
    target.stickyList = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = (TextView) view;
  }

  /**
   * Drops both view references so the fragment no longer holds the old views.
   */
  public static void reset(ColleaguesListFragment target) {
    target.stickyList = null;
    target.empty = null;
  }
}

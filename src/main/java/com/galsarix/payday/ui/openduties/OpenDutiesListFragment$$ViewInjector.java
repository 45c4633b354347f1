/*
 * Binds the two views OpenDutiesListFragment needs from an inflated layout and clears them again.
 * inject goes through findRequiredView, which fails with the quoted field name when either id is
 * absent from the layout. reset nulls both references.
 */
package com.galsarix.payday.ui.openduties;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class OpenDutiesListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.openduties.OpenDutiesListFragment target, Object source) {
    target.swipeLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.open_duties_list, "field 'listView'");
  }

  public static void reset(com.galsarix.payday.ui.openduties.OpenDutiesListFragment target) {
    target.swipeLayout = null;
    target.listView = null;
  }
}

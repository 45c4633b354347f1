/*
 * Binds the list fragment's three view fields and clears them again. inject looks up each view by
 * id in the source through the finder and casts it to the field's type. reset sets all three
 * fields back to null.
 */
package com.galsarix.payday.ui.messageboard;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class MessageBoardListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.messageboard.MessageBoardListFragment target, Object source) {
    // The field description passed here is what findRequiredView reports if the view with that id
    // is missing.
    target.swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.listView = (android.widget.ListView) finder.findRequiredView(source, R.id.messageboarditem_list, "field 'listView'");
    target.empty = (android.widget.TextView) finder.findRequiredView(source, R.id.empty, "field 'empty'");
  }

  public static void reset(com.galsarix.payday.ui.messageboard.MessageBoardListFragment target) {
    target.swipeLayout = null;
    target.listView = null;
    target.empty = null;
  }
}

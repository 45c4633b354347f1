/*
 * Binds the swipeLayout, listView and floatingActionButton fields of MessagesListFragment to views
 * that a ButterKnife.Finder looks up by id; reset sets them back to null. A click on the button is
 * routed to createNewMessage through a DebouncingOnClickListener, which suppresses repeated clicks
 * that arrive together.
 */
package com.galsarix.payday.ui.messages;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;

public class MessagesListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessagesListFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, so the layout must contain all
    // three ids. The string names the field in that error.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.messages_list, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'createNewMessage'");
    target.floatingActionButton = (FloatingActionButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.createNewMessage();
        }
      });
  }

  public static void reset(MessagesListFragment target) {
    target.swipeLayout = null;
    target.listView = null;
    target.floatingActionButton = null;
  }
}

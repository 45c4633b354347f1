/*
 * Binds WorkPlanFragment's three annotated view fields to views looked up by id in the given
 * source, and sends clicks on the floating button to addNewWorkplan; reset sets the same three
 * fields back to null.
 */
package com.galsarix.payday.ui.workplan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WorkPlanFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WorkPlanFragment target, Object source) {
    View view;
    // The description string names the field in the error that findRequiredView raises when the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.colleagues_list, "field 'stickyList'");
    target.stickyList = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'addNewWorkplan'");
    target.floatingActionButton = (FloatingActionButton) view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start the add
    // screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.addNewWorkplan();
        }
      });
  }

  public static void reset(WorkPlanFragment target) {
    target.stickyList = null;
    target.swipeLayout = null;
    target.floatingActionButton = null;
  }
}

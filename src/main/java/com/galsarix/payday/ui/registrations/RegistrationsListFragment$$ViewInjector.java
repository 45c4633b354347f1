/*
 * Binds the registrations fragment's swipe layout, sticky list and floating action button from a
 * view or layout source, and clears them again. inject looks up each view by resource id through
 * the Finder and hooks the button's click to addNewRegistration. reset nulls the same three
 * fields, so the two methods must stay in step when a bound field is added.
 */
package com.galsarix.payday.ui.registrations;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RegistrationsListFragment$$ViewInjector {
  /**
   * Binds the fragment's required views, failing fast if a layout lacks one, and wires the FAB to
   * addNewRegistration through a debounced click.
   */
  public static void inject(ButterKnife.Finder finder, final RegistrationsListFragment target, Object source) {
    View view;
    target.swipeLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.stickyList = (StickyListHeadersListView) finder.findRequiredView(source, R.id.registrationsList, "field 'stickyList'");
    view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'addNewRegistration'");
    target.floatingActionButton = (FloatingActionButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewRegistration();
      }
    });
  }

  /**
   * Nulls exactly the fields that inject assigns; the click listener set in inject stays on the
   * button view itself.
   */
  public static void reset(RegistrationsListFragment target) {
    target.swipeLayout = null;
    target.stickyList = null;
    target.floatingActionButton = null;
  }
}

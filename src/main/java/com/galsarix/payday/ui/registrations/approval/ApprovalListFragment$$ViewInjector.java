/*
 * Connects ApprovalListFragment's view fields to views found by id in its inflated layout. It also
 * makes taps on the from, to and irregularity labels open the matching pickers. inject must run
 * before the fragment's setup methods, which use these fields. reset sets the same fields back to
 * null.
 */
package com.galsarix.payday.ui.registrations.approval;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ApprovalListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.registrations.approval.ApprovalListFragment target, Object source) {
    View view;
    // findRequiredView throws when the id is missing. Its message names the field and method given
    // here.
    view = finder.findRequiredView(source, R.id.from, "field 'fromView' and method 'showFromDialog'");
    target.fromView = (TextView) view;
    // A DebouncingOnClickListener ignores extra clicks that arrive immediately after one it has
    // accepted, so a double tap opens one picker.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showFromDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.to, "field 'toView' and method 'showToDialog'");
    target.toView = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showToDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.irregularity, "field 'irregularityView' and method 'showIrregularityDialog'");
    target.irregularityView = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showIrregularityDialog();
        }
      });
    // The spinner, list and swipe container are bound without click handlers. The fragment sets
    // their listeners itself.
    target.departmentSpinner = (Spinner) finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
    target.stickyList = (StickyListHeadersListView) finder.findRequiredView(source, R.id.stickyList, "field 'stickyList'");
    target.swipeLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
  }

  /**
   * Drops the view references so the fragment no longer holds a destroyed view hierarchy.
   */
  public static void reset(com.galsarix.payday.ui.registrations.approval.ApprovalListFragment target) {
    target.fromView = null;
    target.toView = null;
    target.irregularityView = null;
    target.departmentSpinner = null;
    target.stickyList = null;
    target.swipeLayout = null;
  }
}

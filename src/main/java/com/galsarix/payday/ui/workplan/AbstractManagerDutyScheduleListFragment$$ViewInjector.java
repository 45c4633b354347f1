/*
 * Binds the duty schedule fragment's views and click handlers from a layout and clears them again.
 * inject looks up each view by id, casts it to the field's type, and wires the date label and both
 * arrows to the fragment's methods; reset undoes only the field half.
 */
package com.galsarix.payday.ui.workplan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class AbstractManagerDutyScheduleListFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error naming the listed field or method when the id
   * is absent from source, so every one of these ids must exist in the inflated layout.
   */
  public static void inject(ButterKnife.Finder finder, final AbstractManagerDutyScheduleListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'dateView' and method 'showDateDialog'");
    target.dateView = (TextView) view;
    // DebouncingOnClickListener drops a click that comes right after an accepted one, so a quick
    // double tap opens one date dialog and moves one day, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.showDateDialog();
        }
      });
    target.yearView = (TextView) finder.findRequiredView(source, R.id.year, "field 'yearView'");
    target.departmentSpinner = (Spinner) finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.stickyList, "field 'listView'");
    target.swipeLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.left_arrow, "method 'leftArrowClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.leftArrowClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.right_arrow, "method 'rightArrowClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.rightArrowClicked();
        }
      });
  }

  /**
   * Only the five view references are cleared; the click listeners stay attached to the views
   * themselves.
   */
  public static void reset(AbstractManagerDutyScheduleListFragment target) {
    target.dateView = null;
    target.yearView = null;
    target.departmentSpinner = null;
    target.listView = null;
    target.swipeLayout = null;
  }
}

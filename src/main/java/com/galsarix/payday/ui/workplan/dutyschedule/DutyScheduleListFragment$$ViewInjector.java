/*
 * Binds the list fragment's three summary TextViews and its floating action button on top of the
 * fields bound by the parent fragment's binder, and routes button clicks to createDutySchedule.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;
import com.galsarix.payday.ui.workplan.AbstractManagerDutyScheduleListFragment$$ViewInjector;

public class DutyScheduleListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleListFragment target, Object source) {
    // Parent fields come first so the inherited list and spinner views are bound before this
    // fragment's own.
    AbstractManagerDutyScheduleListFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.total_hours, "field 'totalHoursView'");
    target.totalHoursView = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_kr_cost, "field 'totalKrCost'");
    target.totalKrCost = (TextView) view;
    view = finder.findRequiredView(source, R.id.open_shifts, "field 'openShiftsView'");
    target.openShiftsView = (TextView) view;
    // The button is required; its click listener is a debouncing one, so extra taps that arrive
    // right after the first are ignored, and the first one calls createDutySchedule.
    view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'createDutySchedule'");
    target.floatingActionButton = (FloatingActionButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.createDutySchedule();
        }
      });
  }

  /**
   * Clears the parent's fields, then the four fields declared here; the click listener stays
   * attached to the view, only the field reference is dropped.
   */
  public static void reset(com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleListFragment target) {
    AbstractManagerDutyScheduleListFragment$$ViewInjector.reset(target);
    target.totalHoursView = null;
    target.totalKrCost = null;
    target.openShiftsView = null;
    target.floatingActionButton = null;
  }
}

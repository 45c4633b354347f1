/*
 * Binds the week-view fragment's widgets to its fields and its click handlers to its methods.
 * inject must run on the inflated layout before the fragment touches dateView, yearView,
 * departmentSpinner or table. reset nulls those four fields again but leaves the click listeners
 * on the views.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.galsarix.payday.R;

public class DutyScheduleWeekViewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleWeekViewFragment target, Object source) {
    View view;
    // findRequiredView looks the id up in source; the text names the field and method for the
    // error raised when the layout lacks that id.
    view = finder.findRequiredView(source, R.id.date, "field 'dateView' and method 'showDateDialog'");
    target.dateView = (TextView)view;
    // DebouncingOnClickListener drops a second tap that arrives before the first has been handled,
    // so a double tap does not open two date dialogs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showDateDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.year, "field 'yearView'");
    target.yearView = (TextView)view;
    view = finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
    target.departmentSpinner = (Spinner)view;
    view = finder.findRequiredView(source, R.id.table, "field 'table'");
    target.table = (TableFixHeaders)view;
    // The arrows and the fab are only wired to methods and no field keeps them, which is why reset
    // does not touch them.
    view = finder.findRequiredView(source, R.id.left_arrow, "method 'leftArrowClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.leftArrowClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.right_arrow, "method 'rightArrowClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.rightArrowClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fab, "method 'createDutySchedule'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createDutySchedule();
        }
      });
  }

  /**
   * Clears only the view fields; callers must not use them afterwards until inject runs again.
   */
  public static void reset(com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleWeekViewFragment target) {
    target.dateView = null;
    target.yearView = null;
    target.departmentSpinner = null;
    target.table = null;
  }
}

/*
 * Binds the header holder's four TextView fields to the views with the matching ids under the
 * given source, and clears them again in reset.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class DutyScheduleHeaderViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so ButterKnife's finder fails with the quoted field description if
   * an id is missing under the source; each view is then cast to TextView.
   */
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleHeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.total_hours, "field 'totalHoursView'");
    target.totalHoursView = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_kr_cost, "field 'totalKrCost'");
    target.totalKrCost = (TextView) view;
    view = finder.findRequiredView(source, R.id.open_shifts, "field 'openShiftsView'");
    target.openShiftsView = (TextView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
    target.dateView = (TextView) view;
  }

  /**
   * Nulls the same four fields so the holder no longer refers to the bound views.
   */
  public static void reset(com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleHeaderViewHolder target) {
    target.totalHoursView = null;
    target.totalKrCost = null;
    target.openShiftsView = null;
    target.dateView = null;
  }
}

/*
 * Binds the item holder's swipe layout and its delete and approve buttons, after the parent
 * holder's binder has filled the inherited fields.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.ui.workplan.AbstractWorkPlanItemViewHolder$$ViewInjector;

public class DutyScheduleItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleItemViewHolder target, Object source) {
    // The inherited fields are bound first, so the parent's views are set before this class's own;
    // reset keeps the same order.
    AbstractWorkPlanItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipeLayout'");
    target.swipeLayout = (SwipeLayout) view;
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'deleteButton'");
    target.deleteButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.btn_approve, "field 'approveButton'");
    target.approveButton = (ImageButton) view;
  }

  /**
   * Clears the inherited fields through the parent binder, then the three fields declared here, so
   * no bound view stays referenced.
   */
  public static void reset(com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleItemViewHolder target) {
    AbstractWorkPlanItemViewHolder$$ViewInjector.reset(target);
    target.swipeLayout = null;
    target.deleteButton = null;
    target.approveButton = null;
  }
}

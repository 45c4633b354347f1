/*
 * Binds a work plan row's views to an AbstractWorkPlanItemViewHolder and clears them again. Five
 * ids must be present in the row layout, while day_number and day_name may be missing; reset sets
 * all seven fields back to null.
 */
package com.galsarix.payday.ui.workplan;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class AbstractWorkPlanItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AbstractWorkPlanItemViewHolder target, Object source) {
    target.contentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.breakTime = (TextView) finder.findRequiredView(source, R.id.break_time, "field 'breakTime'");
    // findOptionalView returns null instead of failing when the id is absent, so these two fields
    // can stay null.
    target.dayNumber = (TextView) finder.findOptionalView(source, R.id.day_number);
    target.dayName = (TextView) finder.findOptionalView(source, R.id.day_name);
    target.status = (TextView) finder.findRequiredView(source, R.id.status, "field 'status'");
    target.statusIcon = (ImageView) finder.findRequiredView(source, R.id.status_icon, "field 'statusIcon'");
  }

  public static void reset(AbstractWorkPlanItemViewHolder target) {
    target.contentLayout = null;
    target.time = null;
    target.breakTime = null;
    target.dayNumber = null;
    target.dayName = null;
    target.status = null;
    target.statusIcon = null;
  }
}

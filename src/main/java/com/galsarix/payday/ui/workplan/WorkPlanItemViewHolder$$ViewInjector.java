/*
 * Binds the work plan row holder's views by id, first running the base holder's injector and then
 * setting the swipe layout, the note text and the approve, shift and delete buttons; reset clears
 * the fields in the same order, base first.
 */
package com.galsarix.payday.ui.workplan;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;

public class WorkPlanItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WorkPlanItemViewHolder target, Object source) {
    // The base holder's fields are bound first, so they are in place before the fields declared in
    // this subclass.
    AbstractWorkPlanItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // Each lookup fails with a message naming its field when the id is missing, so a row layout
    // must contain all five ids.
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipeLayout'");
    target.swipeLayout = (SwipeLayout) view;
    view = finder.findRequiredView(source, R.id.note, "field 'note'");
    target.note = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_approve, "field 'approveButton'");
    target.approveButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.btn_shift, "field 'shiftButton'");
    target.shiftButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'deleteButton'");
    target.deleteButton = (ImageButton) view;
  }

  public static void reset(WorkPlanItemViewHolder target) {
    // Base fields are cleared before this subclass's own fields, matching the order used in
    // inject.
    AbstractWorkPlanItemViewHolder$$ViewInjector.reset(target);
    target.swipeLayout = null;
    target.note = null;
    target.approveButton = null;
    target.shiftButton = null;
    target.deleteButton = null;
  }
}

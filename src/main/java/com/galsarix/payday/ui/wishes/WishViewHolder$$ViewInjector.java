/*
 * Binds a wish row's views. It runs the parent binder first, then looks up the swipe layout and
 * the delete and approve buttons by id and stores them on the holder. Each lookup is required, so
 * a row layout missing any of these views fails. reset clears the same fields after the parent's
 * reset.
 */
package com.galsarix.payday.ui.wishes;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.ui.workplan.AbstractWorkPlanItemViewHolder$$ViewInjector;

public class WishViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WishViewHolder target, Object source) {
    AbstractWorkPlanItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipeLayout'");
    target.swipeLayout = (SwipeLayout) view;
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'deleteButton'");
    target.deleteButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.btn_approve, "field 'approveButton'");
    target.approveButton = (ImageButton) view;
  }

  public static void reset(WishViewHolder target) {
    AbstractWorkPlanItemViewHolder$$ViewInjector.reset(target);
    target.swipeLayout = null;
    target.deleteButton = null;
    target.approveButton = null;
  }
}

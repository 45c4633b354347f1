/*
 * Binds the view fields of a StatisticsViewHolder to the views with matching ids inside a row
 * layout, and makes a click on the row's base view call toggleDetails. inject is reached through
 * ButterKnife.inject in the holder's constructor, and reset sets the same fields back to null.
 */
package com.galsarix.payday.ui.adapters.statistics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class StatisticsViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.adapters.statistics.StatisticsViewHolder target, Object source) {
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names the field in its error message.
    target.department = (TextView) finder.findRequiredView(source, R.id.department, "field 'department'");
    target.basketSize = (TextView) finder.findRequiredView(source, R.id.basket_size, "field 'basketSize'");
    target.upt = (TextView) finder.findRequiredView(source, R.id.upt, "field 'upt'");
    target.hitRate = (TextView) finder.findRequiredView(source, R.id.hit_rate, "field 'hitRate'");
    target.departmentCode = (TextView) finder.findRequiredView(source, R.id.department_code, "field 'departmentCode'");
    target.revenue = (TextView) finder.findRequiredView(source, R.id.revenue, "field 'revenue'");
    target.revenueIndex = (TextView) finder.findRequiredView(source, R.id.revenue_index, "field 'revenueIndex'");
    target.target = (TextView) finder.findRequiredView(source, R.id.target, "field 'target'");
    target.currentPercentage = (TextView) finder.findRequiredView(source, R.id.current_percentage, "field 'currentPercentage'");
    // The four bar views are kept as plain View because the holder only changes their layout
    // params.
    target.barMissing = finder.findRequiredView(source, R.id.bar_missing, "field 'barMissing'");
    target.barOverTarget = finder.findRequiredView(source, R.id.bar_over_target, "field 'barOverTarget'");
    target.barPadding = finder.findRequiredView(source, R.id.bar_padding, "field 'barPadding'");
    target.barTotalSales = finder.findRequiredView(source, R.id.bar_total_sales, "field 'barTotalSales'");
    target.expandArrow = (LinearLayout) finder.findRequiredView(source, R.id.expand_arrow, "field 'expandArrow'");
    target.collapseArrow = (LinearLayout) finder.findRequiredView(source, R.id.collapse_arrow, "field 'collapseArrow'");
    target.keyFigures = (LinearLayout) finder.findRequiredView(source, R.id.key_figures, "field 'keyFigures'");
    View view;
    // The base view is only looked up to attach the listener and is not stored on the holder.
    view = finder.findRequiredView(source, R.id.base_view, "method 'toggleDetails'");
    // The debouncing listener filters out rapid repeated clicks, so a double tap does not expand
    // and then collapse the details at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.toggleDetails();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listener stays attached to the base view.
   */
  public static void reset(com.galsarix.payday.ui.adapters.statistics.StatisticsViewHolder target) {
    target.department = null;
    target.basketSize = null;
    target.upt = null;
    target.hitRate = null;
    target.departmentCode = null;
    target.revenue = null;
    target.revenueIndex = null;
    target.target = null;
    target.currentPercentage = null;
    target.barMissing = null;
    target.barOverTarget = null;
    target.barPadding = null;
    target.barTotalSales = null;
    target.expandArrow = null;
    target.collapseArrow = null;
    target.keyFigures = null;
  }
}

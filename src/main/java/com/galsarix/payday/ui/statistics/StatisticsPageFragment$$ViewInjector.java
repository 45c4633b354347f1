/*
 * Binds a statistics page's date label, list and loading panel into StatisticsPageFragment, and
 * wires the next and previous buttons to step the shown period. inject must run before the page
 * uses these views. reset nulls the three view fields only.
 */
package com.galsarix.payday.ui.statistics;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class StatisticsPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StatisticsPageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'dateTextView'");
    target.dateTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.loadingPanel, "field 'loadingPanel'");
    target.loadingPanel = (RelativeLayout) view;
    // The buttons are not stored; only their click listeners are set. DebouncingOnClickListener
    // ignores a second click that arrives before the first has been handled, so a double tap does
    // not step two periods.
    view = finder.findRequiredView(source, R.id.next, "method 'showNextDay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showNextDay();
        }
      });
    view = finder.findRequiredView(source, R.id.previous, "method 'showPreviousDay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showPreviousDay();
        }
      });
  }

  public static void reset(StatisticsPageFragment target) {
    target.dateTextView = null;
    target.listView = null;
    target.loadingPanel = null;
  }
}

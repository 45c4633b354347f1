/*
 * Binds the wish list fragment's views. It first runs the superclass binder so inherited fields
 * are filled, then looks up the filter spinner, stores it on the fragment and routes item
 * selections to onTypeItemSelected with the chosen position. reset clears the references in the
 * same parent-first order.
 */
package com.galsarix.payday.ui.wishes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.workplan.AbstractManagerDutyScheduleListFragment$$ViewInjector;

public class WishListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WishListFragment target, Object source) {
    AbstractManagerDutyScheduleListFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // ButterKnife raises an error containing this description if the inflated layout has no
    // filterSpinner, so the layout from inflateView must include it.
    view = finder.findRequiredView(source, R.id.filterSpinner, "field 'filterSpinner' and method 'onTypeItemSelected'");
    target.filterSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
      AdapterView<?> parent,
      View itemView,
      int position,
      long id        ) {
        target.onTypeItemSelected(
        position        );
      }

      @Override
      public void onNothingSelected(
      AdapterView<?> parent        ) {
      }

    });
  }

  public static void reset(WishListFragment target) {
    AbstractManagerDutyScheduleListFragment$$ViewInjector.reset(target);
    target.filterSpinner = null;
  }
}

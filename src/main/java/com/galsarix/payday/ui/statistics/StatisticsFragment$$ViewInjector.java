/*
 * Binds the statistics screen's tab strip and pager into a StatisticsFragment, and clears both
 * references again. inject must run before the fragment uses either view.
 */
package com.galsarix.payday.ui.statistics;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class StatisticsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StatisticsFragment target, Object source) {
    View view;
    // findRequiredView reports the quoted field name if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
  }

  public static void reset(StatisticsFragment target) {
    target.tabLayout = null;
    target.viewPager = null;
  }
}

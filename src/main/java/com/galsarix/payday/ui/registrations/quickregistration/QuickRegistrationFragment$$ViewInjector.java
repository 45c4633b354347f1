/*
 * Binds the quick registration fragment's list and pull-to-refresh container from its inflated
 * layout into the fragment's package-visible fields, and sets them back to null on reset.
 */
package com.galsarix.payday.ui.registrations.quickregistration;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class QuickRegistrationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, QuickRegistrationFragment target, Object source) {
    View view;
    // Each lookup is required: a missing id fails here, and the quoted field name appears in the
    // error.
    view = finder.findRequiredView(source, R.id.quickregistration_list, "field 'quickregistrationList'");
    target.quickregistrationList = (ListView) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(QuickRegistrationFragment target) {
    target.quickregistrationList = null;
    target.swipeLayout = null;
  }
}

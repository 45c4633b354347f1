/*
 * Binds MainActivity's four drawer and content views by resource id, and reset clears them again.
 */
package com.galsarix.payday.ui;

import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.MainActivity target, Object source) {
    // findRequiredView fails with an error naming the quoted field when the id is missing from the
    // source, and each result is cast to the field's type.
    target.mDrawerLayout = (DrawerLayout) finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerView = (LinearLayout) finder.findRequiredView(source, R.id.drawer_view, "field 'mDrawerView'");
    target.mDrawerList = (ListView) finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList'");
    target.frame = (FrameLayout) finder.findRequiredView(source, R.id.content_frame, "field 'frame'");
  }

  public static void reset(com.galsarix.payday.ui.MainActivity target) {
    // Nulling the fields lets the activity drop its view references.
    target.mDrawerLayout = null;
    target.mDrawerView = null;
    target.mDrawerList = null;
    target.frame = null;
  }
}

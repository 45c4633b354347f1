/*
 * Binds each view field of a RegistrationItemViewHolder to the view with the matching id in the
 * source, and routes clicks on the two GPS buttons to the holder's methods of the same names.
 * reset undoes the field binding. The description string passed with each required lookup names
 * the field, and the method too for the buttons, for the error ButterKnife reports when a required
 * view is missing.
 */
package com.galsarix.payday.ui.registrations;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;

public class RegistrationItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegistrationItemViewHolder target, Object source) {
    target.contentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.breakTime = (TextView) finder.findRequiredView(source, R.id.break_time, "field 'breakTime'");
    target.friendlyText = (TextView) finder.findRequiredView(source, R.id.friendlyText, "field 'friendlyText'");
    target.department = (TextView) finder.findRequiredView(source, R.id.department, "field 'department'");
    target.dayNumber = (TextView) finder.findRequiredView(source, R.id.day_number, "field 'dayNumber'");
    target.dayName = (TextView) finder.findRequiredView(source, R.id.day_name, "field 'dayName'");
    target.note = (TextView) finder.findRequiredView(source, R.id.note, "field 'note'");
    View view;
    // One lookup serves as both the button field and the click target. The debouncing listener
    // calls the holder's stopGpsButton() through the final target it captured.
    view = finder.findRequiredView(source, R.id.gps_stop, "field 'stopGpsButton' and method 'stopGpsButton'");
    target.stopGpsButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.stopGpsButton();
        }
      });
    // Same pattern as the stop button: the pause button gets the field and a debounced click that
    // calls target.pauseGpsButton().
    view = finder.findRequiredView(source, R.id.gps_pause, "field 'pauseGpsButton' and method 'pauseGpsButton'");
    target.pauseGpsButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pauseGpsButton();
        }
      });
    target.statusIcon = (ImageView) finder.findRequiredView(source, R.id.status_icon, "field 'statusIcon'");
    // This is the only optional lookup, so swipeLayout stays null when the layout has no swipe id.
    // Code that uses it must check for null.
    target.swipeLayout = (SwipeLayout) finder.findOptionalView(source, R.id.swipe);
    target.timesAndStatus = (RelativeLayout) finder.findRequiredView(source, R.id.times_and_status, "field 'timesAndStatus'");
  }

  /**
   * Nulls every field that inject assigns, so the holder no longer keeps the views. The click
   * listeners stay attached to the views themselves.
   */
  public static void reset(RegistrationItemViewHolder target) {
    target.contentLayout = null;
    target.time = null;
    target.breakTime = null;
    target.friendlyText = null;
    target.department = null;
    target.dayNumber = null;
    target.dayName = null;
    target.note = null;
    target.stopGpsButton = null;
    target.pauseGpsButton = null;
    target.statusIcon = null;
    target.swipeLayout = null;
    target.timesAndStatus = null;
  }
}

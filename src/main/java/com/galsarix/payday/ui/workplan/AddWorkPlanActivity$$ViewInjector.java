/*
 * Binds the activity's annotated view fields by looking up each id in the source and casting it to
 * the declared widget type, and clears them again in reset. The date view also receives a click
 * listener that calls changeDate on the activity. ButterKnife.inject(this) in the activity's
 * onCreate leads here after setContentView, so every id must exist in that layout.
 */
package com.galsarix.payday.ui.workplan;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class AddWorkPlanActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with its description text when the id is missing, so a layout
   * without one of these views stops injection at that field.
   */
  public static void inject(final ButterKnife.Finder finder, final com.galsarix.payday.ui.workplan.AddWorkPlanActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'dateView' and method 'changeDate'");
    target.dateView = (TextView) view;
    // DebouncingOnClickListener ignores clicks that arrive too soon after the previous one, so
    // rapid taps open only one date picker.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.changeDate();
        }
      });
    // Each cast must match the view type in the layout; a different type throws ClassCastException
    // here.
    target.typeSpinner = (Spinner) finder.findRequiredView(source, R.id.schedule_type, "field 'typeSpinner'");
    target.startTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.start_time_col, "field 'startTimeRow'");
    target.startTimeField = (TextView) finder.findRequiredView(source, R.id.start_time, "field 'startTimeField'");
    target.endTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.end_time_col, "field 'endTimeRow'");
    target.endTimeField = (TextView) finder.findRequiredView(source, R.id.end_time, "field 'endTimeField'");
    target.breakTimeRow = (LinearLayout) finder.findRequiredView(source, R.id.break_time_col, "field 'breakTimeRow'");
    target.breakTimeField = (TextView) finder.findRequiredView(source, R.id.break_time, "field 'breakTimeField'");
    target.periodicLabel = (TextView) finder.findRequiredView(source, R.id.periodically, "field 'periodicLabel'");
    target.periodicPanel = (LinearLayout) finder.findRequiredView(source, R.id.periodic_panel, "field 'periodicPanel'");
    target.untilDateView = (TextView) finder.findRequiredView(source, R.id.until_date, "field 'untilDateView'");
    target.oddWeek = (CheckBox) finder.findRequiredView(source, R.id.odd_week, "field 'oddWeek'");
    target.evenWeek = (CheckBox) finder.findRequiredView(source, R.id.even_week, "field 'evenWeek'");
    target.toggleMonday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_monday, "field 'toggleMonday'");
    target.toggleTuesday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_tuesday, "field 'toggleTuesday'");
    target.toggleWednesday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_wednesday, "field 'toggleWednesday'");
    target.toggleThursday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_thursday, "field 'toggleThursday'");
    target.toggleFriday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_friday, "field 'toggleFriday'");
    target.toggleSaturday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_saturday, "field 'toggleSaturday'");
    target.toggleSunday = (ToggleButton) finder.findRequiredView(source, R.id.toggle_sunday, "field 'toggleSunday'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds the views; the click
   * listener on the date view is left attached.
   */
  public static void reset(com.galsarix.payday.ui.workplan.AddWorkPlanActivity target) {
    target.dateView = null;
    target.typeSpinner = null;
    target.startTimeRow = null;
    target.startTimeField = null;
    target.endTimeRow = null;
    target.endTimeField = null;
    target.breakTimeRow = null;
    target.breakTimeField = null;
    target.periodicLabel = null;
    target.periodicPanel = null;
    target.untilDateView = null;
    target.oddWeek = null;
    target.evenWeek = null;
    target.toggleMonday = null;
    target.toggleTuesday = null;
    target.toggleWednesday = null;
    target.toggleThursday = null;
    target.toggleFriday = null;
    target.toggleSaturday = null;
    target.toggleSunday = null;
  }
}

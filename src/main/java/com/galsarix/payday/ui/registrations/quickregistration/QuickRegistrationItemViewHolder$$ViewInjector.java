/*
 * Binds a quick registration row's widgets into its holder. It first binds the fields inherited
 * from RegistrationItemViewHolder through that class's injector, then the twelve fields this
 * holder declares. Reset works the same way, clearing the inherited fields first and then setting
 * its own to null.
 */
package com.galsarix.payday.ui.registrations.quickregistration;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.registrations.RegistrationItemViewHolder$$ViewInjector;

public class QuickRegistrationItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, QuickRegistrationItemViewHolder target, Object source) {
    // The parent binding runs first with the same source, so the row layout must contain the
    // parent's ids as well as the ones below.
    RegistrationItemViewHolder$$ViewInjector.inject(finder, target, source);

    View view;
    // Every id below is required, so a row layout missing any one of them fails at binding time
    // instead of later, when the field is used.
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.contentLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.break_time, "field 'breakTime'");
    target.breakTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.friendlyText, "field 'friendlyText'");
    target.friendlyText = (TextView) view;
    view = finder.findRequiredView(source, R.id.department, "field 'department'");
    target.department = (TextView) view;
    view = finder.findRequiredView(source, R.id.day_number, "field 'dayNumber'");
    target.dayNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.day_name, "field 'dayName'");
    target.dayName = (TextView) view;
    view = finder.findRequiredView(source, R.id.note, "field 'note'");
    target.note = (TextView) view;
    view = finder.findRequiredView(source, R.id.gps_stop, "field 'stopGpsButton'");
    target.stopGpsButton = (Button) view;
    view = finder.findRequiredView(source, R.id.gps_pause, "field 'pauseGpsButton'");
    target.pauseGpsButton = (Button) view;
    view = finder.findRequiredView(source, R.id.status_icon, "field 'statusIcon'");
    target.statusIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.times_and_status, "field 'timesAndStatus'");
    target.timesAndStatus = (RelativeLayout) view;
  }

  public static void reset(QuickRegistrationItemViewHolder target) {
    // Inherited references are cleared through the parent's reset before this holder's own fields.
    RegistrationItemViewHolder$$ViewInjector.reset(target);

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
    target.timesAndStatus = null;
  }
}

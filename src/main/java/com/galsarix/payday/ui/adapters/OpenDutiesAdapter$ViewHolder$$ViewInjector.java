/*
 * Looks up the six row views of an open duty item (note, check box, time, break time, date and
 * department code) and assigns them to the matching OpenDutiesAdapter.ViewHolder fields; reset
 * nulls all six again.
 */
package com.galsarix.payday.ui.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class OpenDutiesAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final OpenDutiesAdapter.ViewHolder target, Object source)
  {
    target.note = ((TextView)finder.findRequiredView(source, R.id.note, "field 'note'"));
    // Only this view is cast to CheckBox; the other five are TextViews.
    target.isChecked = ((CheckBox)finder.findRequiredView(source, R.id.is_checked, "field 'isChecked'"));
    target.time = ((TextView)finder.findRequiredView(source, R.id.time, "field 'time'"));
    // The break_time view is stored in the field spelled breaktime.
    target.breaktime = ((TextView)finder.findRequiredView(source, R.id.break_time, "field 'breaktime'"));
    target.date = ((TextView)finder.findRequiredView(source, R.id.date, "field 'date'"));
    target.departmentCode = ((TextView)finder.findRequiredView(source, R.id.department_code, "field 'departmentCode'"));
  }

  public static void reset(OpenDutiesAdapter.ViewHolder target)
  {
    target.note = null;
    target.isChecked = null;
    target.time = null;
    target.breaktime = null;
    target.date = null;
    target.departmentCode = null;
  }
}

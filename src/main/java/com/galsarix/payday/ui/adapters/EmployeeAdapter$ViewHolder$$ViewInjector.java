/*
 * Wires an employee row's holder to its layout: inject looks up the name, contact detail, profile
 * image and selection checkbox views by id through the finder and casts each to its field's type,
 * and reset sets all four fields back to null.
 */
package com.galsarix.payday.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.galsarix.payday.R;

public class EmployeeAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EmployeeAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_detail, "field 'detail'");
    target.detail = (TextView) view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'image'");
    // The cast requires the profile_image view to be a Volley NetworkImageView; any other view
    // class throws ClassCastException here.
    target.image = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.employee_check, "field 'checkBox'");
    target.checkBox = (CheckBox) view;
  }

  public static void reset(EmployeeAdapter.ViewHolder target) {
    target.name = null;
    target.detail = null;
    target.image = null;
    target.checkBox = null;
  }
}

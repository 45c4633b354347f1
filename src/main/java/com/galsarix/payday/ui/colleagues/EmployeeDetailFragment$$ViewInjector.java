/*
 * Binds the employee detail fragment's fourteen view fields to views in a given source, and clears
 * them again.
 */
package com.galsarix.payday.ui.colleagues;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.galsarix.payday.R;

public class EmployeeDetailFragment$$ViewInjector {
  /**
   * Each lookup is required, and the quoted field name identifies the view if it is missing.
   * profile_image is cast to NetworkImageView and the other thirteen to TextView, so a layout view
   * of another type fails at its cast. Some ids differ from the field names, for example
   * R.id.workmail binds workMail and R.id.privatemail binds privateMail.
   */
  public static void inject(ButterKnife.Finder finder, final EmployeeDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
    target.profileImage = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.department, "field 'department'");
    target.department = (TextView) view;
    view = finder.findRequiredView(source, R.id.position, "field 'position'");
    target.position = (TextView) view;
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = (TextView) view;
    view = finder.findRequiredView(source, R.id.workmail, "field 'workMail'");
    target.workMail = (TextView) view;
    view = finder.findRequiredView(source, R.id.privatemail, "field 'privateMail'");
    target.privateMail = (TextView) view;
    view = finder.findRequiredView(source, R.id.direct_work_phone, "field 'directWorkPhone'");
    target.directWorkPhone = (TextView) view;
    view = finder.findRequiredView(source, R.id.work_mobile_phone, "field 'workMobilePhone'");
    target.workMobilePhone = (TextView) view;
    view = finder.findRequiredView(source, R.id.private_mobile_phone, "field 'privateMobilePhone'");
    target.privateMobilePhone = (TextView) view;
    view = finder.findRequiredView(source, R.id.street1, "field 'street1'");
    target.street1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.street2, "field 'street2'");
    target.street2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.zip, "field 'zip'");
    target.zip = (TextView) view;
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = (TextView) view;
  }

  /**
   * Nulls all fourteen fields, so the fragment keeps no reference to the views it was bound to.
   */
  public static void reset(EmployeeDetailFragment target) {
    target.profileImage = null;
    target.name = null;
    target.department = null;
    target.position = null;
    target.username = null;
    target.workMail = null;
    target.privateMail = null;
    target.directWorkPhone = null;
    target.workMobilePhone = null;
    target.privateMobilePhone = null;
    target.street1 = null;
    target.street2 = null;
    target.zip = null;
    target.city = null;
  }
}

/*
 * Binds the forgot-password screen's views to the fields of a ForgotPasswordActivity and wires its
 * two click actions. inject looks up each view by id in source, casts it to the field's type and
 * stores it on the target. The birthday row and the send button get debouncing click listeners
 * that call onClickOnBirthday and showTargetEmailDialog. reset clears the three view fields but
 * leaves the listeners attached.
 */
package com.galsarix.payday.ui.forgotpassword;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsarix.payday.R;

public class ForgotPasswordActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can call back into it; the birthday row view
   * is both stored and given a listener.
   */
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.forgotpassword.ForgotPasswordActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'usernameView'");
    target.usernameView = (EditText) view;
    view = finder.findRequiredView(source, R.id.birthday_row, "field 'birthdayRow' and method 'onClickOnBirthday'");
    target.birthdayRow = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickOnBirthday();
        }
      });
    view = finder.findRequiredView(source, R.id.birthday, "field 'birthdayView'");
    target.birthdayView = (TextView) view;
    // The send button is looked up only to attach a listener, so no field keeps it and reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.send_request, "method 'showTargetEmailDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.showTargetEmailDialog();
        }
      });
  }

  public static void reset(com.galsarix.payday.ui.forgotpassword.ForgotPasswordActivity target) {
    target.usernameView = null;
    target.birthdayRow = null;
    target.birthdayView = null;
  }
}

/*
 * Attaches the login screen's views to a LoginActivity and connects their listeners. inject stores
 * each view in its field. It routes the password field's editor actions to onEditorAction, the
 * sign-in button's clicks to attemptLogin, and the more-menu view's clicks to showMoreMenu. reset
 * clears those fields again.
 */
package com.galsarix.payday.ui.login;

import android.view.View;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galsarix.payday.ui.login.LoginActivity target, Object source) {
    // The description string is only used in the error findRequiredView raises when the ID is
    // absent from the layout. The cast assumes the view really is an EditText.
    target.mUsernameView = (android.widget.EditText) finder.findRequiredView(source, R.id.username, "field 'mUsernameView'");
    View view;
    // One lookup serves both the field and the listener, so the stored view and the one that
    // reports editor actions are the same object.
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView' and method 'onEditorAction'");
    target.mPasswordView = (android.widget.EditText) view;
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        public boolean onEditorAction(
            android.widget.TextView textView,
            int actionId,
            android.view.KeyEvent keyEvent) {
          // The boolean returned by the activity tells the TextView whether the action was
          // consumed.
          return target.onEditorAction(textView, actionId, keyEvent);
        }
      });
    view = finder.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'attemptLogin'");
    target.signInButton = (android.widget.Button) view;
    // ButterKnife's DebouncingOnClickListener drops repeated clicks that arrive while one is being
    // handled, so a quick double tap starts one login.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.attemptLogin();
        }
      });
    target.mCheckBox = (android.widget.CheckBox) finder.findRequiredView(source, R.id.rememberusername, "field 'mCheckBox'");
    view = finder.findRequiredView(source, R.id.login_more_menu, "field 'moreMenu' and method 'showMoreMenu'");
    target.moreMenu = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.showMoreMenu();
        }
      });
  }

  /**
   * Clears every field set in inject so the activity stops referencing the views. The listeners
   * stay attached to the views themselves.
   */
  public static void reset(com.galsarix.payday.ui.login.LoginActivity target) {
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.signInButton = null;
    target.mCheckBox = null;
    target.moreMenu = null;
  }
}

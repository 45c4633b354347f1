/*
 * Binds the user's registration row holder: the parent holder's fields first, then the delete
 * button. reset clears both the same way.
 */
package com.galsarix.payday.ui.registrations;

import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class UsersRegistrationItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UsersRegistrationItemViewHolder target, Object source) {
    RegistrationItemViewHolder$$ViewInjector.inject(finder, target, source);
    // Optional lookup: rows without this id get null, which setupButtons checks.
    target.deleteButton = (ImageButton) finder.findOptionalView(source, R.id.btn_delete);
  }

  public static void reset(UsersRegistrationItemViewHolder target) {
    RegistrationItemViewHolder$$ViewInjector.reset(target);
    target.deleteButton = null;
  }
}

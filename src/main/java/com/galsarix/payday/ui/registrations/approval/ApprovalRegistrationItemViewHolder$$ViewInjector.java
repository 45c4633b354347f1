/*
 * Binds the approval row's delete and approve buttons after first running the base row injector
 * for the inherited fields. reset clears the base fields, then the two buttons.
 */
package com.galsarix.payday.ui.registrations.approval;

import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.registrations.RegistrationItemViewHolder$$ViewInjector;

public class ApprovalRegistrationItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ApprovalRegistrationItemViewHolder target, Object source) {
    RegistrationItemViewHolder$$ViewInjector.inject(finder, target, source);

    // Both buttons are required, so a row layout without btn_delete or btn_approve makes injection
    // throw.
    target.deleteButton = (ImageButton) finder.findRequiredView(source, R.id.btn_delete, "field 'deleteButton'");
    target.approveButton = (ImageButton) finder.findRequiredView(source, R.id.btn_approve, "field 'approveButton'");
  }

  public static void reset(ApprovalRegistrationItemViewHolder target) {
    RegistrationItemViewHolder$$ViewInjector.reset(target);
    target.deleteButton = null;
    target.approveButton = null;
  }
}

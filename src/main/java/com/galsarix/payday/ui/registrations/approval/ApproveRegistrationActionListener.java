/*
 * The callback that approval row buttons use to hand their registration to the screen, which
 * approves it or asks before deleting it.
 */
package com.galsarix.payday.ui.registrations.approval;

import com.galsarix.payday.model.registrations.ApprovalRegistration;

public interface ApproveRegistrationActionListener
{
    void approveRegistration(ApprovalRegistration registrationToApprove);
    void deleteRegistration(ApprovalRegistration registrationToRemove);
}

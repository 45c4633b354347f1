/*
 * Loads the detail pane's registration from the ApprovalRegistration table by the inherited
 * registrationId. On SQLException it logs the trace and leaves the registration field unchanged.
 */
package com.galsarix.payday.ui.registrations.approval;

import com.galsarix.payday.model.registrations.ApprovalRegistration;
import com.galsarix.payday.ui.registrations.RegistrationDetailFragment;

import java.sql.SQLException;

public class ApprovalRegistrationDetailFragment extends RegistrationDetailFragment
{
    @Override
    protected void loadRegistrationDetail()
    {
        try
        {
            super.registration = getHelper().getDaoWithRuntimeException(ApprovalRegistration.class).queryForId(super.registrationId);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}

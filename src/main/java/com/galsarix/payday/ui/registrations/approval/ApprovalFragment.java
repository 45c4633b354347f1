/*
 * Supplies its base class with the pieces of the approval screen: the registration list, a detail
 * fragment built for one registration id, and the screen title read from string resources.
 */
package com.galsarix.payday.ui.registrations.approval;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightSynchronizablePaydayFragment;
import com.galsarix.payday.ui.registrations.RegistrationDetailFragment;

public class ApprovalFragment extends LeftRightSynchronizablePaydayFragment implements DetailDisplayer
{
    @Override
    protected Fragment createListFragment()
    {
        return new ApprovalListFragment();
    }

    @Override
    protected Fragment createDetailFragmentWithArguments(long registrationId)
    {
        RegistrationDetailFragment detailFragment = new ApprovalRegistrationDetailFragment();
        Bundle arguments = new Bundle();
        // The id goes into the arguments bundle rather than a field, because Android restores
        // fragment arguments when it recreates a fragment.
        arguments.putLong("com.galsarix.payday.ui.registrations.registrationid", registrationId);
        detailFragment.setArguments(arguments);
        return detailFragment;
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.approval);
    }
}

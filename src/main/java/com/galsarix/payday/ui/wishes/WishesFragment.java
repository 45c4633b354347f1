/*
 * Hosts the wishes screen as a list-and-detail pair managed by its base class. It supplies a
 * WishListFragment for the list, an ApprovalRegistrationDetailFragment for details, and the wishes
 * title.
 */
package com.galsarix.payday.ui.wishes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightSynchronizablePaydayFragment;
import com.galsarix.payday.ui.registrations.approval.ApprovalRegistrationDetailFragment;

public class WishesFragment extends LeftRightSynchronizablePaydayFragment implements DetailDisplayer {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = super.onCreateView(inflater, container, savedInstanceState);

        // The activity title comes from getTitle, so it always matches the title the base class
        // receives.
        getActivity().setTitle(getTitle());

        return containerView;
    }

    @Override
    protected Fragment createListFragment() {
        return new WishListFragment();
    }

    @Override
    protected Fragment createDetailFragmentWithArguments(long registrationId) {
        // A new detail fragment is created on each call, and the registration id is not attached
        // to it here.
        return new ApprovalRegistrationDetailFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.wishes);
    }
}

/*
 * Registrations screen built on the shared left/right fragment layout. It supplies the list
 * fragment, builds a detail fragment for a chosen registration id, gives the screen title and
 * registers the registrations synchronizer.
 */
package com.galsarix.payday.ui.registrations;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsarix.payday.R;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightLandscapeOnlyFragment;

public class RegistrationsFragment extends LeftRightLandscapeOnlyFragment implements DetailDisplayer {

    public RegistrationsFragment() {
        // Adds the synchronizer in the constructor so it is already in the inherited list before
        // any lifecycle callback runs.
        synchronizers.add(RegistrationsSynchronizer.class);
    }

    @Override
    protected Fragment createListFragment() {
        return new RegistrationsListFragment();
    }

    @Override
    protected Fragment createDetailFragmentWithArguments(long id) {
        RegistrationDetailFragment fragment = new RegistrationDetailFragment();
        Bundle args = new Bundle();
        // The id travels in the arguments bundle under this key, so the detail fragment must read
        // it with the same string.
        args.putLong("com.galsarix.payday.ui.registrations.registrationid", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.registrations);
    }
}

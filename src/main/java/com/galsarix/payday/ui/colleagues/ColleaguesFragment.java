/*
 * Supplies the two-pane colleagues screen with its parts: a colleagues list for the left pane, an
 * employee detail fragment for a given colleague id, and the screen title, all read through
 * methods the base class declares.
 */
package com.galsarix.payday.ui.colleagues;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsarix.payday.R;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightLandscapeOnlyFragment;

/**
 * The two-pane colleagues fragment containing colleagues list on the left and a detail fragment on the right pane if
 * exists.
 */
public class ColleaguesFragment extends LeftRightLandscapeOnlyFragment implements DetailDisplayer {

    /**
     * Adds the colleagues synchronizer to the inherited synchronizers collection; because this
     * runs in the constructor, the entry exists before any lifecycle callback of the fragment.
     */
    public ColleaguesFragment() {
        synchronizers.add(ColleaguesSynchronizer.class);
    }

    @Override
    protected Fragment createListFragment() {
        return new ColleaguesListFragment();
    }

    @Override
    protected Fragment createDetailFragmentWithArguments(long colleagueId) {
        // The id is stored under EmployeeDetailFragment.EMPLOYEE_ID, the same key that fragment
        // reads back when it loads the employee.
        Fragment fragment = new EmployeeDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EmployeeDetailFragment.EMPLOYEE_ID, colleagueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.colleagues);
    }
}

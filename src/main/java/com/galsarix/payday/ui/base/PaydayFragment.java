/*
 * Fragment base that records the context it is attached to. It lends subclasses one database
 * helper, fetched from OpenHelperManager on first use and released in onDestroy.
 */
package com.galsarix.payday.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galsarix.payday.model.DatabaseHelper;

/**
 * Base fragment: keeps the context it is attached to and owns one lazily obtained database helper,
 * released in onDestroy.
 */
public abstract class PaydayFragment extends Fragment {

    protected Context context;
    private DatabaseHelper databaseHelper = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // Uses getContext(), so call this only while the fragment is attached.
            databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only when getHelper was called, so each acquisition is matched by exactly one
        // release.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}

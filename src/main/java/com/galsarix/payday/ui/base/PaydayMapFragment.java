package com.galsarix.payday.ui.base;

import com.google.android.gms.maps.SupportMapFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galsarix.payday.model.DatabaseHelper;

/**
 * Base map fragment: the map fragment's own view and getMapAsync, plus one lazily obtained
 * database helper released in onDestroy, as in PaydayActivity.
 */
public abstract class PaydayMapFragment extends SupportMapFragment {

    private DatabaseHelper databaseHelper = null;

    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}

/*
 * Gives left/right synchronizable fragments the landscape-only layout by overriding inflateView to
 * inflate fragment_left_right_land_only without attaching it to the container.
 */
package com.galsarix.payday.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsarix.payday.R;

public abstract class LeftRightLandscapeOnlyFragment extends LeftRightSynchronizablePaydayFragment {
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_left_right_land_only, container, false);
    }
}

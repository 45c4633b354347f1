/*
 * Shows the floating button on onScrollDown and hides it on onScrollUp, then passes each event on
 * to an optional ScrollDirectionListener. The scroll detection itself comes from
 * AbsListViewScrollDetector.
 */
package com.galsarix.payday.utils.stickyheadworkaround;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

public class StickyHeaderWithFloatingButtonOnScrollListener extends AbsListViewScrollDetector {

    private FloatingActionButton button;
    private ScrollDirectionListener mListener;

    public StickyHeaderWithFloatingButtonOnScrollListener(FloatingActionButton button) {
        this.button = button;
    }

    /**
     * The listener may be left unset or null, because both callbacks check for null before
     * forwarding.
     */
    public void setListener(ScrollDirectionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onScrollDown() {
        this.button.show();
        if (this.mListener != null) {
            this.mListener.onScrollDown();
        }
    }

    @Override
    public void onScrollUp() {
        this.button.hide();
        if (this.mListener != null) {
            this.mListener.onScrollUp();
        }
    }

}

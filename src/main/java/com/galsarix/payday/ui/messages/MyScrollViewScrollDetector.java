/*
 * Turns scroll events from an ObservableScrollView into onScrollUp and onScrollDown calls and
 * ignores moves no larger than a settable threshold, which starts at 0.
 */
package com.galsarix.payday.ui.messages;

import android.widget.ScrollView;

import com.melnykov.fab.ObservableScrollView;

abstract class MyScrollViewScrollDetector implements ObservableScrollView.OnScrollChangedListener {
    private int mScrollThreshold;
    private int mLastScrollY;

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // Each delta is measured from the previous event only, because mLastScrollY is updated on
        // every call. With a threshold of 5, steps of 3 pixels never fire. A growing offset t
        // calls onScrollUp.
        boolean isSignificantDelta = Math.abs(t - mLastScrollY) > mScrollThreshold;
        if (isSignificantDelta) {
            if (t > mLastScrollY) {
                onScrollUp();
            } else {
                onScrollDown();
            }
        }
        mLastScrollY = t;
    }

    abstract void onScrollUp();
    abstract void onScrollDown();

    public void setScrollThreshold(int scrollThreshold) {
        mScrollThreshold = scrollThreshold;
    }
}

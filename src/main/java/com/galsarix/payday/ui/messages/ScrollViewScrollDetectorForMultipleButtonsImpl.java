/*
 * Hides every registered floating action button when the scroll offset grows and shows them all
 * when it shrinks. It then passes the same direction to an optional ScrollDirectionListener. The
 * direction and threshold come from MyScrollViewScrollDetector, and buttons are kept in the order
 * added and never removed.
 */
package com.galsarix.payday.ui.messages;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Scroll detector which shows and hides several floating action buttons.
 */
public class ScrollViewScrollDetectorForMultipleButtonsImpl extends MyScrollViewScrollDetector {
    private ScrollDirectionListener mListener;

    private List<FloatingActionButton> fabs = new LinkedList<>();

    public void setListener(ScrollDirectionListener listener) {
        mListener = listener;
    }

    public void addFloatingButton(FloatingActionButton fab) {
        fabs.add(fab);
    }

    @Override
    public void onScrollDown() {
        for (FloatingActionButton fab : fabs) {
            fab.show();
        }
        // With no listener set, only the buttons react.
        if (mListener != null) {
            mListener.onScrollDown();
        }
    }

    @Override
    public void onScrollUp() {
        for (FloatingActionButton fab : fabs) {
            fab.hide();
        }
        if (mListener != null) {
            mListener.onScrollUp();
        }
    }
}

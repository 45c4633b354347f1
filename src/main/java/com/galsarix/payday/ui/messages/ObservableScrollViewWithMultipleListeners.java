/*
 * Extends ObservableScrollView so that each scroll change is passed on to every listener added
 * through attachListener, in the order they were added. Listeners are never removed, and a
 * listener added twice runs twice per event.
 */
package com.galsarix.payday.ui.messages;

import android.content.Context;
import android.util.AttributeSet;

import com.melnykov.fab.ObservableScrollView;

import java.util.LinkedList;
import java.util.List;

public class ObservableScrollViewWithMultipleListeners extends ObservableScrollView {
    List<OnScrollChangedListener> listeners = new LinkedList<>();

    public ObservableScrollViewWithMultipleListeners(Context context) {
        super(context);
    }

    public ObservableScrollViewWithMultipleListeners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollViewWithMultipleListeners(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachListener(OnScrollChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handling runs before the attached listeners, and each listener receives
        // this view as the source.
        super.onScrollChanged(l, t, oldl, oldt);

        for (OnScrollChangedListener listener : listeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}

/*
 * Listener base that compares each scroll callback with the previous one and reports a direction
 * to the subclass. A change of the first visible row decides at once. Within the same row, the top
 * offset of the first child view must move by more than the threshold, which only works once
 * setListView has been called.
 */
package com.galsarix.payday.utils.stickyheadworkaround;

import android.view.View;
import android.widget.AbsListView;

/**
 * Turns the scroll events of a list into onScrollUp (content moves up, towards later rows) and
 * onScrollDown calls; moves within one row no larger than the threshold are ignored.
 */
public abstract class AbsListViewScrollDetector implements AbsListView.OnScrollListener {
    private AbsListView listView;
    private int scrollThreshold;
    private int lastFirstVisibleItem;
    private int lastTop;

    protected abstract void onScrollUp();

    protected abstract void onScrollDown();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            return;
        }
        int top = getTopOfFirstChild();
        if (firstVisibleItem == lastFirstVisibleItem) {
            // Example with threshold 10: lastTop -20 and top -35 give a difference of 15, which is
            // above 10, and top < lastTop, so onScrollUp is called.
            if (Math.abs(top - lastTop) > scrollThreshold) {
                if (top < lastTop) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
            }
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            onScrollUp();
        } else {
            onScrollDown();
        }
        // Stored on every call, even below the threshold, so a slow drag made of small steps never
        // adds up to a report.
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    private int getTopOfFirstChild() {
        View child = listView == null ? null : listView.getChildAt(0);
        return child == null ? 0 : child.getTop();
    }
}

/*
 * Keeps one signed surface offset, positive when the left bottom view shows and negative for the
 * right one, and re-places the children from it after each layout, drag step and open or close.
 * Touches seen in onInterceptTouchEvent and onTouchEvent go through the same start and slop
 * checks. On release the row snaps open when dragged at least half the edge's distance: with 120
 * px, an offset of 60 opens it and 59 closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the daimajia SwipeLayout, which no registry serves: a FrameLayout whose last child
 * (the surface) is dragged sideways to pull out the bottom view of that edge beside it. Bottom
 * views come from setBottomViewIds, else the children before the surface (one: right edge; two:
 * left, right). A tap that is not a drag closes an open row or clicks the enclosing list item.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Left and Right exist here, unlike the library, whose DragEdge also has Top and Bottom.
     */
    public enum DragEdge { Left, Right }

    /**
     * Only PullOut exists here, unlike the library, which also has LayDown.
     */
    public enum ShowMode { PullOut }

    public enum Status { Open, Middle, Close }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private List<DragEdge> dragEdges = Arrays.asList(DragEdge.Left, DragEdge.Right);
    private boolean bottomIdsSet;
    private int leftId = NO_ID;
    private int rightId = NO_ID;
    private int dragDistance;
    private DragEdge openEdge;
    private int offset;
    private int baseLeft;
    private boolean laidOut;
    private boolean dragging;
    private float downX;
    private float downY;
    private int startOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** PullOut is the only mode: bottom views always move in beside the surface. */
    public void setShowMode(ShowMode mode) {
    }

    public void setDragEdges(DragEdge... edges) {
        dragEdges = Arrays.asList(edges);
    }

    /** Top and bottom edges are not supported; their ids are ignored. */
    public void setBottomViewIds(int left, int right, int top, int bottom) {
        bottomIdsSet = true;
        leftId = left;
        rightId = right;
        requestLayout();
    }

    /** Largest opening in dp; 0 opens by the full width of the bottom view. */
    public void setDragDistance(int dp) {
        dragDistance = Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void addSwipeListener(SwipeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Status getOpenStatus() {
        return dragging ? Status.Middle : openEdge != null ? Status.Open : Status.Close;
    }

    /** The edge whose bottom view is shown, or null when closed. */
    public DragEdge getOpenEdge() {
        return openEdge;
    }

    /** Opens the first drag edge that has a bottom view to show. */
    public void open() {
        for (DragEdge edge : dragEdges) {
            View bottom = getBottomView(edge);
            if (bottom != null && bottom.getVisibility() != GONE
                    && (getDistance(edge) > 0 || !laidOut)) {
                open(edge);
                return;
            }
        }
    }

    public void open(DragEdge edge) {
        setState(edge);
    }

    public void close() {
        setState(null);
    }

    private void setState(DragEdge edge) {
        dragging = false;
        DragEdge old = openEdge;
        openEdge = edge;
        offset = getTarget(edge);
        placeChildren();
        if (edge == old) {
            return;
        }
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (edge == null) {
                listener.onClose(this);
            } else {
                listener.onOpen(this);
            }
        }
    }

    private View getSurface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView(DragEdge edge) {
        if (bottomIdsSet) {
            int id = edge == DragEdge.Left ? leftId : rightId;
            View view = id == NO_ID ? null : findViewById(id);
            return view != null && view.getParent() == this ? view : null;
        }
        int count = getChildCount() - 1;
        if (count == 1) {
            return edge == DragEdge.Right ? getChildAt(0) : null;
        }
        return count < 2 ? null : getChildAt(edge == DragEdge.Left ? 0 : 1);
    }

    private int getDistance(DragEdge edge) {
        View bottom = getBottomView(edge);
        if (bottom == null || bottom.getVisibility() == GONE) {
            return 0;
        }
        int width = bottom.getMeasuredWidth();
        return dragDistance > 0 ? Math.min(width, dragDistance) : width;
    }

    private int getTarget(DragEdge edge) {
        return edge == null ? 0 : edge == DragEdge.Left ? getDistance(edge) : -getDistance(edge);
    }

    private int clamp(int value) {
        int max = dragEdges.contains(DragEdge.Left) ? getDistance(DragEdge.Left) : 0;
        int min = dragEdges.contains(DragEdge.Right) ? -getDistance(DragEdge.Right) : 0;
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurface();
        if (surface != null) {
            laidOut = true;
            baseLeft = surface.getLeft();
            offset = dragging ? clamp(offset) : getTarget(openEdge);
            placeChildren();
        }
    }

    private void placeChildren() {
        View surface = getSurface();
        if (surface == null || !laidOut) {
            return;
        }
        surface.offsetLeftAndRight(baseLeft + offset - surface.getLeft());
        View left = getBottomView(DragEdge.Left);
        if (left != null && left != surface) {
            left.offsetLeftAndRight(surface.getLeft() - left.getRight());
        }
        View right = getBottomView(DragEdge.Right);
        if (right != null && right != surface) {
            right.offsetLeftAndRight(surface.getRight() - right.getLeft());
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDragStart(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    offset = clamp(startOffset + Math.round(ev.getX() - downX));
                    placeChildren();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release();
                } else if (openEdge != null) {
                    close();
                } else {
                    performItemClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        dragging = false;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            downX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void release() {
        DragEdge edge = offset > 0 ? DragEdge.Left : DragEdge.Right;
        int distance = getDistance(edge);
        setState(distance > 0 && Math.abs(offset) * 2 >= distance ? edge : null);
    }

    private void performItemClick() {
        View row = this;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}

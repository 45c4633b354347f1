/*
 * Open rows survive view reuse: the shared listener records each open position's edge in
 * openItems. A layout that gets a new position via getView is then opened to that edge or closed
 * again, since its own state belongs to the row it showed before.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the daimajia BaseSwipeAdapter, which no registry serves: rows are made by
 * generateView and bound by fillValues; the adapter remembers which positions are open, restores
 * that on rebinding, and in Mode.Single closes the other rows when one opens.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Map<Integer, SwipeLayout.DragEdge> openItems = new HashMap<>();
    private final Map<SwipeLayout, Integer> positions = new WeakHashMap<>();

    private final SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                openItems.clear();
                for (SwipeLayout other : new ArrayList<>(positions.keySet())) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }
            Integer position = positions.get(layout);
            if (position != null) {
                openItems.put(position, layout.getOpenEdge());
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer position = positions.get(layout);
            if (position != null) {
                openItems.remove(position);
            }
        }
    };

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : generateView(position, parent);
        SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        if (layout != null) {
            layout.addSwipeListener(swipeListener);
            positions.values().removeAll(Collections.singleton(position));
            positions.put(layout, position);
            SwipeLayout.DragEdge edge = openItems.get(position);
            if (edge != null) {
                layout.open(edge);
            } else {
                layout.close();
            }
        }
        fillValues(position, view);
        return view;
    }
}

/*
 * Keeps widths and heights with slot 0 for the header column or row, so adapter index i sits at
 * slot i + 1. rebuild refills both arrays and the cell views, onMeasure sizes each view exactly to
 * its slots, and layoutCells puts headers at 0 and body cells at their running offset minus the
 * clamped scroll. Drags only move the body through scrollBy, and no fling follows release, unlike
 * the library view.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the inqbarna TableFixHeaders, which no registry serves: a ViewGroup holding a view
 * for every cell of its adapter, sized by getWidth/getHeight; the header row and column stay in
 * place while dragging scrolls the body. Views are reused by type when the data changes.
 */
public class TableFixHeaders extends ViewGroup {

    private static class Cell {
        final int row;
        final int column;
        final int type;
        final View view;

        Cell(int row, int column, int type, View view) {
            this.row = row;
            this.column = column;
            this.type = type;
            this.view = view;
        }
    }

    private final List<Cell> cells = new ArrayList<>();
    private final int touchSlop;
    private BaseTableAdapter adapter;
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int scrollX;
    private int scrollY;
    private boolean dragging;
    private float lastX;
    private float lastY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViews();
        cells.clear();
        scrollX = 0;
        scrollY = 0;
        rebuild();
    }

    private void rebuild() {
        List<List<View>> scrap = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getViewTypeCount(); i++) {
            scrap.add(new ArrayList<View>());
        }
        for (Cell cell : cells) {
            if (cell.type < scrap.size()) {
                scrap.get(cell.type).add(cell.view);
            }
        }
        removeAllViews();
        cells.clear();
        int rows = adapter == null ? 0 : adapter.getRowCount();
        int columns = adapter == null ? 0 : adapter.getColumnCount();
        widths = new int[adapter == null ? 0 : columns + 1];
        heights = new int[adapter == null ? 0 : rows + 1];
        for (int c = 0; c < widths.length; c++) {
            widths[c] = adapter.getWidth(c - 1);
        }
        for (int r = 0; r < heights.length; r++) {
            heights[r] = adapter.getHeight(r - 1);
        }
        // Body first, then headers and the corner, so the fixed cells draw over the scrolled body.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                addCell(r, c, scrap);
            }
        }
        for (int c = 0; c < columns; c++) {
            addCell(-1, c, scrap);
        }
        for (int r = 0; r < rows; r++) {
            addCell(r, -1, scrap);
        }
        if (adapter != null) {
            addCell(-1, -1, scrap);
        }
        requestLayout();
        invalidate();
    }

    private void addCell(int row, int column, List<List<View>> scrap) {
        int type = adapter.getItemViewType(row, column);
        List<View> views = type < scrap.size() ? scrap.get(type) : null;
        View convertView = views == null || views.isEmpty() ? null : views.remove(0);
        View view = adapter.getView(row, column, convertView, this);
        addView(view);
        cells.add(new Cell(row, column, type, view));
    }

    private static int sum(int[] sizes) {
        int total = 0;
        for (int size : sizes) {
            total += size;
        }
        return total;
    }

    // Start of a header (-1) or scrolled body cell along one axis.
    private static int start(int[] sizes, int index, int scroll) {
        int position = 0;
        for (int i = 0; i <= index; i++) {
            position += sizes[i];
        }
        return index == -1 ? 0 : position - scroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (Cell cell : cells) {
            cell.view.measure(MeasureSpec.makeMeasureSpec(widths[cell.column + 1], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heights[cell.row + 1], MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(sum(widths), widthMeasureSpec),
                resolveSize(sum(heights), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCells();
    }

    private void layoutCells() {
        // Clamp example: widths summing 500 in a 300-wide view allow scrollX from 0 to 200;
        // content narrower than the view clamps to 0.
        scrollX = Math.max(0, Math.min(scrollX, sum(widths) - getWidth()));
        scrollY = Math.max(0, Math.min(scrollY, sum(heights) - getHeight()));
        for (Cell cell : cells) {
            int x = start(widths, cell.column, scrollX);
            int y = start(heights, cell.row, scrollY);
            cell.view.layout(x, y, x + widths[cell.column + 1], y + heights[cell.row + 1]);
        }
        invalidate();
    }

    /** Scrolls the body under the fixed header row and column. */
    @Override
    public void scrollBy(int x, int y) {
        scrollX += x;
        scrollY += y;
        layoutCells();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
            dragging = true;
            lastX = ev.getX();
            lastY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(Math.round(lastX - ev.getX()), Math.round(lastY - ev.getY()));
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }
}

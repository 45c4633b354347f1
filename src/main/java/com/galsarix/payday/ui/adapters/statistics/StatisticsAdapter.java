/*
 * Adapts a list of department statistics for a list view, keeping the rows in its own allItems
 * list instead of ArrayAdapter's internal storage. getCount and getItem are overridden to read
 * that list. replaceItems swaps in a whole new list together with the largest sales percent and
 * then notifies the view. getView inflates a row or reuses an old one and binds it through a
 * StatisticsViewHolder kept in the view's tag.
 */
package com.galsarix.payday.ui.adapters.statistics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galsarix.payday.R;
import com.galsarix.payday.model.statistics.DepartmentStatistics;

import java.util.LinkedList;
import java.util.List;

public class StatisticsAdapter extends ArrayAdapter<DepartmentStatistics> {
    /**
     * Nothing is passed to the superclass's storage, so the row count and the rows come only from
     * this list.
     */
    final List<DepartmentStatistics> allItems = new LinkedList<>();
    private final int template;
    protected Context context;
    protected LayoutInflater inflater;
    
    /**
     * Every row's bars are scaled against this one value, so all rows share the same scale.
     */
    private Float maximumSalesPercent = 0f;

    public StatisticsAdapter(Context context) {
        super(context, R.layout.statistics_item);
        this.template = R.layout.statistics_item;
        inflater = LayoutInflater.from(context);
    }

    /**
     * convertView must already carry the holder that getView stored in its tag.
     */
    public void fillValues(int position, View convertView) {
        StatisticsViewHolder holder = (StatisticsViewHolder) convertView.getTag();
        holder.setItemData(getItemOnPosition(position), maximumSalesPercent);
    }

    @Override
    public int getCount() {
        return allItems.size();
    }

    @Override
    public DepartmentStatistics getItem(int position) {
        return getItemOnPosition(position);
    }

    private DepartmentStatistics getItemOnPosition(int position) {
        // Lookup on a LinkedList walks the list, so its cost grows with the position.
        return allItems.get(position);
    }

    public void replaceItems(List<DepartmentStatistics> departmentStatistics,
                             Float maximumSalesPercent) {
        // The elements are copied into the adapter's own list, so later edits to the caller's list
        // do not show until the next replaceItems call.
        allItems.clear();
        allItems.addAll(departmentStatistics);
        
        this.maximumSalesPercent = maximumSalesPercent;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RecyclerView.ViewHolder holder;
        // A new row is inflated and given a holder only when no old row is offered for reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(template, parent, false);
            holder = initializeView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecyclerView.ViewHolder) convertView.getTag();
        }

        DepartmentStatistics statistics = getItem(position);
        
        ((StatisticsViewHolder) holder).setItemData(statistics, maximumSalesPercent);
        return convertView;
    }

    /**
     * Subclasses can override this to return their own holder type.
     */
    protected StatisticsViewHolder initializeView(View convertView) {
        return new StatisticsViewHolder(convertView);
    }
}

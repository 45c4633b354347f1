/*
 * Backs a swipeable list of work schedule items that callers fill through replaceItems. Each row
 * gets a holder tied to the work plan action listener, and fillValues later passes it the item at
 * that row's position.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.galsarix.payday.R;
import com.galsarix.payday.model.registrations.ApprovalRegistration;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.workplan.dutyschedule.DutyScheduleItemViewHolder;

import java.util.LinkedList;
import java.util.List;

public class DutyScheduleAdapter extends BaseSwipeAdapter {

    protected Context context;
    /**
     * Nothing in this class loads data; replaceItems is the only method that adds items.
     */
    final List<WorkScheduleItem> items = new LinkedList<>();
    protected LayoutInflater inflater;
    WorkplanAdapter.WorkplanItemActionListener actionListener;

    public DutyScheduleAdapter(Context context, WorkplanAdapter.WorkplanItemActionListener actionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.duty_schedule_item, null);
        // The holder goes into the tag so fillValues can reach it when the row is reused.
        view.setTag(new DutyScheduleItemViewHolder(context, view, actionListener));

        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {

        DutyScheduleItemViewHolder holder = (DutyScheduleItemViewHolder) convertView.getTag();
        holder.setItemData(getItemOnPosition(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemOnPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come directly from the schedule item ids.
        return getItemOnPosition(position).getId();
    }

    private WorkScheduleItem getItemOnPosition(int position) {
        return items.get(position);
    }

    public void remove(ApprovalRegistration item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Work plan items come first, then the duty schedule. With two work plan items and three duty
     * items, positions 0 and 1 are work plan and 2 to 4 are duty schedule.
     */
    public void replaceItems(List<WorkScheduleItem> dutySchedule, List<WorkScheduleItem> workPlan) {
        items.clear();
        items.addAll(workPlan);
        items.addAll(dutySchedule);
        notifyDataSetChanged();
    }
}

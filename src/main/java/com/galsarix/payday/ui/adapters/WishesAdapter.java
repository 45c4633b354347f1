/*
 * Shows work-schedule items in a swipeable list, keeping a full copy in allItems and a filtered
 * copy in filteredItems that the list reads from. replaceItems loads new data, and applyFilter
 * rebuilds filteredItems from allItems whenever the data or the status filter changes. With an
 * empty filter only statuses containing "canwork", "cantwork" or "vacation" pass; otherwise
 * statuses containing the filter text pass. Each row view carries a WishViewHolder as its tag,
 * created in generateView and refilled in fillValues, and approve actions go to the listener given
 * to the constructor.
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
import com.galsarix.payday.ui.wishes.WishViewHolder;

import java.util.LinkedList;
import java.util.List;

public class WishesAdapter extends BaseSwipeAdapter {
    /**
     * Backs getCount, getItem and getItemId, so list positions index this list, not allItems.
     */
    final List<WorkScheduleItem> filteredItems = new LinkedList();
    final List<WorkScheduleItem> allItems = new LinkedList();
    WishItemActionListener actionListener;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Empty selects the default wish statuses in applyFilter; it must not be null, since
     * applyFilter calls isEmpty on it.
     */
    private String statusFilter = "";

    public WishesAdapter(Context context, WishItemActionListener actionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.duty_schedule_item, null);
        // The holder is kept as the view's tag so fillValues can find it again when the swipe
        // adapter rebinds this view to another position.
        v.setTag(new WishViewHolder(context, v, this.actionListener));

        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        WishViewHolder holder = (WishViewHolder) convertView.getTag();
        holder.setItemData(getItemOnPosition(position));
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public Object getItem(int i) {
        return getItemOnPosition(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the item's own id, not its position, so it stays the same when filtering
        // moves the item.
        return getItemOnPosition(i).getId();
    }

    private WorkScheduleItem getItemOnPosition(int i) {
        return filteredItems.get(i);
    }

    public void remove(ApprovalRegistration item) {
        filteredItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Both lists are refilled and then filteredItems is rebuilt by applyFilter, with the empty
     * filter until filter() sets another.
     */
    public void replaceItems(List<WorkScheduleItem> items) {
        filteredItems.clear();
        allItems.clear();
        allItems.addAll(items);
        filteredItems.addAll(items);
        applyFilter();
        notifyDataSetChanged();
    }

    private void applyFilter() {
        filteredItems.clear();
        for (WorkScheduleItem item : allItems) {
            // Matching is a case-sensitive substring test, so a filter of "can" keeps statuses
            // containing either "canwork" or "cantwork".
            if (statusFilter.isEmpty() && isWishesStatus(item) ||
                    !statusFilter.isEmpty() && item.getStatus().contains(statusFilter)) {
                filteredItems.add(item);
            }
        }
    }

    /**
     * Any status containing one of the three words counts as a wish; order of the checks does not
     * matter since each returns true.
     */
    private boolean isWishesStatus(WorkScheduleItem item) {
        if (item.getStatus().contains("canwork")) {
            return true;
        }
        if (item.getStatus().contains("cantwork")) {
            return true;
        }
        if (item.getStatus().contains("vacation")) {
            return true;
        }
        return false;
    }


    /**
     * Rebuilds from allItems, so switching filters can bring back items an earlier filter hid.
     */
    public void filter(String filter) {
        this.statusFilter = filter;

        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Implemented by the screen that owns the list; the view holder receives it to report an
     * approve action on a row.
     */
    public interface WishItemActionListener {
        void onWishItemApprove(WorkScheduleItem item);
    }
}

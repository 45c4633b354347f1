/*
 * Lists every stored work-schedule item, sorted by date, in a swipeable list with sticky week
 * headers. The constructor fetches the DAO, reads the department code from the first Profile once,
 * and calls reload, which queries the database and replaces the in-memory list. Row views hold a
 * WorkPlanItemViewHolder that gets each item together with that department code. Header views show
 * the week label and the month and year of the item at their position, and rows with the same week
 * number share one header.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.workplan.WorkPlanItemViewHolder;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WorkplanAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter {
    final List<WorkScheduleItem> items = new LinkedList();
    final Dao<WorkScheduleItem, Long> workScheduleItemDao;
    private Context context;
    private LayoutInflater inflater;
    private WorkplanItemActionListener actionListener;
    /**
     * Stays null when no profile is stored or the profile query throws; it is passed as-is to
     * every row holder.
     */
    private String userDepartment;

    public WorkplanAdapter(Context context, DatabaseHelper helper, WorkplanItemActionListener actionListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.workScheduleItemDao = helper.getDaoWithRuntimeException(WorkScheduleItem.class);
        // Single mode lets only one row stay swiped open; opening another closes the previous one.
        setMode(Attributes.Mode.Single);

        try {
            Dao<Profile, Integer> profileDao = helper.getDaoWithRuntimeException(Profile.class);

            // Takes the first row the query returns, with no ordering, as the user's profile.
            Profile profile = profileDao.queryForFirst(profileDao.queryBuilder().prepare());
            userDepartment = profile == null ? null : profile.getDepartment().getDepartmentCode();
        } catch (SQLException e) {
            Logger.error("Cannot get user profile", e);
        }

        this.actionListener = actionListener;

        reload();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.workplan_item, null);
        v.setTag(new WorkPlanItemViewHolder(context, v, actionListener));
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        WorkPlanItemViewHolder holder = (WorkPlanItemViewHolder) convertView.getTag();
        holder.setItemData(getItemOnPosition(position), userDepartment);
    }

    public void reload() {
        try {
            // Sorted ascending by the "date" column, so rows of one week sit next to each other
            // and the sticky headers group them.
            List<WorkScheduleItem> data = workScheduleItemDao.queryBuilder().orderBy("date", true).query();
            // The list is cleared only after the query succeeds, so a failed query leaves the old
            // rows and skips the refresh.
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A recycled header already carries its holder in the tag, so inflating and binding happen
        // only for new views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weekmonthyear_stickyheader, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        WorkScheduleItem item = getItemOnPosition(position);

        String week = getHeaderWeekName(item);

        holder.week.setText(week);
        // Month abbreviation and four-digit year in the default locale, taken from the item at
        // this position.
        DateFormat formatter = new SimpleDateFormat("MMM yyyy");
        holder.monthAndYear.setText(formatter.format(item.getDate()));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky list shows a new header wherever this id changes between neighbouring rows,
        // so the week number decides the grouping.
        return getItemOnPosition(position).getWeek();
    }

    private WorkScheduleItem getItemOnPosition(int i) {
        return (WorkScheduleItem) getItem(i);
    }

    private String getHeaderWeekName(WorkScheduleItem item) {
        // If R.string.week reads "Week", an item in week 12 gives "Week 12".
        return context.getString(R.string.week) + " " + item.getWeek();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItemOnPosition(i).getId();
    }

    public interface WorkplanItemActionListener {
        void onWorkplanApprove(WorkScheduleItem item);

        void onWorkplanDelete(WorkScheduleItem item);

        void onWorkplanShift(WorkScheduleItem item);
    }

    /**
     * Holds the two text views of a sticky header; ButterKnife fills the annotated fields from the
     * inflated view.
     */
    class HeaderViewHolder {
        @InjectView(R.id.week)
        TextView week;
        @InjectView(R.id.monthAndYear)
        TextView monthAndYear;

        public HeaderViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }
}

/*
 * Feeds a swipeable list that has sticky headers, where rows are registrations grouped under
 * headers by the ISO week of their start time. loadFromDatabase puts at most one TrackRegistration
 * first, followed by every Registration in descending start time. reload copies that result into
 * items, which getCount, getItem and getItemId read. Rows are inflated from registration_item_user
 * with a UsersRegistrationItemViewHolder that carries the action listener, and fillValues pushes
 * each item into its holder. Header views are reused when possible and show a week label plus the
 * month and year of the row's start time.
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
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.ui.registrations.RegistrationActionListener;
import com.galsarix.payday.ui.registrations.RegistrationItemViewHolder;
import com.galsarix.payday.ui.registrations.UsersRegistrationItemViewHolder;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RegistrationsAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter {


    /**
     * Backing list for getCount and getItem. It changes through reload, showExternalData and remove.
     */
    final List<Registration> items = new LinkedList<Registration>();
    private LayoutInflater inflater;
    protected Dao<Registration, Long> regDao;
    /**
     * Source of the single tracking entry placed at the top of the list.
     */
    private Dao<TrackRegistration, Long> trackRegDao;
    private Context context;
    /**
     * Handed to every row holder created in generateView.
     */
    private RegistrationActionListener actionListener;

    /**
     * Stored on the header view's tag so that recycled headers skip the view lookups.
     */
    class HeaderViewHolder {
        @InjectView(R.id.week)
        TextView week;
        @InjectView(R.id.monthAndYear)
        TextView monthAndYear;

        public HeaderViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public RegistrationsAdapter(Context context, DatabaseHelper helper, RegistrationActionListener actionListener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        regDao = helper.getDaoWithRuntimeException(Registration.class);
        trackRegDao = helper.getDaoWithRuntimeException(TrackRegistration.class);
        this.actionListener = actionListener;
        // Both DAOs must be set before this call because loadFromDatabase queries each of them.
        reload();
    }

    public void reload() {
        try {
            List<Registration> tempReg = loadFromDatabase();
            // items is cleared only after the query succeeds, so a SQLException keeps the old rows
            // and is only logged.
            items.clear();
            items.addAll(tempReg);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    protected List<Registration> loadFromDatabase() throws SQLException {
        List<Registration> RegistrationResult = new ArrayList<Registration>();

        List<TrackRegistration> trackRegQuery = trackRegDao.queryForAll();
        // When several tracking entries exist, the first is kept and the rest are dropped after
        // logging; with zero or one entry the list is used as it is.
        if (trackRegQuery.size() > 1) {
            Logger.error("There is more trackRegistration max 1 is expected, but there is " + trackRegQuery.size() + ". The first will be used." );
            TrackRegistration trackReg = trackRegQuery.get(0);
            trackRegQuery.clear();
            trackRegQuery.add(trackReg);
        }
        // Tracking entries go ahead of regular registrations; adding them to a Registration list
        // means TrackRegistration is a Registration subtype.
        RegistrationResult.addAll(trackRegQuery);

        QueryBuilder<Registration, Long> queryBuilder = regDao.queryBuilder();
        // false sorts descending, so the latest start time comes first.
        queryBuilder.orderBy("startTime", false);
        List<Registration> registrationsQuery = queryBuilder.query();

        // Example: one tracking entry plus registrations starting on Monday, Wednesday and Friday
        // of one week gives the order tracking, Friday, Wednesday, Monday.
        RegistrationResult.addAll(registrationsQuery);
        return RegistrationResult;
    }


    /**
     * Replaces the rows with a caller's list without reading the database; a later reload
     * overwrites it.
     */
    public void showExternalData(List<Registration> tempReg) {
        items.clear();
        items.addAll(tempReg);
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A header is inflated only when no view is offered for reuse, and the holder travels on
        // the view's tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.weekmonthyear_stickyheader, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Registration item = getItemOnPosition(position);
        holder.week.setText(getHeaderWeekName(item));

        // The pattern MMM yyyy gives the abbreviated month name and four-digit year in the default
        // locale.
        SimpleDateFormat monthAndYear = new SimpleDateFormat("MMM yyyy");
        holder.monthAndYear.setText(monthAndYear.format(item.getStartTime()));

        return convertView;
    }

    private String getHeaderWeekName(Registration item) {
        // For week 7 the label is the text of the week string resource, a space, then 7.
        return context.getString(R.string.week) + " " + getWeekOfRegistration(item);
    }

    private long getWeekOfRegistration(Registration item) {
        // getWeekOfWeekyear uses ISO weeks, which begin on Monday, so days near the turn of the
        // year can fall in week 52, 53 or 1 of a neighbouring year.
        LocalDate date = LocalDate.fromDateFields(item.getStartTime());
        return date.getWeekOfWeekyear();
    }

    @Override
    public long getHeaderId(int position) {
        Registration item = getItemOnPosition(position);
        long week = getWeekOfRegistration(item);
        return week;
    }

    private Registration getItemOnPosition(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Registration getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the registration's own id.
        return getItemOnPosition(position).getId();
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Builds a new row view and holder and stores the holder on the tag, where fillValues
        // reads it back.
        View v = LayoutInflater.from(context).inflate(R.layout.registration_item_user, null);
        UsersRegistrationItemViewHolder holder = new UsersRegistrationItemViewHolder(context, v, actionListener);
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // The cast relies on the tag that generateView set.
        RegistrationItemViewHolder holder = (RegistrationItemViewHolder)convertView.getTag();
        holder.setItemData(getItemOnPosition(position));
    }

    /**
     * Removes the first equal element from the in-memory list only; the database row is untouched,
     * so a later reload brings it back if it still exists.
     */
    public void remove(Registration item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe id within its layout.
        return R.id.swipe;
    }
}

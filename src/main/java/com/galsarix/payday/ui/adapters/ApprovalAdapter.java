/*
 * Serves a swipeable list of approval registrations with sticky headers, loaded through an ORMLite
 * DAO. reload queries the database, replaces the in-memory list and notifies the list.
 * generateView attaches a holder wired to the action listener, and fillValues hands it the item at
 * a position. Headers group rows by the ISO week of each registration's created date and show that
 * week plus month and year.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.util.Log;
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
import com.galsarix.payday.model.registrations.ApprovalRegistration;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.ui.registrations.RegistrationItemViewHolder;
import com.galsarix.payday.ui.registrations.approval.ApprovalRegistrationItemViewHolder;
import com.galsarix.payday.ui.registrations.approval.ApproveRegistrationActionListener;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ApprovalAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter {

    protected Context context;
    /**
     * Positions from the list view index into this list, so reload and remove both notify after
     * changing it.
     */
    protected final List<ApprovalRegistration> items = new LinkedList<>();
    protected Dao<ApprovalRegistration, Long> dao;
    protected LayoutInflater inflater;
    protected ApproveRegistrationActionListener actionListener;

    public ApprovalAdapter(Context context, DatabaseHelper helper, ApproveRegistrationActionListener actionListener) {
        this.context = context;
        this.dao = helper.getDaoWithRuntimeException(ApprovalRegistration.class);
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.registration_item_approval, null);
        // The holder goes into the tag so fillValues can fetch it again when the row is reused.
        view.setTag(new ApprovalRegistrationItemViewHolder(context, view, actionListener));

        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {

        RegistrationItemViewHolder holder = (RegistrationItemViewHolder) convertView.getTag();
        holder.setItemData(getItemOnPosition(position));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A header view is inflated only when none is offered for reuse; otherwise the holder
        // saved in its tag is used.
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weekmonthyear_stickyheader, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //header shows the week of year and the month of the registration
        Registration item = getItemOnPosition(position);
        String headerText = getHeaderWeekName(item);
        holder.week.setText(headerText);

        // Uses the short month name and four-digit year in the default locale.
        DateFormat f = new SimpleDateFormat("MMM yyyy");
        holder.monthAndYear.setText(f.format(item.getCreatedDate()));

        return convertView;
    }

    private String getHeaderWeekName(Registration item) {
        return context.getString(R.string.week) + " " + getWeekOfRegistration(item);
    }

    /**
     * Joda's week of weekyear is the ISO week, from 1 to 53. A registration from the first days of
     * January can therefore land in week 52 or 53 of the previous weekyear.
     */
    private long getWeekOfRegistration(Registration item) {
        return LocalDate.fromDateFields(item.getCreatedDate()).getWeekOfWeekyear();
    }

    /**
     * Neighbouring rows that return the same id share one sticky header, so registrations with the
     * same week number are grouped.
     */
    @Override
    public long getHeaderId(int position) {
        return getWeekOfRegistration(getItemOnPosition(position));
    }

    private ApprovalRegistration getItemOnPosition(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ApprovalRegistration getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemOnPosition(position).getId();
    }

    /**
     * If the query fails, the error is logged and the current items stay as they were, because
     * clearing happens only after a successful load.
     */
    public void reload(int irregularityMinutes) {
        try {
            List<ApprovalRegistration> loadedRegistrations = loadFromDatabase(irregularityMinutes);
            items.clear();
            items.addAll(loadedRegistrations);
            notifyDataSetChanged();

        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    private List<ApprovalRegistration> loadFromDatabase(int irregularityMinutes) throws SQLException {
        QueryBuilder<ApprovalRegistration, Long> qb = dao.queryBuilder();

        // A value of zero or less adds no WHERE clause, so every registration is listed.
        if(irregularityMinutes > 0) {
            // Turns each time into minutes past midnight and keeps rows whose start or end time
            // lies within irregularityMinutes of the matching worktime. For example, a start of
            // 08:10 against a worktime start of 08:00 gives 490 minus 480, which is 10, and passes
            // when irregularityMinutes is 15. A null startTime or endTime only disables its own
            // half of the OR.
            qb.where().raw("(startTime is not null AND abs((strftime(\"%H\", startTime)*60 + strftime(\"%M\",startTime)) - " +
                    "(strftime(\"%H\", worktimeStartTime)*60 + strftime(\"%M\", worktimeStartTime))) <= "+irregularityMinutes+") OR" +
                    " (endTime is not null AND abs((strftime(\"%H\", endTime)*60 + strftime(\"%M\",endTime)) - " +
                    "(strftime(\"%H\", worktimeEndTime)*60 + strftime(\"%M\", worktimeEndTime))) <= "+irregularityMinutes+")");
        }

       //newest registrations first
        qb.orderBy("createdDate", false);
        // Logs the built SQL under the PAYDAY tag.
        Log.d("PAYDAY", qb.prepareStatementString());
        return qb.query();
    }

    /**
     * Removes the entry from the in-memory list by equals; this method does not touch the
     * database.
     */
    public void remove(ApprovalRegistration item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * ButterKnife fills week and monthAndYear when the holder is constructed.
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
}

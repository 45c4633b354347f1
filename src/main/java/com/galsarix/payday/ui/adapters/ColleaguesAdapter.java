/*
 * Lists colleagues from the database sorted by first name, ignoring case. It keeps a map from
 * first letter to position and offers a Filter that runs the query again with a substring match.
 * Both reload and the filter replace the adapter's contents from a query, but only reload rebuilds
 * the letter map.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Colleague;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ColleaguesAdapter extends EmployeeAdapter {

    public ColleaguesAdapter(Context context, DatabaseHelper helper) throws SQLException {
        super(context, helper);
    }

    @Override
    public void reload()
    {
        List<Colleague> colleagues;
        try {
            // An empty constraint adds no WHERE clause, so every colleague is loaded.
            colleagues = getColleagueDao().query(prepareColleagueFilteringQuery(""));
            clear();
            this.addAll(colleagues);

        } catch (SQLException e) {
            Logger.error(e);
            // Returning early on failure leaves the previous letter map in place and skips the
            // change notification.
            return;
        }

        //prepare indexer for alpha section scroll
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < colleagues.size(); i++) {
            String firstName = colleagues.get(i).getFirstName();

            String ch = firstName
                    .substring(0, 1).toUpperCase();
            alphaIndexer.put(ch, i);
        }
        notifyDataSetChanged();
    }

    private Dao<Colleague, Long> getColleagueDao() throws SQLException {
        return helper.getDao(Colleague.class);
    }

    protected PreparedQuery<Colleague> prepareColleagueFilteringQuery(CharSequence constraint) throws SQLException {
        QueryBuilder<Colleague, Long> qb = getColleagueDao().queryBuilder().orderByRaw("firstName COLLATE NOCASE");
        // A null or empty constraint skips the WHERE clause and returns all colleagues.
        if (constraint != null && !constraint.toString().isEmpty()) {
            // Joins %constraint% matches with OR, so a row matches when any of the six columns
            // contains the text. SQLite's LIKE ignores case for ASCII letters.
            return qb.where().like("firstName", "%" + constraint + "%").or()
                    .like("userName", "%" + constraint + "%").or()
                    .like("middleName", "%" + constraint + "%").or()
                    .like("lastName", "%" + constraint + "%").or()
                    .like("departmentDescription", "%" + constraint + "%").or()
            .like("position", "%" + constraint + "%").prepare();
        }
        return qb.prepare();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Colleague> result;
                try {
                    PreparedQuery<Colleague> queryNames = prepareColleagueFilteringQuery(constraint);
                    result = getColleagueDao().query(queryNames);

                } catch (SQLException e) {
                    result = new LinkedList<Colleague>();
                    e.printStackTrace();
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results the list is emptied and marked invalid; otherwise the new rows
                // are added and the list is told to redraw.
                clear();
                if (results.count > 0) {
                    ColleaguesAdapter.this.addAll((Collection<? extends Colleague>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

}

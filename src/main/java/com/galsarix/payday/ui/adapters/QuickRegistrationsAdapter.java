/*
 * Lists partial registrations with the latest start time first, using
 * QuickRegistrationItemViewHolder rows built from registration_item_layout. The constructor gets
 * both DAOs from the DatabaseHelper and then calls reload. reload queries through loadFromDatabase
 * and replaces the adapter contents, while showExternalData replaces them with a caller's list
 * instead. Row rendering is delegated entirely to the holder's setItemData.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.ui.registrations.quickregistration.QuickRegistrationItemViewHolder;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.List;

public class QuickRegistrationsAdapter extends AbstractAdapter<Registration> {

    protected Dao<Registration, Long> regDao;
    private Dao<TrackRegistration, Long> trackRegDao;
    private Context context;

    public QuickRegistrationsAdapter(Context context, DatabaseHelper helper) {
        super(context, R.layout.registration_item_layout);
        this.context = context;
        regDao = helper.getDaoWithRuntimeException(Registration.class);
        trackRegDao = helper.getDaoWithRuntimeException(TrackRegistration.class);
        // Called last, so regDao is already set when loadFromDatabase runs.
        reload();
    }

    protected List<Registration> loadFromDatabase() throws SQLException {
        // orderBy with false sorts startTime descending, and the where clause keeps only rows
        // whose isPartial column is true.
        QueryBuilder<Registration, Long> queryBuilder = regDao.queryBuilder().orderBy("startTime", false);
        Where<Registration, Long> where = queryBuilder.where();
        where.eq("isPartial", true);
        PreparedQuery<Registration> query = queryBuilder.prepare();
        List<Registration> registrationsQuery = regDao.query(query);
        return registrationsQuery;
    }

    public void reload() {
        try {
            List<Registration> tempReg = loadFromDatabase();
            // clear runs after the query, so on SQLException the old rows remain and the error is
            // only logged.
            clear();
            addAll(tempReg);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, Registration registration) {
        // The cast holds because initializeView creates a QuickRegistrationItemViewHolder for
        // every row view.
        fillValues((QuickRegistrationItemViewHolder) holder, registration);
    }

    protected void fillValues(QuickRegistrationItemViewHolder holder, Registration registration) {
        holder.setItemData(registration);
    }


    @Override
    protected AbstractAdapter.ViewHolder initializeView(View view) {
        return new QuickRegistrationItemViewHolder(getContext(), view);
    }

    /**
     * Shows the given list without reading the database; a later reload replaces it with the
     * partial registrations query again.
     */
    public void showExternalData(List<Registration> tempReg) {
        clear();
        addAll(tempReg);
        notifyDataSetChanged();
    }
}

/*
 * Shows every registration type as a spinner item whose text is the type's toString, ordered by
 * registrationTypeCode without regard to case. The constructor gets the DAO from the
 * DatabaseHelper and calls reload. reload fetches through loadFromDatabase and replaces the
 * contents. QuickRegistrationTypeAdapter overrides that method to add a filter while keeping the
 * rest.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.List;

public class RegistrationTypeAdapter extends AbstractAdapter<RegistrationType> {

    /**
     * Protected so that subclasses can build their own queries on it in loadFromDatabase.
     */
    protected Dao<RegistrationType, Long> dao;

    public RegistrationTypeAdapter(Context context, DatabaseHelper helper) {
        super(context, R.layout.simple_spinner_item);
        dao = helper.getDaoWithRuntimeException(RegistrationType.class);
        // dao must be assigned before this call, because reload reaches loadFromDatabase, which a
        // subclass may have overridden, during construction.
        reload();
    }

    public void reload() {
        // If the query throws, the earlier items stay in place and the SQLException is logged.
        try {
            List<RegistrationType> registrationTypes = loadFromDatabase();
            clear();
            addAll(registrationTypes);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    protected List<RegistrationType> loadFromDatabase() throws SQLException {
        QueryBuilder<RegistrationType,Long> queryBuilder = dao.queryBuilder().orderByRaw("registrationTypeCode COLLATE NOCASE");
        PreparedQuery<RegistrationType> preparedQuery = queryBuilder.prepare();
        List<RegistrationType> types = dao.query(preparedQuery);
        return types;
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, RegistrationType item) {
        fillValues((ViewHolder) holder, item);
    }

    protected void fillValues(ViewHolder holder, RegistrationType item) {
        // The visible label is whatever toString returns for the type.
        holder.text1.setText(item.toString());
    }

    @Override
    protected RegistrationTypeAdapter.ViewHolder initializeView(View view) {
        return new RegistrationTypeAdapter.ViewHolder(view);
    }


    static protected class ViewHolder extends AbstractAdapter.ViewHolder {
        @InjectView(android.R.id.text1)
        TextView text1;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}

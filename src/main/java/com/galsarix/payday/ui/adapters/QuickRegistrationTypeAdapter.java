/*
 * Narrows the registration type list to types flagged for quick registration, sorted by
 * registrationTypeCode without regard to case; loading, the reload in the base constructor and row
 * display all come from RegistrationTypeAdapter.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.RegistrationType;

import java.sql.SQLException;
import java.util.List;

public class QuickRegistrationTypeAdapter extends RegistrationTypeAdapter {
    public QuickRegistrationTypeAdapter(Context context, DatabaseHelper helper) {
        super(context, helper);
    }

    @Override
    protected List<RegistrationType> loadFromDatabase() throws SQLException {
        // COLLATE NOCASE goes to the database as raw SQL, so codes abc and ABD sort as abc, ABD
        // rather than by byte value, which would put ABD first.
        QueryBuilder<RegistrationType,Long> queryBuilder = dao.queryBuilder().orderByRaw("registrationTypeCode COLLATE NOCASE");
        Where<RegistrationType, Long> where = queryBuilder.where();
        where.eq("showInQuickRegistration", true);
        PreparedQuery<RegistrationType> preparedQuery = queryBuilder.prepare();
        List<RegistrationType> types = dao.query(preparedQuery);
        return types;
    }
}

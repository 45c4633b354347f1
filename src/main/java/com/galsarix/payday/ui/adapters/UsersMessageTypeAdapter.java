/*
 * Limits the message type list to types marked visible for the user, sorted by name without regard
 * to case; because the base constructor calls reload, this override already supplies the first
 * load.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.model.messages.MessageType;

import java.sql.SQLException;
import java.util.List;

public class UsersMessageTypeAdapter extends MessageTypeAdapter {

    public UsersMessageTypeAdapter(Context context, Dao<MessageType, Long> dao) {
        super(context, dao);
    }

    @Override
    protected List<MessageType> loadFromDatabase() throws SQLException {
        QueryBuilder<MessageType,Long> queryBuilder = dao.queryBuilder().orderByRaw("name COLLATE NOCASE");
        // Rows whose isVisibleForUser column is not true are left out.
        queryBuilder.where().eq("isVisibleForUser", true);
        PreparedQuery<MessageType> preparedQuery = queryBuilder.prepare();
        List<MessageType> types = dao.query(preparedQuery);
        return types;
    }
}

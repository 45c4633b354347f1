/*
 * Backs a spinner-style list of message types from the database, showing each type's trimmed name.
 * The constructor stores the DAO and calls reload at once. reload fetches rows through
 * loadFromDatabase, swaps the adapter contents and notifies the view. Subclasses narrow or reorder
 * the query by overriding loadFromDatabase.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.messages.MessageType;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.List;

public class MessageTypeAdapter extends AbstractAdapter<MessageType> {

    Dao<MessageType, Long> dao;

    public MessageTypeAdapter(Context context, Dao<MessageType, Long> dao) {
        super(context, R.layout.simple_spinner_item);
        this.dao = dao;
        // Runs during construction, so a subclass override of loadFromDatabase executes before
        // that subclass's own constructor body; it can rely only on dao, which is already set.
        reload();
    }

    public void reload() {
        // If the query throws, nothing is cleared: the previous items remain and the SQLException
        // is logged.
        try {
            List<MessageType> messageTypes = loadFromDatabase();
            clear();
            addAll(messageTypes);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    /**
     * The default query returns every row in the order the DAO yields them.
     */
    protected List<MessageType> loadFromDatabase() throws SQLException {
        return dao.queryForAll();
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, MessageType item) {
        fillValues((ViewHolder)holder,item);
    }

    protected void fillValues(ViewHolder holder, MessageType item) {
        // Leading and trailing whitespace is removed from the name before it is shown.
        holder.text1.setText(item.getName().trim());
    }

    @Override
    protected MessageTypeAdapter.ViewHolder initializeView(View view) {
        return new MessageTypeAdapter.ViewHolder(view);
    }


    static protected class ViewHolder extends AbstractAdapter.ViewHolder {
        @InjectView(android.R.id.text1)
        TextView text1;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }


}

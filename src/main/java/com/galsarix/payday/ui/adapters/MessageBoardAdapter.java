/*
 * Lists message board items, showing each item's header and a shortened form of its body. reload
 * reads every row through the DAO, replaces the adapter contents and tells the view to redraw. The
 * base class gets a ViewHolder for each row from initializeView and passes rows to fillValues.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.galsarix.payday.ui.helpers.TextShorter;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.List;

public class MessageBoardAdapter extends AbstractAdapter<MessageBoardItem> {

    /**
     * Set once in the constructor and read only by reload; unlike the other adapters here, the
     * constructor does not load anything, so the list stays empty until reload is called.
     */
    Dao<MessageBoardItem, Long> messageBoardDao;

    public MessageBoardAdapter(Context context, Dao<MessageBoardItem, Long> messageBoardDao) {
        super(context, R.layout.messageboard_item);
        this.messageBoardDao = messageBoardDao;
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, MessageBoardItem item) {
        // The cast relies on the holder having been created by initializeView below.
        fillValues((ViewHolder) holder,item);
    }

    protected void fillValues(ViewHolder holder, MessageBoardItem item) {
        // The body goes through TextShorter with the limit argument 20 before display, while the
        // header is shown unchanged.
        String s = TextShorter.stripOfHtmlAndGetOnlyFewWords(item.getBody(),20);
        holder.body.setText(s);
        holder.header.setText(item.getHeader());
    }

    public void reload() {
        // clear runs only after the query succeeds, so on SQLException the current items stay and
        // the error is only logged.
        try {
            List<MessageBoardItem> items = messageBoardDao.queryForAll();
            clear();
            addAll(items);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    @Override
    protected MessageBoardAdapter.ViewHolder initializeView(View view) {
        return new MessageBoardAdapter.ViewHolder(view);
    }



    static protected class ViewHolder extends AbstractAdapter.ViewHolder {
        @InjectView(R.id.title)
        TextView header;
        @InjectView(R.id.body)
        TextView body;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}

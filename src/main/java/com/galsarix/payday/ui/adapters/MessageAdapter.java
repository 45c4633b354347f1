/*
 * Shows stored messages from an ORMLite DAO, unread ones first and newest first within each group.
 * Binding fills a row's sender name and initial, a shortened body, a relative sent time, the
 * message type and an attachment icon, then colours texts and icons: read or unread state sets the
 * colours first, and messages needing approval are recoloured after that to show whether they were
 * approved. reload can be called again to pick up table changes.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.ui.helpers.TextShorter;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class MessageAdapter extends AbstractAdapter<Message> {

    Dao<Message, Long> messagesDao;


    protected static class ViewHolder extends AbstractAdapter.ViewHolder {

        @InjectView(R.id.arrow)
        ImageView arrow;

        @InjectView(R.id.sender)
        TextView sender;

        @InjectView(R.id.message_type)
        TextView messageType;

        @InjectView(R.id.body)
        TextView body;

        @InjectView(R.id.sent_date)
        TextView sentDate;

        @InjectView(R.id.attachment_icon)
        ImageView attachmentIcon;

        @InjectView(R.id.sender_first_letter)
        TextView senderFirstLetter;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    public MessageAdapter(Context context, Dao<Message, Long> messageDao) {
        super(context, R.layout.message_item);
        this.messagesDao = messageDao;
        reload();
    }

    public void reload() {
        List<Message> messages;
        try {
            // Both orderings are descending, so rows with isUnread true come before read ones and,
            // within each group, later sent dates come first.
            messages = messagesDao.queryBuilder().orderBy("isUnread", false).orderBy("sentDate", false).query();
            clear();
            addAll(messages);
            notifyDataSetChanged();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    protected void fillValues(MessageAdapter.ViewHolder holder, Message message) {
        // Payday messages and messages without a sender both show the name Payday.
        if (message.isPaydayMessage()) {
            holder.sender.setText("Payday");
        } else if (message.getSender() != null) {
            holder.sender.setText(message.getSender().getFullName());
        } else {
            holder.sender.setText("Payday");
        }

        String strippedBody = TextShorter.stripOfHtmlAndGetOnlyFewWords(message.getBody(), 20);
        holder.body.setText(strippedBody);

        // Copies the sent time into a new Date for PrettyTime, which prints it relative to now,
        // e.g. 3 hours ago; sentDate must not be null.
        Date date = new Date(message.getSentDate().getTime());
        PrettyTime prettyTime = new PrettyTime();
        String sentDateString = prettyTime.format(date);
        holder.sentDate.setText(sentDateString);

        // The initial follows the sender object alone: a null sender gives P, otherwise the
        // upper-cased first character of the sender's full name.
        final String senderFirstLetter = message.getSender() != null ? message.getSender().getFullName().substring(0, 1).toUpperCase() : "P";
        holder.senderFirstLetter.setText(senderFirstLetter);

        // A null type clears the text from any earlier binding of this recycled view.
        if (message.getMessageType() != null) {
            holder.messageType.setText(message.getMessageType().getName());
        } else {
            holder.messageType.setText("");
        }

        if (message.getCountMessageDocuments() > 0) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // they have attachments.
            holder.attachmentIcon.setVisibility(View.INVISIBLE);
        }

        if (message.isUnread()) {
            markRowAsUnread(holder);
        } else {
            markRowAsRead(holder);
        }

        // Runs after the read or unread colours so approval colours replace them; messages not
        // needing approval keep the read or unread colours.
        if (message.isRequireEmployeeApproval()) {
            boolean messageNotApproved = !message.isEmployeeApproved();
            if (messageNotApproved) {
                markAsToBeApproved(holder);
            } else {
                markAsApproved(holder);
            }
        }
    }

    private void markAsApproved(MessageAdapter.ViewHolder holder) {
        changeTextsColour(holder, R.color.payday_bright_green, R.color.payday_bright_green);
    }

    private void markAsToBeApproved(MessageAdapter.ViewHolder holder) {
        changeTextsColour(holder, R.color.payday_orange, R.color.payday_light_orange);
    }

    private void markRowAsUnread(MessageAdapter.ViewHolder holder) {
        changeTextsColour(holder, R.color.primary, R.color.payday_light_green_for_text);
    }

    private void markRowAsRead(MessageAdapter.ViewHolder holder) {
        changeTextsColour(holder, R.color.payday_light_green_for_text, R.color.payday_light_green_for_text);
    }

    private void changeTextsColour(MessageAdapter.ViewHolder holder, int primaryColor, int secondaryColor) {
        // Resolves both colour resources to ARGB values: the primary one tints sender, body,
        // initial and sent date with its icon, the secondary one the message type with its icon
        // and the arrow.
        final int textColour = getContext().getResources().getColor(primaryColor);

        final int documentsAndTypeColour = getContext().getResources().getColor(secondaryColor);

        holder.sender.setTextColor(textColour);
        holder.body.setTextColor(textColour);
        holder.senderFirstLetter.setTextColor(textColour);

        holder.sentDate.setTextColor(textColour);
        // Index 0 of getCompoundDrawables is the left drawable, so the sent-date and message-type
        // views need one set in the layout; Drawable.setTint needs API level 21.
        Drawable watchIcon = holder.sentDate.getCompoundDrawables()[0];
        watchIcon.setTint(textColour);

        holder.messageType.setTextColor(documentsAndTypeColour);
        Drawable pinIcon = holder.messageType.getCompoundDrawables()[0];
        pinIcon.setTint(documentsAndTypeColour);

        holder.arrow.setColorFilter(documentsAndTypeColour);
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, Message data) {
        fillValues((MessageAdapter.ViewHolder) holder, data);
    }

    @Override
    protected MessageAdapter.ViewHolder initializeView(View convertView) {
        return new ViewHolder(convertView);
    }
}

/*
 * Stores replies to a Message from server reply DTOs. storeMessageReplyFromDto looks up a reply by
 * its server id. Only when the reply is absent does it build one with fillEntityValues, resolve
 * the sender employee, link the reply to the given message and save it. Database errors are logged
 * and rethrown as PayDayException with R.string.error_sql.
 */
package com.galsarix.payday.model.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.messages.MessageReplyResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import java.sql.SQLException;
import java.util.Date;

public class MessageReply {
    /**
     * Taken from the DTO rather than generated, so a lookup by server id finds the same row.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    private long id;
    @DatabaseField
    private boolean onlyForPayDay;
    @DatabaseField
    private boolean isPayDayReply;
    @DatabaseField
    private String body;
    @DatabaseField
    private boolean approved;
    @DatabaseField
    private Date sentDate;
    @DatabaseField
    private Date approvedDate;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Employee sender;

    /**
     * Not auto-refreshed, so a loaded reply holds only the message id.
     */
    @DatabaseField(foreign = true)
    private Message message;


    public static MessageReply storeMessageReplyFromDto(Message message,
                                                        MessageReplyResponse messageReplyDto,
                                                        DatabaseHelper helper) throws PayDayException {
        Dao<MessageReply, Long> messageReplyDao = helper.getDaoWithRuntimeException(MessageReply.class);
        MessageReply messageReply;
        try {
            // The lookup and the store catch SQLException separately, so the logged text names the
            // step that failed.
            messageReply = messageReplyDao.queryForId(messageReplyDto.id);
        } catch (SQLException e) {
            String error = "Cannot load messageReply by id " + messageReplyDto.id;
            Logger.error(error, e);
            throw new PayDayException(error, R.string.error_sql, e);
        }
        // A stored reply is returned untouched: its body, dates and message link are not updated,
        // and the message argument is ignored. Example: two calls with reply id 12 for different
        // messages keep the first message link.
        if (messageReply == null) {
            messageReply = fillEntityValues(messageReplyDto);
            // Employee.findOrCreateFromDto may write an employee row before the reply itself is
            // stored.
            messageReply.sender = Employee.findOrCreateFromDto(messageReplyDto.sender, helper);
            messageReply.message = message;
            try {
                messageReplyDao.createOrUpdate(messageReply);
            } catch (SQLException e) {
                String error = "Message reply was not stored to db. " + messageReply;
                Logger.error(error, e);
                throw new PayDayException(error, R.string.error_sql, e);
            }
        }
        return messageReply;
    }

    /**
     * Copies only the scalar columns; the caller sets sender and message. Both dates go through
     * PaydayApiDateFormater.parsePaydayDate.
     */
    private static MessageReply fillEntityValues(MessageReplyResponse messageReplyDto) {
        MessageReply ret = new MessageReply();
        ret.approved = messageReplyDto.approved;
        ret.approvedDate = PaydayApiDateFormater.parsePaydayDate(messageReplyDto.approvedDate);
        ret.body = messageReplyDto.body;
        ret.id = messageReplyDto.id;
        ret.sentDate = PaydayApiDateFormater.parsePaydayDate(messageReplyDto.sentDate);
        ret.isPayDayReply = messageReplyDto.isPayDayReply;
        ret.onlyForPayDay = messageReplyDto.onlyForPayDay;
        return ret;
    }


    public long getId() {
        return id;
    }

    public Employee getSender() {
        return sender;
    }

    public boolean isOnlyForPayDay() {
        return onlyForPayDay;
    }

    public boolean isPayDayReply() {
        return isPayDayReply;
    }

    public String getBody() {
        return body;
    }

    public boolean isApproved() {
        return approved;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }
}

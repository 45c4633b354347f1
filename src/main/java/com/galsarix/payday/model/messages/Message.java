/*
 * Keeps server message DTOs as local ORMLite rows, together with their receiver links and replies.
 * findOrStoreFromDto returns a row already stored under the DTO id and only falls back to
 * storeOrUpdateFromDto for an unknown id. storeOrUpdateFromDto builds the entity with
 * fillEntityDataFromDto, writes it, replaces its receiver rows and adds replies whose id is not
 * yet stored. All DAOs come from the given DatabaseHelper, and SQL failures are logged and
 * rethrown as PayDayException carrying R.string.error_sql.
 */
package com.galsarix.payday.model.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.api.dto.messages.MessageRecieverResponse;
import com.galsarix.payday.api.dto.messages.MessageReplyResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

public class Message implements Serializable {
    /**
     * Filled from the server id rather than generated. allowGeneratedIdInsert lets createOrUpdate
     * keep that value, so queryForId with a DTO id finds the same row later.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    private long id;
    @DatabaseField
    private boolean isUnread;
    @DatabaseField
    private boolean isNewMessage;
    @DatabaseField
    private boolean approved;
    @DatabaseField
    private boolean closed;
    @DatabaseField
    private String title;
    @DatabaseField
    private String body;
    @ForeignCollectionField
    private ForeignCollection<MessageReciever> recievers;
    /**
     * This flag and the two visibility flags below are copied from the message type DTO when the
     * message is stored, not read from the MessageType row.
     */
    @DatabaseField
    private boolean isSystemMessageType;
    @DatabaseField
    private boolean isVisibleForUser;
    @DatabaseField
    private boolean isVisibleForDepartmentLeader;
    @DatabaseField
    private boolean hideFromEmployeeInbox;
    @DatabaseField
    private boolean isPaydayMessage;
    @DatabaseField
    private int countMessageDocuments;
    @DatabaseField
    private boolean deleted;
    @DatabaseField
    private Date sentDate;
    /**
     * Stays null when the DTO has no sender. Auto-refresh loads the employee's columns one level
     * deep when a message is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Employee sender;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private MessageType messageType;
    /**
     * Reply rows point back at this message and are written by
     * MessageReply.storeMessageReplyFromDto, not through this collection.
     */
    @ForeignCollectionField
    private ForeignCollection<MessageReply> replies;

    @DatabaseField
    private boolean requireEmployeeApproval;

    @DatabaseField
    private boolean employeeApproved;

    /**
     * A stored row wins over the DTO, so newer DTO values are ignored. Example: if id 7 is already
     * stored with an old title, a DTO for id 7 with a new title returns the old row unchanged.
     */
    public static Message findOrStoreFromDto(MessageItemResponse messageDto, DatabaseHelper helper) throws PayDayException {
        try {
            Dao<Message, Long> messageDao = helper.getDao(Message.class);
            Message message = messageDao.queryForId(messageDto.id);
            if (message == null) {
                message = storeOrUpdateFromDto(messageDto, helper);
            }
            return message;
        } catch (SQLException e) {
            Logger.error("Cannot load message from db.", e);
            throw new PayDayException("Cannot load message from db.", R.string.error_sql, e);
        }
    }

    /**
     * Always overwrites the message columns from the DTO and rebuilds the receiver rows. Replies
     * are only added; a reply id that is already stored keeps its first stored values.
     */
    public static Message storeOrUpdateFromDto(MessageItemResponse messageDto, DatabaseHelper helper) throws PayDayException {
        try {
            Dao<Message, Long> messageDao = helper.getDao(Message.class);
            Message message = fillEntityDataFromDto(messageDto, helper);
            // The message row must exist before the receiver and reply rows are written, because
            // those rows reference its id.
            messageDao.createOrUpdate(message);

            // The collection is bound to the stored row first, so clear removes the receiver rows
            // of an earlier store.
            messageDao.assignEmptyForeignCollection(message, "recievers");
            message.recievers.clear();
            message.recievers = messageDao.getEmptyForeignCollection("recievers");
            // Each receiver creates a new relation row; a null receiver list throws a
            // NullPointerException.
            for (MessageRecieverResponse recieverDto : messageDto.recievers) {
                MessageReciever.createRecieverRelationAndStore(message,
                        Employee.findOrCreateFromDto(recieverDto.employee, helper), recieverDto.originalReciever, helper);
            }

            // Stored reply rows are not deleted here. Only the in-memory field is replaced with an
            // empty collection.
            if (message.replies != null) message.replies.clear();
            message.replies = messageDao.getEmptyForeignCollection("replies");
            // As with receivers, a null reply list throws a NullPointerException.
            for (MessageReplyResponse replyDto : messageDto.messageReplies) {
                MessageReply.storeMessageReplyFromDto(message, replyDto, helper);
            }
            return message;
        } catch (SQLException e) {
            Logger.error("Cannot store message from server response.", e);
            throw new PayDayException("Cannot store message from server response", R.string.error_sql, e);
        }
    }

    /**
     * Builds an unsaved entity. messageDto.messageType must be non-null because its flags are read
     * directly. Resolving the sender and type may write Employee and MessageType rows before the
     * message itself is stored.
     */
    private static Message fillEntityDataFromDto(MessageItemResponse messageDto, DatabaseHelper helper) throws PayDayException {
        Message retValue = new Message();
        retValue.id = messageDto.id;
        retValue.isUnread = messageDto.isUnread;
        retValue.isNewMessage = messageDto.isNewMessage;
        retValue.title = messageDto.title;
        if (messageDto.sender != null) {
            retValue.sender = Employee.findOrCreateFromDto(messageDto.sender, helper);
        }
        retValue.isVisibleForUser = messageDto.messageType.isVisibleForUser;
        retValue.isVisibleForDepartmentLeader = messageDto.messageType.isVisibleForDepartmentLeader;
        retValue.isSystemMessageType = messageDto.messageType.isSystemMessageType;
        retValue.hideFromEmployeeInbox = messageDto.hideFromEmployeeInbox;
        retValue.isPaydayMessage = messageDto.isPayDayMessage;
        retValue.countMessageDocuments = messageDto.countMessageDocuments;
        retValue.body = messageDto.body;
        // The server date string is turned into a Date by PaydayApiDateFormater.
        retValue.sentDate = PaydayApiDateFormater.parsePaydayDate(messageDto.sentDate);
        retValue.deleted = messageDto.deleted;
        retValue.closed = messageDto.closed;
        retValue.approved = messageDto.approved;
        // A type already stored under this id is reused as is, even if the DTO's type fields
        // differ.
        retValue.messageType = MessageType.findOrCreateFromDto(messageDto.messageType, helper);
        retValue.requireEmployeeApproval = messageDto.requireEmployeeApproval;
        retValue.employeeApproved = messageDto.employeeApproved;
        return retValue;
    }


    public long getId() {
        return id;
    }

    public boolean isUnread() {
        return isUnread;
    }

    /**
     * Changes only the in-memory value; the row stays unchanged until it is written through a DAO.
     */
    public void setUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    public boolean isNewMessage() {
        return isNewMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Employee getSender() {
        return sender;
    }

    public ForeignCollection<MessageReciever> getRecievers() {
        return recievers;
    }

    public boolean isVisibleForUser() {
        return isVisibleForUser;
    }

    public boolean isVisibleForDepartmentLeader() {
        return isVisibleForDepartmentLeader;
    }

    public boolean isSystemMessageType() {
        return isSystemMessageType;
    }

    public boolean isHideFromEmployeeInbox() {
        return hideFromEmployeeInbox;
    }

    public int getCountMessageDocuments() {
        return countMessageDocuments;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isApproved() {
        return approved;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public ForeignCollection<MessageReply> getReplies() {
        return replies;
    }

    public boolean isPaydayMessage() {
        return isPaydayMessage;
    }

    public boolean isRequireEmployeeApproval() {
        return requireEmployeeApproval;
    }

    public boolean isEmployeeApproved() {
        return employeeApproved;
    }
}

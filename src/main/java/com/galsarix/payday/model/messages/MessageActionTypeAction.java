/*
 * Join row linking one MessageActionType to one MessageType, written once per action in a type DTO
 * by MessageType.storeOrUpdateFromDto. Each call adds a new row with a generated id, and no
 * duplicate check is made here.
 */
package com.galsarix.payday.model.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.model.DatabaseHelper;

import java.io.Serializable;
import java.sql.SQLException;

public class MessageActionTypeAction implements Serializable {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    long id;

    /**
     * Neither foreign field is auto-refreshed, so a loaded row holds only the referenced ids until
     * they are refreshed.
     */
    @DatabaseField(foreign = true)
    MessageActionType messageActionType;
    @DatabaseField(foreign = true)
    MessageType messageType;

    /**
     * No-argument constructor that ORMLite uses to build objects from query results.
     */
    MessageActionTypeAction() {
    }

    public MessageActionTypeAction(MessageActionType messageActionType, MessageType messageType) {
        this.messageActionType = messageActionType;
        this.messageType = messageType;
    }

    public static MessageActionTypeAction createActionRelationAndStore(MessageActionType messageActionType,
                                                                       MessageType messageType,
                                                                       DatabaseHelper helper) throws SQLException {
        Dao<MessageActionTypeAction, Long> messageActionTypeActionDao = helper.getDaoWithRuntimeException(MessageActionTypeAction.class);
        MessageActionTypeAction retValue = new MessageActionTypeAction(messageActionType, messageType);
        messageActionTypeActionDao.create(retValue);
        return retValue;
    }
}

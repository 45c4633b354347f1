/*
 * Keeps server message types and the actions each type offers. findOrCreateFromDto returns a type
 * stored under the server id and otherwise calls storeOrUpdateFromDto. That method overwrites the
 * type columns, deletes the earlier MessageActionTypeAction link rows and writes one new link per
 * action DTO, storing unknown action types through MessageActionType.storeFromDto.
 * Message.fillEntityDataFromDto calls findOrCreateFromDto for each message it builds. SQL failures
 * are logged and rethrown as PayDayException with R.string.error_sql.
 */
package com.galsarix.payday.model.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.messages.MessageActionTypeResponse;
import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.io.Serializable;
import java.sql.SQLException;

public class MessageType implements Serializable {
    /**
     * Filled from the server id, so lookups by a DTO id hit the same row.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean isVisibleForUser;
    @DatabaseField
    private boolean isVisibleForDepartmentLeader;
    @DatabaseField
    private boolean isSystemMessageType;
    /**
     * Holds link rows rather than action types; each MessageActionTypeAction points at one
     * MessageActionType.
     */
    @ForeignCollectionField
    private ForeignCollection<MessageActionTypeAction> messageActionTypes;

    /**
     * The stored type wins over the DTO. Example: a type stored earlier keeps its name and action
     * links even if a later DTO renames it or changes its actions.
     */
    public static MessageType findOrCreateFromDto(MessageTypeResponse messageTypeResponse, DatabaseHelper helper)
            throws PayDayException {
        Dao<MessageType, Long> messageTypeDao = helper.getDaoWithRuntimeException(MessageType.class);
        MessageType messageType = null;
        try {
            messageType = messageTypeDao.queryForId(messageTypeResponse.id);
        } catch (SQLException e) {
            Logger.error("Cannot load MessageType from db by id " + messageTypeResponse.id, e);
            throw new PayDayException("Cannot load MessageType from db by id ", R.string.error_sql, e);
        }
        if (messageType == null) {
            messageType = storeOrUpdateFromDto(messageTypeResponse, helper);
        }
        return messageType;
    }

    /**
     * Creates or overwrites the type row, then replaces its action links.
     */
    public static MessageType storeOrUpdateFromDto(MessageTypeResponse messageTypeResponse, DatabaseHelper helper)
            throws PayDayException {
        try {
            Dao<MessageType, Long> messageTypeDao = helper.getDao(MessageType.class);
            MessageType retValue = createEntityFromDto(messageTypeResponse);
            // The type row is written before its links, because each link row references this
            // type's id.
            messageTypeDao.createOrUpdate(retValue);

            // Link rows of an earlier store are removed before the collection is reset.
            messageTypeDao.assignEmptyForeignCollection(retValue, "messageActionTypes");
            retValue.messageActionTypes.clear();
            retValue.messageActionTypes = messageTypeDao.getEmptyForeignCollection("messageActionTypes");
            // A null action list leaves the type with no links, since the earlier links were
            // already cleared.
            if (messageTypeResponse.messageActionTypes != null) {
                for (MessageActionTypeResponse actionDto : messageTypeResponse.messageActionTypes) {
                    // A known action type is returned unchanged, but a new link row is created on
                    // every pass.
                    MessageActionType messageActionType = MessageActionType.storeFromDto(actionDto, helper);
                    MessageActionTypeAction.createActionRelationAndStore(messageActionType, retValue, helper);
                }
            }
            return retValue;
        } catch (SQLException e) {
            Logger.error("Message type was not stored to local db.", e);
            throw new PayDayException("Message type was not stored to local db.", R.string.error_sql, e);
        }
    }

    /**
     * Leaves messageActionTypes unset; storeOrUpdateFromDto assigns it after the row is written.
     */
    private static MessageType createEntityFromDto(MessageTypeResponse messageTypeResponse) {
        MessageType retVal = new MessageType();
        retVal.id = messageTypeResponse.id;
        retVal.name = messageTypeResponse.name;
        retVal.isVisibleForUser = messageTypeResponse.isVisibleForUser;
        retVal.isVisibleForDepartmentLeader = messageTypeResponse.isVisibleForDepartmentLeader;
        retVal.isSystemMessageType = messageTypeResponse.isSystemMessageType;
        return retVal;
    }


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ForeignCollection<MessageActionTypeAction> getMessageActionTypes() {
        return messageActionTypes;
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

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Stores the named action types that message types offer, keyed by server id. storeFromDto inserts
 * a row only for an unknown id and otherwise returns the stored row.
 */
package com.galsarix.payday.model.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.api.dto.messages.MessageActionTypeResponse;
import com.galsarix.payday.model.DatabaseHelper;

import java.sql.SQLException;

public class MessageActionType {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    public long id;
    @DatabaseField
    public String name;

    public static MessageActionType storeFromDto(MessageActionTypeResponse messageActionTypeResponse, DatabaseHelper helper) throws SQLException {
        Dao<MessageActionType, Long> messageActionTypeDao = helper.getDaoWithRuntimeException(MessageActionType.class);
        MessageActionType retValue = messageActionTypeDao.queryForId(messageActionTypeResponse.id);
        // An existing row keeps its stored name even when the DTO carries a different one.
        if(retValue == null) {
            retValue = new MessageActionType();
            retValue.id = messageActionTypeResponse.id;
            retValue.name = messageActionTypeResponse.name;
            messageActionTypeDao.createOrUpdate(retValue);
        }
        return retValue;
    }
}

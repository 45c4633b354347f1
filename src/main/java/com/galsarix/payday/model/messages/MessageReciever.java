/*
 * Join row recording that a Message was sent to an Employee, and whether that employee was an
 * original receiver. Message.storeOrUpdateFromDto clears a message's receiver rows and then calls
 * createRecieverRelationAndStore once per receiver DTO.
 */
package com.galsarix.payday.model.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Employee;

import java.io.Serializable;
import java.sql.SQLException;

public class MessageReciever implements Serializable {
    /**
     * The boxed Long stays null until create assigns the generated key.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    Long id;
    @DatabaseField(foreign = true)
    private Message message;
    /**
     * The employee is auto-refreshed up to three levels deep, while the message reference carries
     * only its id when read.
     */
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private Employee employee;
    @DatabaseField
    private boolean isOriginalReciever;

    /**
     * No-argument constructor that ORMLite needs to build rows from query results.
     */
    MessageReciever() {
    }

    public MessageReciever(Message message, Employee employee, boolean isOriginalReciever) {
        this.message = message;
        this.employee = employee;
        this.isOriginalReciever = isOriginalReciever;
    }


    public static MessageReciever createRecieverRelationAndStore(Message message,
                                                                 Employee employee,
                                                                 boolean isOriginalReciever,
                                                                 DatabaseHelper helper) throws SQLException {
        Dao<MessageReciever, Long> messageRecieverDao = helper.getDaoWithRuntimeException(MessageReciever.class);
        MessageReciever retValue = new MessageReciever(message, employee, isOriginalReciever);
        // Always inserts a new row, so the caller must clear earlier rows first to avoid
        // duplicates for the same message and employee.
        messageRecieverDao.create(retValue);
        return retValue;
    }


    public Message getMessage() {
        return message;
    }

    public Employee getEmployee() {
        return employee;
    }

    public boolean isOriginalReciever() {
        return isOriginalReciever;
    }

    public Long getId() {
        return id;
    }
}

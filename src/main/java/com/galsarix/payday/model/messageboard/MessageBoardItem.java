/*
 * Message board post persisted with ORMLite, built from a MessageBoardDto received from the API.
 * findOrCreateFromDto returns the stored post for the DTO's id or, if there is none, calls
 * storeFromDto, which maps the DTO and inserts it. Mapping parses the posted time and resolves the
 * poster as an Employee. The poster is kept as a foreign reference to an Employee row, and lookup
 * or insert failures are logged and rethrown as PayDayException.
 */
package com.galsarix.payday.model.messageboard;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.messageboard.MessageBoardDto;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

public class MessageBoardItem implements Serializable {

    /**
     * Takes the server's id; because this is a primitive long, a value of 0 is what makes ORMLite
     * generate one instead.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    private long id;

    @DatabaseField
    private String header;

    @DatabaseField
    private String body;

    @DatabaseField
    private Date postedTime;

    /**
     * Only the employee's id is stored in this row; the rest is read back automatically when the
     * post is loaded, one level deep.
     */
    @DatabaseField(foreignAutoRefresh = true, foreign = true, maxForeignAutoRefreshLevel = 1)
    private Employee postedBy;

    public MessageBoardItem() {
    }

    /**
     * An existing post is returned unchanged even if the DTO carries a newer header or body.
     */
    public static MessageBoardItem findOrCreateFromDto(MessageBoardDto messageBoardDto, DatabaseHelper helper) throws PayDayException {
        Dao<MessageBoardItem, Long> dao = helper.getDaoWithRuntimeException(MessageBoardItem.class);

        MessageBoardItem entity;
        try {
            entity = dao.queryForId(messageBoardDto.id);
        } catch (SQLException e) {
            String msg = "Cannot load messageBoard from db by id " + messageBoardDto.id;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }

        if (entity == null) {
            entity = MessageBoardItem.storeFromDto(messageBoardDto, helper);
        }

        return entity;
    }

    public static MessageBoardItem storeFromDto(MessageBoardDto messageBoardDto, DatabaseHelper helper) throws PayDayException {
        Dao<MessageBoardItem, Long> dao = helper.getDaoWithRuntimeException(MessageBoardItem.class);

        MessageBoardItem entity = MessageBoardItem.fillEntityData(messageBoardDto, helper);
        try {
            // create, unlike createOrUpdate in Employee, only inserts, so this expects the id not
            // to be stored yet; findOrCreateFromDto meets that by looking the id up first.
            dao.create(entity);
        } catch (SQLException e) {
            String msg = "Cannot store messageBoardItem to db. " + messageBoardDto;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }

        return entity;
    }

    private static MessageBoardItem fillEntityData(MessageBoardDto messageBoardDto, DatabaseHelper helper) throws PayDayException {
        MessageBoardItem entity = new MessageBoardItem();
        entity.id = messageBoardDto.id;
        entity.header = messageBoardDto.header;
        entity.body = messageBoardDto.body;
        entity.postedTime = PaydayApiDateFormater.parsePaydayDate(messageBoardDto.postedTime);
        // Resolving the poster stores the employee when it is new, so the foreign key in the post
        // refers to an existing row; an employee already stored is reused without taking the DTO's
        // newer values.
        entity.postedBy = Employee.findOrCreateFromDto(messageBoardDto.postedBy, helper);

        return entity;
    }

    public long getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public Date getPostedTime() {
        return postedTime;
    }

    public Employee getPostedBy() {
        return postedBy;
    }
}

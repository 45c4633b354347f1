/*
 * RegistrationType stores a registration category received from the server: its display texts,
 * whether it requires a note or a comment, and flags that mark it as time, break, absence,
 * commission, time-with-break or work-time adjustment. findOrCreateFromDto looks the row up by the
 * server id. Only when none exists does it call storeFromDto, which builds the entity in
 * fillEntityDataFromDto and saves it with createOrUpdate. Registration.convertToJson reads isTime
 * and isTimeWithBreak to decide which time fields to send.
 */
package com.galsarix.payday.model.registrations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.PayDayApiTime;
import com.galsarix.payday.api.dto.registrations.registrationtypes.RegistrationTypeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.io.Serializable;
import java.sql.SQLException;

public class RegistrationType implements Serializable{

    /**
     * Server-assigned id; allowGeneratedIdInsert keeps the explicit value on insert.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    private long id;

    @DatabaseField
    public String description;

    @DatabaseField
    private boolean showInQuickRegistration;

    @DatabaseField
    private String friendlyText;

    @DatabaseField
    private boolean time;

    /**
     * break is a Java keyword, so this field and the matching dto field are named _break.
     */
    @DatabaseField
    private boolean _break;

    @DatabaseField
    private boolean commision;

    @DatabaseField
    private boolean timeWithBreak;

    @DatabaseField
    private boolean absence;

    @DatabaseField
    private boolean workTimeAdjustment;

    @DatabaseField
    private String  salaryPerUnit;

    @DatabaseField
    private String registrationTypeCode;

    @DatabaseField
    private String friendlyUnitText;

    @DatabaseField
    private String friendlyNoteText;

    @DatabaseField
    private String friendlyCommentText;

    /**
     * Default break length in milliseconds, as converted by PayDayApiTime.millis from the dto
     * value.
     */
    @DatabaseField
    private Long defaultBreakTime;

    @DatabaseField
    private boolean requireNote;

    @DatabaseField
    private boolean requireComment;


    /**
     * A row already stored under dto.id is returned as it is, so later server changes to the
     * type's flags or texts are not applied on this path.
     */
    public static RegistrationType findOrCreateFromDto(RegistrationTypeResponse dto, DatabaseHelper db) throws PayDayException {
        Dao<RegistrationType, Long> dao = db.getDaoWithRuntimeException(RegistrationType.class);
        RegistrationType registrationType;
        try {
            registrationType = dao.queryForId(dto.id);
        } catch (SQLException e) {
            String msg = "Cannot load registration from db by id " + dto.id;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
        if (registrationType == null) {
            registrationType = storeFromDto(dto, db);
        }
        return registrationType;
    }

    /**
     * Unlike findOrCreateFromDto, this always writes, replacing any row with the same id by the
     * dto's values.
     */
    public static RegistrationType storeFromDto(RegistrationTypeResponse dto, DatabaseHelper db) throws PayDayException {
        Dao<RegistrationType, Long> dao = db.getDaoWithRuntimeException(RegistrationType.class);
        RegistrationType registrationType = fillEntityDataFromDto(dto);
        try {
            dao.createOrUpdate(registrationType);
            return registrationType;
        } catch (SQLException e) {
            String msg = "Cannot store department to DB." + dto;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
    }

    public long getId() {
        return id;
    }

    public boolean isWorkTimeAdjustment() {
        return workTimeAdjustment;
    }

    public boolean isTimeWithBreak() {
        return timeWithBreak;
    }

    public boolean isTime() {
        return time;
    }

    public boolean isCommision() {
        return commision;
    }

    public boolean isBreak() {
        return _break;
    }

    public boolean isAbsence() {
        return absence;
    }

    public boolean isShowInQuickRegistration() {
        return showInQuickRegistration;
    }

    public String getDescription() {
        return description;
    }

    public String getFriendlyText() {
        return friendlyText;
    }

    /**
     * Gives the friendly text, so string conversion shows that label rather than the description.
     */
    @Override
    public String toString() {
        return friendlyText;
    }

    /**
     * Reads the same field as isBreak.
     */
    public boolean is_break() {
        return _break;
    }

    public String getSalaryPerUnit() {
        return salaryPerUnit;
    }

    public String getRegistrationTypeCode() {
        return registrationTypeCode;
    }

    public String getFriendlyUnitText() {
        return friendlyUnitText;
    }

    public String getFriendlyNoteText() {
        return friendlyNoteText;
    }

    public String getFriendlyCommentText() {
        return friendlyCommentText;
    }

    public Long getDefaultBreakTime() {
        return defaultBreakTime;
    }

    public boolean isRequireNote() {
        return requireNote;
    }

    public boolean isRequireComment() {
        return requireComment;
    }

    /**
     * Copies the top-level fields and the six classification flags from dto.typeGroup, which
     * therefore must not be null. Nothing is written to the database here.
     */
    private static RegistrationType fillEntityDataFromDto(RegistrationTypeResponse dto) {
        RegistrationType registrationType = new RegistrationType();
        registrationType.id = dto.id;
        registrationType.description = dto.description;
        registrationType.showInQuickRegistration = dto.showInQuickRegistration;
        registrationType.friendlyText = dto.friendlyText;
        registrationType.time = dto.typeGroup.time;
        registrationType._break = dto.typeGroup._break;
        registrationType.absence = dto.typeGroup.absence;
        registrationType.commision = dto.typeGroup.commision;
        registrationType.timeWithBreak = dto.typeGroup.timeWithBreak;
        registrationType.workTimeAdjustment = dto.typeGroup.workTimeAdjustment;
        registrationType.salaryPerUnit = dto.salaryPerUnit;
        registrationType.registrationTypeCode = dto.registrationTypeCode;
        registrationType.friendlyUnitText = dto.friendlyUnitText;
        registrationType.friendlyNoteText = dto.friendlyNoteText;
        registrationType.friendlyCommentText = dto.friendlyCommentText;
        registrationType.defaultBreakTime = PayDayApiTime.millis(dto.defaultBreakTime);
        registrationType.requireNote = dto.requireNote;
        registrationType.requireComment = dto.requireComment;
        return registrationType;
    }
}

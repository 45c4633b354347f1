/*
 * Registration is the locally stored form of a server registration and the source of the JSON sent
 * back to the server. The constructor converts times through PayDayApiTime and resolves the
 * Department and RegistrationType with their findOrCreateFromDto methods, so those rows are saved
 * before the registration that references them. storeFromDto writes the row by server id, and
 * findOrCreateFromDto reuses an existing one. convertToJson reads the type's flags to decide which
 * time fields go into the request body. ApprovalRegistration and TrackRegistration extend it and
 * inherit these columns.
 */
package com.galsarix.payday.model.registrations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.PayDayApiTime;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Registration implements Serializable {

    /**
     * Holds the server id. It is protected so subclasses can set it, and boxed so it can be null;
     * equals and hashCode handle null as a value of its own.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    protected Long id;

    @DatabaseField
    private Boolean isApproved = false;

    @DatabaseField
    private String note;

    @DatabaseField
    private String comment;

    @DatabaseField
    private Boolean isPartial;

    @DatabaseField
    private String caseNumber;

    @DatabaseField
    private Float unit;

    @DatabaseField
    private Date startTime;

    @DatabaseField
    private Date endTime;

    /**
     * Break and adjustment are stored as millisecond counts produced by PayDayApiTime.millis, not
     * as dates.
     */
    @DatabaseField
    private Long breakTime;

    @DatabaseField
    private Long worktimeAdjustment;

    /**
     * foreignAutoRefresh loads the department and type whenever a registration is queried. The
     * level cap of 1 stops ORMLite from also refreshing their own foreign fields, such as
     * Department's profile.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Department department;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private RegistrationType registrationType;

    @DatabaseField
    private Date createdDate;

    public Registration() {
    }

    /**
     * Returns the stored row for dto.id if there is one. Only when none exists is the dto
     * converted and saved, so an existing row is not updated here.
     */
    public static Registration findOrCreateFromDto(RegistrationResponse dto, DatabaseHelper db) throws PayDayException {
        Dao<Registration, Long> dao = db.getDaoWithRuntimeException(Registration.class);
        Registration registration;
        try {
            registration = dao.queryForId(dto.id);
        } catch (SQLException e) {
            String msg = "Cannot load registration from db by id " + dto.id;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
        if (registration == null) {
            registration = storeFromDto(dto, db);
        }
        return registration;
    }

    public static Registration storeFromDto(RegistrationResponse registrationDto, DatabaseHelper db) throws PayDayException {
        Dao<Registration, Long> dao = db.getDaoWithRuntimeException(Registration.class);
        // The constructor runs before the try block, so a PayDayException it throws while
        // resolving department or type propagates unchanged.
        Registration registration = createEntityFromDto(registrationDto, db);
        try {
            dao.createOrUpdate(registration);
            return registration;
        } catch (SQLException e) {
            String msg = "Cannot store employee to DB." + registrationDto;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
    }

    public static Registration createEntityFromDto(RegistrationResponse registrationDto, DatabaseHelper db) throws PayDayException {
        return new Registration(registrationDto, db);
    }


    /**
     * Parses the bytes as a JSON array of RegistrationResponse and stores only the first element;
     * any further elements are ignored. new String(json) decodes with the platform default
     * charset.
     */
    public static Registration storeFromDto(byte[] json, DatabaseHelper db) throws PayDayException {
        String str = new String(json);
        Type listType = new TypeToken<List<RegistrationResponse>>() {
        }.getType();
        List<RegistrationResponse> dtoList = new Gson().fromJson(str, listType);
        RegistrationResponse registrationResponse = dtoList.get(0);
        return storeFromDto(registrationResponse, db);
    }

    /**
     * The nested status, department and type objects are all dereferenced, so the dto must carry
     * each of them. Department and type are resolved before this object is saved, which gives the
     * foreign columns the ids of stored rows.
     */
    public Registration(RegistrationResponse dto, DatabaseHelper db) throws PayDayException {
        this.id = dto.id;
        note = dto.note;
        comment = dto.comment;
        isPartial = dto.isPartial;
        caseNumber = dto.caseNumber;
        unit = dto.units;
        isApproved = dto.status.isApproved;
        startTime = PayDayApiTime.date(dto.startTime);
        endTime = PayDayApiTime.date(dto.endTime);
        breakTime = PayDayApiTime.millis(dto.breakTime);
        worktimeAdjustment = PayDayApiTime.millis(dto.worktimeAdjustment);
        department = Department.findOrCreateFromDto(dto.department, db);
        registrationType = RegistrationType.findOrCreateFromDto(dto.type, db);
        createdDate = PaydayApiDateFormater.parsePaydayDate(dto.createdDate);
    }

    public long getId() {
        return id;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public RegistrationType getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(RegistrationType registrationType) {
        this.registrationType = registrationType;
    }

    public Long getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(Long breakTimeMillis) {
        this.breakTime = breakTimeMillis;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public void setPartial(boolean partial) {
        isPartial = partial;
    }

    public Long getWorktimeAdjustment() {
        return worktimeAdjustment;
    }

    public Float getUnit() {
        return unit;
    }

    public void setUnit(Float unit) {
        this.unit = unit;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String convertToJson() {
        return convertToJson(null);
    }

    /**
     * Builds a flat map and serializes it with Gson. Default Gson settings leave out map entries
     * whose value is null, so a null note, comment or caseNumber does not appear in the output.
     */
    public String convertToJson(List<Date> dates) {
        Map map = new HashMap();
        map.put("note", note);
        map.put("registrationId", id);
        map.put("isPartial", isPartial);
        // Department and registration type must be set, because their ids are read
        // unconditionally.
        map.put("departmentId", getDepartment().getId());
        map.put("registrationTypeId", getRegistrationType().getId());
        map.put("workTimeAdjustment", PaydayApiDateFormater.formatInterval(worktimeAdjustment));
        // A type may set both flags. In that case start and end are put twice with the same
        // values, which leaves the map unchanged.
        if (getRegistrationType().isTimeWithBreak()) {
            fillStartTimeAndEndTime(map);
            map.put("breakTime", PaydayApiDateFormater.formatInterval(breakTime));
        }
        if (getRegistrationType().isTime()) {
            fillStartTimeAndEndTime(map);
        }
        map.put("comment", comment);

        // With no dates given, the start time is the single date: null gives [startTime]. With
        // [d1, d2] the list holds those two and startTime is not added.
        List<String> datesStr = new LinkedList<String>();
        if(dates == null || dates.isEmpty()) {
            datesStr.add(PaydayApiDateFormater.formatDateTime(startTime));
        } else {
            for (Date paramDate : dates) {
                datesStr.add(PaydayApiDateFormater.formatDateTime(paramDate));
            }
        }

        map.put("dates", datesStr);
        // When unit is null the unit key is left out entirely, rather than being sent as a string.
        if (unit != null) {
            map.put("unit", String.valueOf(unit));
        }
        map.put("caseNumber", caseNumber);
        String json = new GsonBuilder().create().toJson(map);
        Logger.debug("Registration serialized: " + json);
        return json;

    }

    private void fillStartTimeAndEndTime(Map map) {
        map.put("startTime", PaydayApiDateFormater.formatInterval(startTime));
        map.put("endTime", PaydayApiDateFormater.formatInterval(endTime));
    }

    @Override
    public String toString() {
        return "Registration{" +
                "id=" + id +
                ", startTime=" + startTime +
                '}';
    }

    /**
     * Equality uses only the id and the exact class. Two registrations with the same id are equal
     * whatever their other fields, an ApprovalRegistration never equals a plain Registration, and
     * two objects with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Registration that = (Registration) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returning zero for a null id keeps hashCode consistent with equals, which treats null
        // ids as equal.
        return id != null ? id.hashCode() : 0;
    }

    public Boolean isApproved() {
        return isApproved;
    }
}

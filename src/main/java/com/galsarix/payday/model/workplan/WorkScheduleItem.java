/*
 * ORMLite entity for one scheduled shift, built either from an API response DTO or from a save
 * request. findOrCreateFromDto looks the id up first and inserts through storeFromDto only when no
 * row exists; storeFromDto always inserts. The DTO constructor reformats times through
 * PayDayApiTime and parses the date, while createFromSaveRequest copies the times as given and
 * derives the week from the date. fullName and login are not persisted and are filled only through
 * their setters.
 */
package com.galsarix.payday.model.workplan;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.PayDayApiTime;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemSaveRequest;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Serializable, and because fullName and login are not transient, they are serialized along with
 * the persisted fields.
 */
public class WorkScheduleItem implements Serializable {

    /**
     * allowGeneratedIdInsert lets the server-supplied id be inserted as is; an id left at 0 gets a
     * database-generated value instead.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    private long id;
    /**
     * Week number: on the DTO path it is the parsed week string, and on the save-request path it
     * is the ISO week of the date.
     */
    @DatabaseField
    private long week;
    @DatabaseField
    private boolean hasNote;
    @DatabaseField
    private boolean hasBreak;
    @DatabaseField
    private String workingDepartmentCode;
    @DatabaseField
    private String status;
    /**
     * Kept as formatted text, not a time type. The DTO path runs it through PayDayApiTime.format,
     * while the save-request path stores the raw request value.
     */
    @DatabaseField
    private String startTime;
    @DatabaseField
    private String endTime;
    @DatabaseField
    private String note;
    @DatabaseField
    private String infoForUser;
    @DatabaseField
    private String departmentCode;
    @DatabaseField
    private String day;
    @DatabaseField
    private String breakTime;
    @DatabaseField
    private Date date;

    private String fullName;
    private String login;

    public WorkScheduleItem() {
    }

    public WorkScheduleItem(WorkScheduleItemResponse dto) {
        this.id = dto.id;
        // Long.parseLong throws NumberFormatException when dto.week is null or not a whole number;
        // for example, "37" becomes 37 but "W37" fails.
        this.week = Long.parseLong(dto.week);
        this.hasNote = dto.hasNote;
        this.hasBreak = dto.hasBreak;
        this.workingDepartmentCode = dto.workingDepartmentCode;
        this.status = dto.status;
        this.startTime = PayDayApiTime.format(dto.startTime);
        this.endTime = PayDayApiTime.format(dto.endTime);
        this.note = dto.note;
        this.infoForUser = dto.infoForUser;
        this.departmentCode = dto.departmentCode;
        this.day = dto.day;
        this.breakTime = PayDayApiTime.format(dto._break);
        this.date = PaydayApiDateFormater.parsePaydaySimpleDate(dto.date);
    }

    /**
     * Returns the stored row when one already has dto.id, leaving it unchanged even if the DTO
     * differs; only a missing row is built and inserted.
     */
    public static WorkScheduleItem findOrCreateFromDto(WorkScheduleItemResponse dto, DatabaseHelper dbHelper) throws PayDayException {
        Dao<WorkScheduleItem, Long> scheduleDao = dbHelper.getDaoWithRuntimeException(WorkScheduleItem.class);
        WorkScheduleItem workScheduleItem;
        try {
            workScheduleItem = scheduleDao.queryForId(dto.id);
        } catch (SQLException e) {
            Logger.error("Cannot load work schedule from db by id " + dto.id, e);
            throw new PayDayException("Cannot load work schedule from db by id " + dto.id, R.string.error_sql, e);
        }
        // queryForId returns null when no row matches, and that null is the signal to insert.
        if (workScheduleItem == null) {
            return storeFromDto(dto, dbHelper);
        }
        return workScheduleItem;
    }

    /**
     * Uses create rather than createOrUpdate, so an id already in the table breaks the unique id
     * column and surfaces as PayDayException. findOrCreateFromDto avoids that by checking first.
     */
    public static WorkScheduleItem storeFromDto(WorkScheduleItemResponse dto, DatabaseHelper dbHelper) throws PayDayException {
        Dao<WorkScheduleItem, Long> scheduleDao = dbHelper.getDaoWithRuntimeException(WorkScheduleItem.class);
        WorkScheduleItem workScheduleItem = createWorkScheduleItemFromDto(dto, dbHelper);
        try {
            scheduleDao.create(workScheduleItem);
        } catch (SQLException e) {
            String msg = ("Cannot store employee to DB." + dto);
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }

        return workScheduleItem;
    }

    private static WorkScheduleItem createWorkScheduleItemFromDto(WorkScheduleItemResponse dto, DatabaseHelper dbHelper) {
        return new WorkScheduleItem(dto);
    }

    /**
     * Builds an unsaved item with the given id from an edit request. Note, department codes, day
     * and both flags keep their defaults (null or false).
     */
    public static WorkScheduleItem createFromSaveRequest(WorkScheduleItemSaveRequest request, long itemId) {
        WorkScheduleItem item = new WorkScheduleItem();
        item.id = itemId;
        item.date = PaydayApiDateFormater.parsePaydaySimpleDate(request.date);
        item.startTime = request.startTime;
        item.endTime = request.endTime;
        item.breakTime = request._break;
        // Concatenating with an empty string turns the status into text; a null object status
        // becomes the text "null".
        item.status = "" + request.status;
        // ISO week of the parsed date in the default time zone. If item.date is null, Joda treats
        // the null instant as now, so the current week is used.
        item.week = new LocalDate(item.date).getWeekOfWeekyear();
        return item;
    }

    public long getId() {
        return id;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setId(Long anId) {
        id = anId;
    }

    public long getWeek() {
        return week;
    }

    public boolean isHasNote() {
        return hasNote;
    }

    public boolean isHasBreak() {
        return hasBreak;
    }

    public String getWorkingDepartmentCode() {
        return workingDepartmentCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNote() {
        return note;
    }

    public String getInfoForUser() {
        return infoForUser;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public String getDay() {
        return day;
    }

    public String getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(String breakTime) {
        this.breakTime = breakTime;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    public String toString() {
        // Shows only the flags, status, times and date; id, week, department codes and text fields
        // are left out.
        return "WorkScheduleItem{" +
                "hasBreak=" + hasBreak +
                ", hasNote=" + hasNote +
                ", status='" + status + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", breakTime='" + breakTime + '\'' +
                ", date=" + date +
                '}';
    }
}

/*
 * Keeps registrations that await approval in their own table. Each row holds every inherited
 * Registration column plus the planned work interval and the employee's full name taken from the
 * server response. storeFromDto builds the entity through the constructor and saves it with
 * createOrUpdate, so a repeated server id replaces the stored row. The constructor first runs the
 * Registration constructor, which resolves the department and type, and then copies the work-plan
 * fields.
 */
package com.galsarix.payday.model.registrations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.PayDayApiTime;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;
import java.util.Date;

@DatabaseTable(tableName = "registrations_to_approve")
public class ApprovalRegistration extends Registration {


    @DatabaseField
    Date worktimeStartTime;
    @DatabaseField
    Date worktimeEndTime;
    @DatabaseField
    String userFullName;

    /**
     * No-argument constructor for ORMLite, which creates instances when it loads rows.
     */
    public ApprovalRegistration() {
    }

    public ApprovalRegistration(RegistrationResponse dto, DatabaseHelper db) throws PayDayException {
        super(dto, db);
        // The planned start, planned end and name are filled only when the response carries a work
        // plan item; otherwise all three stay null.
        if (dto.workPlanItem != null) {
            worktimeStartTime = PayDayApiTime.date(dto.workPlanItem.startTime);
            worktimeEndTime = PayDayApiTime.date(dto.workPlanItem.endTime);

            userFullName = new Employee(dto.employee).getFullName();
        }
    }

    public static ApprovalRegistration storeFromDto(RegistrationResponse dto, DatabaseHelper db)
            throws PayDayException {
        Dao dao = db.getDaoWithRuntimeException(ApprovalRegistration.class);
        ApprovalRegistration entity = new ApprovalRegistration(dto, db);
        try {
            // createOrUpdate inserts when no row has this id and updates the existing row
            // otherwise.
            dao.createOrUpdate(entity);
            return entity;
        } catch (SQLException e) {
            String msg = "Cannot store employee to DB." + dto;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
    }

    public Date getWorktimeStartTime() {
        return worktimeStartTime;
    }

    public Date getWorktimeEndTime() {
        return worktimeEndTime;
    }

    public String getUserFullName() {
        return userFullName;
    }
}

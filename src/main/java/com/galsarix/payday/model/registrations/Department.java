/*
 * Department is a department copied from the server's DepartmentResponse and stored locally; it is
 * also passed between Android components as a Parcelable. findOrCreateFromDto looks up the local
 * row by the server id. Only when none exists does it build one through fillEntityData and save it
 * through storeFromDto, so an existing row comes back as stored and is not refreshed from the dto.
 * The parcel form carries only the id, description and code.
 */
package com.galsarix.payday.model.registrations;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.io.Serializable;
import java.sql.SQLException;

public class Department implements Serializable, Parcelable {

    /**
     * The id comes from the server; allowGeneratedIdInsert lets ORMLite keep that explicit value
     * instead of generating one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    private long id;

    @DatabaseField
    private String departmentCode;

    @DatabaseField
    private boolean allowRegistrations;

    @DatabaseField
    private String description;

    @DatabaseField
    private boolean active;

    /**
     * Stored as the Profile's id column. fillEntityData leaves it null, and setProfile is the only
     * shown way to attach one.
     */
    @DatabaseField(foreign = true)
    private Profile profile;

    public Department() {
    }

    public static Department storeFromDto(DepartmentResponse dto, DatabaseHelper db) throws PayDayException {
        Dao<Department, Long> dao = db.getDaoWithRuntimeException(Department.class);
        Department department = fillEntityData(dto);
        try {
            dao.createOrUpdate(department);
            return department;
        } catch (SQLException e) {
            String msg = "Cannot store department to DB." + dto;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
    }


    /**
     * Copies only the scalar fields and does not touch the database; profile stays null.
     */
    public static Department fillEntityData(DepartmentResponse dto) {
        Department department = new Department();
        department.id = dto.id;
        department.departmentCode = dto.departmentCode;
        department.allowRegistrations = dto.allowRegistrations;
        department.description = dto.description;
        department.active = dto.active;
        return department;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return description;
    }

    public static Department findOrCreateFromDto(DepartmentResponse dto, DatabaseHelper db) throws PayDayException {
        Dao<Department, Long> dao = db.getDaoWithRuntimeException(Department.class);
        Department department;
        try {
            department = dao.queryForId(dto.id);
        } catch (SQLException e) {
            String msg = "Cannot load registration from db by id " + dto.id;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
        // Only a missing row leads to a store. A row that is found is not updated from the dto, so
        // changed server fields stay stale until storeFromDto is called directly.
        if (department == null) {
            department = storeFromDto(dto, db);
        }
        return department;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public String getDescription() {
        return description;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Rebuilds a Department through the private Parcel constructor. Fields that are never written
     * to the parcel (allowRegistrations, active, profile) come back as false or null.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        public Department[] newArray(int size) {
            return new Department[size];
        }
    };


    /**
     * Reads in the same order that writeToParcel writes: id, description, departmentCode. Changing
     * one side without the other shifts every value.
     */
    private Department(Parcel in) {
        id = in.readLong();
        description = in.readString();
        departmentCode = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(description);
        dest.writeString(departmentCode);
    }
}

/*
 * Profile is an Employee stored in the "profile" table that also references its own department and
 * the departments it manages besides that one. storeFromDto first builds the profile, resolving
 * its department through Department.findOrCreateFromDto, then saves the profile and links each
 * external department back to it. SQL errors there are wrapped in PayDayException.
 */
package com.galsarix.payday.model.employee;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;

@DatabaseTable(tableName = "profile")
public class Profile extends Employee {


     /**
      * Loaded together with the profile, but auto-refresh stops after one level, so the
      * department's own foreign fields are not followed further.
      */
     @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
     private Department department;

     /**
      * Filled by ORMLite from the department rows that point to this profile, read eagerly when
      * the profile is queried.
      */
     @ForeignCollectionField(eager = true)
     private ForeignCollection<Department> externalDepartmentManagerFor;

    public Profile() {
    }

    /**
     * The department is resolved during construction, before the profile itself is saved.
     */
    public Profile(EmployeeResponse employeeResponse, DatabaseHelper helper) throws PayDayException {
        super(employeeResponse);
        department = Department.findOrCreateFromDto(employeeResponse.department, helper);
    }

    public static Profile storeFromDto(EmployeeResponse employeeResponse, DatabaseHelper helper) throws PayDayException {
        Profile profile = new Profile(employeeResponse, helper);

        Dao<Profile, Long> profileDao = helper.getDaoWithRuntimeException(Profile.class);
        Dao<Department, Long> departmentDao = helper.getDaoWithRuntimeException(Department.class);

        try {
            // The profile is saved before the loop because each department update stores a
            // reference to this profile's id.
            profileDao.createOrUpdate(profile);

            for (DepartmentResponse externalDepartmentResponse : employeeResponse.externalDepartmentManagerFor) {
                Department department = Department.findOrCreateFromDto(externalDepartmentResponse, helper);
                department.setProfile(profile);
                departmentDao.update(department);
            }

        } catch (SQLException e) {
            throw new PayDayException(e);
        }

        return profile;
    }


    public ForeignCollection<Department> getExternalDepartmentManagerFor() {
        return externalDepartmentManagerFor;
    }

    public Department getDepartment() {
        return department;
    }
}

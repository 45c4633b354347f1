/*
 * Persistent employee record mapped with ORMLite and filled by copying every field of an
 * EmployeeResponse from the API. The static findOrCreateFromDto looks a row up by the DTO's id and
 * calls storeFromDto only when none exists; storeFromDto builds a fresh Employee and inserts or
 * updates it through the Employee DAO. Getters and a few derived strings (full name, toString)
 * expose the data, and toSimpleEmployee reduces a record to a small Parcelable that can be passed
 * between Android components. SQL failures are logged and rethrown as PayDayException carrying
 * R.string.error_sql.
 */
package com.galsarix.payday.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.io.Serializable;
import java.sql.SQLException;

public class Employee implements Serializable {

    /**
     * Primary key; allowGeneratedIdInsert lets the server's id from the DTO be stored as it is,
     * and ORMLite generates one only when the id is null.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, unique = true)
    protected Long id;

    @DatabaseField
    protected String userName;
    @DatabaseField
    protected String firstName;
    @DatabaseField
    protected String middleName;
    @DatabaseField
    protected String lastName;
    @DatabaseField
    protected String position;
    @DatabaseField
    protected String directWorkPhone;
    @DatabaseField
    protected String workMobilePhone;
    @DatabaseField
    protected String departmentDescription;
    @DatabaseField
    protected String largeImageUrl;
    @DatabaseField
    protected String smallImageUrl;
    @DatabaseField
    protected String workEmail;
    @DatabaseField
    protected String privateEmail;
    @DatabaseField
    protected String privateMobilePhone;
    @DatabaseField
    protected String birthday;
    @DatabaseField
    protected String street1;
    @DatabaseField
    protected String street2;
    @DatabaseField
    protected String zip;
    @DatabaseField
    protected String city;

    public Employee() {}

    /**
     * Copies each DTO field one to one; the DTO's id becomes the primary key, so a DTO with the
     * same id is matched to the same row. The DTO's workDirectWorkPhone fills directWorkPhone.
     */
    public Employee(EmployeeResponse employeeResponse) {
        id = employeeResponse.id;
        userName = employeeResponse.userName;
        firstName = employeeResponse.firstName;
        middleName = employeeResponse.middleName;
        lastName = employeeResponse.lastName;
        position = employeeResponse.position;
        directWorkPhone = employeeResponse.workDirectWorkPhone;
        workMobilePhone = employeeResponse.workMobilePhone;
        departmentDescription = employeeResponse.departmentDescription;
        largeImageUrl = employeeResponse.largeImageUrl;
        smallImageUrl = employeeResponse.smallImageUrl;
        workEmail = employeeResponse.workEmail;
        privateEmail = employeeResponse.privateEmail;
        privateMobilePhone = employeeResponse.privateMobilePhone;
        birthday = employeeResponse.birthday;
        street1 = employeeResponse.street1;
        street2 = employeeResponse.street2;
        zip = employeeResponse.zip;
        city = employeeResponse.city;
    }

    /**
     * Returns the stored row for the DTO's id if there is one, without applying any newer values
     * from the DTO; only when queryForId returns null is the DTO written through storeFromDto. A
     * failed lookup is logged and rethrown as PayDayException.
     */
    public static Employee findOrCreateFromDto(EmployeeResponse employeeResponse, DatabaseHelper helper) throws PayDayException {
        Dao<Employee, Long> dao = helper.getDaoWithRuntimeException(Employee.class);
        Employee entity;
        try {
            entity = dao.queryForId(employeeResponse.id);
        } catch (SQLException e) {
            String msg = "Cannot load employee from db by id " + employeeResponse.id;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }

        if (entity == null) {
            entity = Employee.storeFromDto(employeeResponse, helper);
        }

        return entity;
    }

    /**
     * createOrUpdate inserts a new row or overwrites the row with the same id, so storing one DTO
     * twice leaves a single row holding the latest values. The returned object is the newly built
     * entity, not one read back from the database.
     */
    public static Employee storeFromDto(EmployeeResponse employeeResponse, DatabaseHelper helper) throws PayDayException {
        Dao<Employee, Long> dao = helper.getDaoWithRuntimeException(Employee.class);
        Employee entity = fillEntityData(employeeResponse);
        try {
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            String msg = "Cannot store employee to DB." + employeeResponse;
            Logger.error(msg, e);
            throw new PayDayException(msg, R.string.error_sql, e);
        }
        return entity;
    }

    /**
     * Called unqualified from storeFromDto, so the call is bound statically and builds a plain
     * Employee; a same-named static method in a subclass would hide it, not override it.
     */
    protected static Employee fillEntityData(EmployeeResponse employeeResponse) {
        return new Employee(employeeResponse);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPosition() {
        return position;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getDirectWorkPhone() {
        return directWorkPhone;
    }

    public String getWorkMobilePhone() {
        return workMobilePhone;
    }

    public String getDepartmentDescription() {
        return departmentDescription;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public String getPrivateEmail() {
        return privateEmail;
    }

    public String getPrivateMobilePhone() {
        return privateMobilePhone;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    /**
     * Example: first "Ann", middle "B", last "Lee", user "alee" gives "Ann B Lee (alee)"; this
     * string is also the name carried by SimpleEmployee.
     */
    public String toString() {
        return getFullName() + " (" + getUserName() + ")";
    }

    /**
     * The middle name is added only when it is neither null nor empty, so "Ann", "" and "Lee" give
     * "Ann Lee" without a double space.
     */
    public String getFullName() {
        String ret = firstName;
        if (middleName != null && !middleName.equals("")) ret += " " + middleName;
        return ret + " " + lastName;
    }

    /**
     * Packs the id, the toString display name and userName; equality of the result depends on the
     * id alone.
     */
    public SimpleEmployee toSimpleEmployee() {
        return new SimpleEmployee(id, toString(), userName);
    }

    /**
     * Returns the literal "Payday" instead of the user name whenever userName contains "a00"
     * anywhere; userName must be non-null here.
     */
    public String getUserNameOrPayday() {
        if (userName.contains("a00")) return "Payday";

        return getUserName();
    }

    /**
     * Small Parcelable view of an employee that can be put into Android Intents or Bundles; its
     * identity is the id alone.
     */
    public static class SimpleEmployee implements Parcelable {
        private Long id;
        private String name;
        private String login;

        /**
         * Parcelable requires this static CREATOR so Android can rebuild instances; it delegates
         * to the Parcel constructor.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public SimpleEmployee createFromParcel(Parcel in) {
                return new SimpleEmployee(in);
            }

            public SimpleEmployee[] newArray(int size) {
                return new SimpleEmployee[size];
            }
        };


        /**
         * Reads in exactly the order writeToParcel writes: id as a long, then name, then login;
         * changing one order without the other mixes up the fields.
         */
        public SimpleEmployee(Parcel parcel) {
            this.id = parcel.readLong();
            this.name = parcel.readString();
            this.login = parcel.readString();
        }

        public SimpleEmployee(Long id, String name, String login) {
            this.id = id;
            this.name = name;
            this.login = login;
        }

        /**
         * 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // writeLong unboxes id, so the id has to be set before parcelling.
            parcel.writeLong(id);
            parcel.writeString(name);
            parcel.writeString(login);
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogin() {
            return login;
        }

        @Override
        public boolean equals(Object o) {
            // Two SimpleEmployees are equal when their ids match, whatever their name or login,
            // consistent with hashCode below; both expect a non-null id.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SimpleEmployee that = (SimpleEmployee) o;
            return id.equals(that.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}

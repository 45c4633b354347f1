/*
 * An Employee kept in its own "colleague" table, with the same columns and the same copy from an
 * EmployeeResponse.
 */
package com.galsarix.payday.model.employee;

import com.j256.ormlite.table.DatabaseTable;
import com.galsarix.payday.api.dto.EmployeeResponse;

@DatabaseTable(tableName = "colleague")
public class Colleague extends Employee {

    public Colleague() {
    }

    public Colleague(EmployeeResponse employeeResponse) {
        super(employeeResponse);
    }
}

/*
 * An Employee kept in the separate "department_employee" table; it adds no fields and builds
 * itself from a DTO through Employee's copying constructor.
 */
package com.galsarix.payday.model.employee;

import com.j256.ormlite.table.DatabaseTable;
import com.galsarix.payday.api.dto.EmployeeResponse;

@DatabaseTable(tableName = "department_employee")
public class DepartmentEmployee extends Employee {

    public DepartmentEmployee() {
    }

    public DepartmentEmployee(EmployeeResponse employeeResponse) {
        super(employeeResponse);
    }
}

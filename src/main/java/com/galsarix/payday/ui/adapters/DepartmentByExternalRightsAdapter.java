/*
 * Narrows the department list to those in a given collection, still requiring them to be active
 * and to allow registrations.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Department;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DepartmentByExternalRightsAdapter extends DepartmentAdapter {

    private Collection<Department> departmentConstraint = new LinkedList<Department>();

    /**
     * The superclass constructor calls reload before departmentConstraint is assigned. That first
     * load hits the null check and returns an empty list, and the reload here then runs the
     * restricted query.
     */
    public DepartmentByExternalRightsAdapter(Context context, DatabaseHelper helper, Collection<Department> constraint) {
        super(context, helper);
        this.departmentConstraint = constraint;
        reload();
    }

    @Override
    protected List<Department> loadFromDatabase() throws SQLException {
        if(departmentConstraint == null) return new LinkedList<Department>();

        QueryBuilder<Department, Long> qb = dao.queryBuilder();
        final Where<Department, Long> where = qb.where();
        where.eq("allowRegistrations", true).and().eq("active", true);
        where.and().in("id", getDepartmentsIdArray());
        qb.orderBy("description", true);
        PreparedQuery<Department> pq = qb.prepare();
        return dao.query(pq);
    }

    public Collection<Department> getAll() {
        return items;
    }

    /**
     * The set drops duplicate ids when a department appears more than once.
     */
    private Iterable<?> getDepartmentsIdArray() {
        HashSet<Long> set = new HashSet<Long>();
        for(Department department : departmentConstraint) {
            set.add(department.getId());
        }
        return set;
    }
}

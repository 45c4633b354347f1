/*
 * Narrows the employee list to one department, reading DepartmentEmployee rows matched on
 * department description instead of the parent's Employee query. changeDepartment stores the
 * department and reloads; until it is called, reload does nothing, including the call made from
 * the parent constructor, so the list and the section array built there start empty. Its Filter
 * matches typed text against first names only, within the chosen department.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.DepartmentEmployee;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class EmployeeInDepartmentAdapter extends EmployeeAdapter {
    public EmployeeInDepartmentAdapter(Context context, DatabaseHelper helper) throws SQLException {
        super(context, helper);
    }

    private Dao<DepartmentEmployee, Long> getDepartmentEmployeeDao() throws SQLException {
        return helper.getDao(DepartmentEmployee.class);
    }

    Department filteredDepartment = null;

    @Override
    public void reload() {
        // No department chosen means no query: the rows stay as they are and nothing is notified.
        if(filteredDepartment == null) return;

        List<DepartmentEmployee> employees;
        try {
            // The empty constraint becomes the pattern %%, which matches every employee of the
            // department whose first name is not null.
            employees = getDepartmentEmployeeDao().query(prepareEmployeeInDepartmentFilteringQuery(""));
            clear();
            addAll(employees);
        } catch (SQLException e) {
            Logger.error(e);
            return;
        }

        // The letter indexer is rebuilt as in the parent, each letter keeping the index of its
        // last row.
        alphaIndexer = new HashMap<>();

        int size = employees.size();
        for (int i = 0; i < size; i++) {
            // Get the first letter of the employee's first name
            String ch = employees.get(i).getFirstName().substring(0, 1).toUpperCase();
            // HashMap will prevent duplicates
            alphaIndexer.put(ch, i);
        }
        notifyDataSetChanged();
    }

    public void changeDepartment(Department department) {
        this.filteredDepartment = department;
        reload();
    }

    /**
     * filteredDepartment must be set, since its description is read unconditionally; a null or
     * empty constraint becomes an empty string so the LIKE condition still applies.
     */
    protected PreparedQuery<DepartmentEmployee> prepareEmployeeInDepartmentFilteringQuery(CharSequence constraint) throws SQLException {
        QueryBuilder<DepartmentEmployee, Long> builder = getDepartmentEmployeeDao().queryBuilder().orderByRaw("firstName COLLATE NOCASE");
        if(constraint == null || constraint.toString().isEmpty()) {
            constraint = "";
        }
        builder
                .where()
                .eq("departmentDescription", filteredDepartment.getDescription())
                .and()
                .like("firstName", "%" + constraint + "%");

        return builder.prepare();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<DepartmentEmployee> ret = null;
                try {
                    PreparedQuery<DepartmentEmployee> query = prepareEmployeeInDepartmentFilteringQuery(constraint);
                    // Unlike the parent filter, results come from the DepartmentEmployee DAO,
                    // looked up from the helper on each call.
                    ret = getDepartmentEmployeeDao().query(query);
                } catch (SQLException e) {
                    ret = new LinkedList<>();
                    e.printStackTrace();
                }

                FilterResults results = new FilterResults();
                results.values = ret;
                results.count = ret.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                if (results.count > 0) {
                    addAll((List<DepartmentEmployee>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}

/*
 * Spinner adapter for departments that are active and allow registrations, sorted by description.
 * It loads when constructed and again on each reload. The loaded list is also kept in items so the
 * lookup methods can map a department or an id to its spinner position.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.List;

public class DepartmentAdapter extends AbstractAdapter<Department> {

    /**
     * Kept in the same order as the adapter's contents, so an index here is a spinner position. It
     * stays null until the first successful load.
     */
    List<Department> items;
    protected final Dao<Department, Long> dao;

    public DepartmentAdapter(Context context, DatabaseHelper helper) {
        super(context, R.layout.simple_spinner_item);
        this.dao = helper.getDaoWithRuntimeException(Department.class);
        reload();
    }

    public void reload() {
        try {
            items = loadFromDatabase();
            clear();
            // clear runs only after the query succeeds, so a failed load keeps the old rows.
            this.addAll(items);
            notifyDataSetChanged();

        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    protected List<Department> loadFromDatabase() throws SQLException {
        QueryBuilder<Department, Long> qb = dao.queryBuilder();
        Where<Department, Long> where = qb.where();
        where.eq("allowRegistrations", true).and().eq("active", true);
        qb.orderBy("description", true);
        PreparedQuery<Department> pq = qb.prepare();
        return dao.query(pq);
    }

    protected void fillValues(ViewHolder holder, Department item) {

        holder.text1.setText(item.toString());
    }

    /**
     * The base class passes its own holder type. Holders created by initializeView are this
     * ViewHolder, so the cast selects the typed overload.
     */
    @Override
    protected void fillValues(final AbstractAdapter.ViewHolder holder, Department item) {
        fillValues((ViewHolder)holder, item);
    }

    @Override
    protected ViewHolder initializeView(View convertView) {
        return new ViewHolder(convertView);
    }

    /**
     * Matches on department code rather than id, and returns -1 when nothing matches.
     */
    public int getPositionByName(Department department) {
        int i = 0;
        for(Department dep: items) {
            if( dep.getDepartmentCode().equals(department.getDepartmentCode())) {
               return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Returns -1 when no loaded department has this id.
     */
    public int getPositionById(long departmentId) {
        int i = 0;
        for(Department d: items) {
            if( d.getId() == departmentId) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Returns null when no loaded department has the id.
     */
    public Department getDepartmentById(long id) {

        for(Department dep: items) {
            if( dep.getId() == id) {
                return dep;
            }
        }
        return null;
    }

    protected static class ViewHolder extends AbstractAdapter.ViewHolder {

        @InjectView(android.R.id.text1)
        TextView text1;

        public ViewHolder(View convertView) {
            ButterKnife.inject(this, convertView);
        }
    }
}

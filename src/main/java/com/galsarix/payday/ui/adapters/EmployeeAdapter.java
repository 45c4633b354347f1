/*
 * Feeds a sticky-header list of employees read through an ORMLite DAO, sorted by first name
 * without regard to case. reload and the Filter both get rows from prepareFilteringQuery, the
 * first with no constraint and the second with the typed text, and replace the adapter's contents.
 * Headers, header ids and sections all key on the upper-cased first letter of the first name, so
 * each shown employee needs a non-empty first name. In select mode each row shows a checkbox, and
 * select toggles employees by database id.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.ui.helpers.VolleySingleton;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class EmployeeAdapter extends AbstractAdapter<Employee> implements Filterable, StickyListHeadersAdapter, SectionIndexer {

    private LayoutInflater inflater;
    DatabaseHelper helper;
    final Dao<Employee, Long> dao;
    /**
     * Maps each upper-cased first letter to a row index; put overwrites, so each letter keeps its
     * last row, e.g. Adam, Anna, Bob gives A to 1 and B to 2.
     */
    HashMap<String, Integer> alphaIndexer = new HashMap<>();
    /**
     * Sorted letters offered to the fast-scroll index; filled only in the constructor, from the
     * indexer as the first reload left it.
     */
    String[] sections;
    private boolean selectMode = false;

    public EmployeeAdapter(Context context, DatabaseHelper helper) throws SQLException {
        super(context, R.layout.employe_item);
        this.helper = helper;
        inflater = LayoutInflater.from(context);
        dao = helper.getDao(Employee.class);
        // reload has to run before the sections are derived from the indexer it fills; if its
        // query fails the indexer stays empty, and so does the section array.
        reload();

        Set<String> keys = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(keys);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    public void reload() {
        List<Employee> employees;
        try {
            // An empty constraint builds a query with no WHERE clause, so every employee is read,
            // ordered by first name.
            employees = dao.query(prepareFilteringQuery(""));
            clear();
            addAll(employees);
        } catch (SQLException e) {
            Logger.error(e);
            return;
        }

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

    /**
     * Leaving select mode also drops the selection, so a later return starts with no boxes
     * checked; the notify makes visible rows show or hide their checkbox.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    /**
     * Selected employees keyed by id in the order they were picked; picking the same id again
     * removes it.
     */
    private Map<Long, Employee> selected = new LinkedHashMap<>();
    public void select(int i) {
        if(!selectMode) {
            Logger.warning("Try to select employee in list, but the list is not in selectionModel");
            return;
        }
        Employee employee = getItem(i);
        if(selected.containsKey(employee.getId()))
            selected.remove(employee.getId());
        else
            selected.put(employee.getId(), employee);
        notifyDataSetChanged();
    }

    protected void fillValues(EmployeeAdapter.ViewHolder holder, Employee e) {
        holder.name.setText(e.getFullName());
        fillDepartmentPosition(holder, e);
        fillProfileImage(holder, e);

        // Outside select mode the checkbox state is not touched, only hidden.
        holder.checkBox.setVisibility(selectMode?View.VISIBLE:View.INVISIBLE);
        if(selectMode)
            holder.checkBox.setChecked(selected.containsKey(e.getId()));
    }

    private void fillProfileImage(EmployeeAdapter.ViewHolder holder, Employee e) {
        Uri parsed = Uri.parse(PaydayApiClient.getBaseUrl());
        // Keeps only the scheme and authority of the API base URL and appends the employee's image
        // path as is, so any path on the base URL is dropped and the image path has to start with
        // its own slash.
        String url = parsed.getScheme() + "://" + parsed.getEncodedAuthority() + e.getLargeImageUrl();
        showImage(url, holder.image);
    }

    private void fillDepartmentPosition(EmployeeAdapter.ViewHolder holder, Employee e) {
        List<String> dataToJoin = new LinkedList<>();
        // Null or empty position and department are left out, so a row with only a department gets
        // just that text with no separator.
        if(e.getPosition() != null && !e.getPosition().isEmpty()) {
            dataToJoin.add(e.getPosition());
        }
        if (e.getDepartmentDescription() != null && !e.getDepartmentDescription().isEmpty())
            dataToJoin.add(e.getDepartmentDescription());
        String contactDetail = Util.joinStrings(dataToJoin,",");
        holder.detail.setText(contactDetail);
    }

    private void showImage(String url, NetworkImageView img) {
        img.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    @Override
    protected void fillValues(AbstractAdapter.ViewHolder holder, Employee data) {
        fillValues((EmployeeAdapter.ViewHolder) holder, data);
    }

    @Override
    protected EmployeeAdapter.ViewHolder initializeView(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        // Visibility is set again by fillValues on every bind, so rows already built follow a
        // change of selectMode.
        holder.checkBox.setVisibility(selectMode?View.VISIBLE:View.INVISIBLE);
        return holder;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.colleagues_stickyheader, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //set header text as first char in name
        char headerChar = getItem(position).getFirstName().toUpperCase().subSequence(0, 1).charAt(0);
        holder.text.setText(String.valueOf(headerChar));
        return convertView;
    }

    /**
     * Returns the letter's char value widened to long, e.g. 'A' gives 65, so all rows whose first
     * names start with a or A share one header.
     */
    @Override
    public long getHeaderId(int position) {
        //return the first character of the first name as ID because this is what headers are based upon
        return getItem(position).getFirstName().toUpperCase().subSequence(0, 1).charAt(0);
    }

    class HeaderViewHolder {
        @InjectView(R.id.head)
        TextView text;

        HeaderViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class ViewHolder extends AbstractAdapter.ViewHolder{
        @InjectView(R.id.name)
        TextView name;

        @InjectView(R.id.contact_detail)
        TextView detail;

        @InjectView(R.id.profile_image)
        NetworkImageView image;

        @InjectView(R.id.employee_check)
        CheckBox checkBox;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    protected PreparedQuery<Employee> prepareFilteringQuery(CharSequence constraint) throws SQLException {
        // COLLATE NOCASE makes SQLite compare first names ignoring ASCII case, so anna sorts
        // beside Anna rather than after every upper-case name.
        QueryBuilder<Employee, Long> builder = dao.queryBuilder().orderByRaw("firstName COLLATE NOCASE");
        // A null or empty constraint adds no WHERE clause; otherwise a row matches when any of the
        // six columns contains the text, e.g. Sal matches a department Sales.
        if (constraint != null && !constraint.toString().isEmpty())
            builder.where()
                    .like("firstName", "%" + constraint + "%")
                    .or()
                    .like("userName", "%" + constraint + "%")
                    .or()
                    .like("middleName", "%" + constraint + "%")
                    .or()
                    .like("lastName", "%" + constraint + "%")
                    .or()
                    .like("departmentDescription", "%" + constraint + "%")
                    .or()
                    .like("position", "%" + constraint + "%");

        return builder.prepare();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; performFiltering runs on the Filter's worker thread and
        // publishResults on the UI thread, so the DAO query stays off the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Employee> ret = null;
                try {
                    PreparedQuery<Employee> query = prepareFilteringQuery(constraint);
                    ret = dao.query(query);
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
                // No match empties the list and invalidates it instead of notifying a change;
                // filtering never rebuilds the letter indexer or the sections.
                if (results.count > 0) {
                    addAll((List<Employee>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }


    @Override
    public int getPositionForSection(int i) {
        // Converts a section index to the first row shown now whose letter is not before that
        // section's letter, as a reload or filter may have changed the rows since the sections
        // were built.
        int position = 0;
        // Stops at the last row, so a letter past every shown name gives getCount() - 1 and an
        // empty list gives 0. E.g. rows Adam, Bob, Carl, sections A, B, C and i = 1: row 0 has A
        // before B, row 1 has B, so 1 is returned.
        while (position < getCount() - 1 && getItem(position).getFirstName().substring(0, 1).toUpperCase().compareTo(sections[i]) < 0) {
            position++;
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Returns the map's live values view, so leaving select mode later empties a collection a
     * caller still holds.
     */
    public Collection<Employee> getSelectedEmployees() {
        return selected.values();
    }
}

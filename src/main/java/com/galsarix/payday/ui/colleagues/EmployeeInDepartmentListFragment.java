/*
 * Shows the employees of one department in a sticky-header list, with a spinner to choose the
 * department, a search box that filters the list, and a tap on a row that opens that employee's
 * detail. The departments offered come from the first stored Profile: the departments it manages
 * externally, plus its own department, which is preselected. Each selection starts a GET for that
 * department's employees and switches the adapter to it at once. On success, the stored
 * DepartmentEmployee rows for that department are replaced by the response and the adapter is
 * switched again, so it reads the new rows.
 */
package com.galsarix.payday.ui.colleagues;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.model.employee.DepartmentEmployee;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.adapters.DepartmentByExternalRightsAdapter;
import com.galsarix.payday.ui.adapters.EmployeeInDepartmentAdapter;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class EmployeeInDepartmentListFragment extends ColleaguesListFragment
                                                                              implements SearchView.OnQueryTextListener,
                                                                                         AdapterView.OnItemClickListener {

    /**
     * Not private, because the generated injector in this package assigns it directly.
     */
    Spinner departmentSpinner;
    EmployeeInDepartmentAdapter adapter;
    private DepartmentAdapter    departmentsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee_in_department, container, false);
        // Injection also runs the parent's bindings, and it must come before the setup calls
        // below, which use stickyList, empty and departmentSpinner.
        ButterKnife.inject(this, view);
        getActivity().setTitle(getString(R.string.employees_in_department));
        setHasOptionsMenu(true);
        // The cast requires the parent fragment to implement DetailDisplayer and fails with
        // ClassCastException otherwise.
        detailDisplayer = (DetailDisplayer) getParentFragment();
        // The employee adapter must exist before the spinner is set up, because a spinner
        // selection calls adapter.changeDepartment.
        setupAdapter();
        setupDepartmentAdapter();

        return view;
    }

    @Override
    protected void setupAdapter() {
        try {
            adapter = new EmployeeInDepartmentAdapter(getActivity(), getHelper());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Row taps come back to onItemClick, and the empty view is shown while the adapter has no
        // rows.
        stickyList.setOnItemClickListener(this);
        stickyList.setEmptyView(empty);
        // Rows scroll underneath the sticky header instead of being clipped below it.
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAdapter(adapter);
    }

    private void setupDepartmentAdapter() {
        Collection<Department> departmentsAvailableForUser = getDepartmentsAvailableForUser();
        departmentsAdapter = new DepartmentByExternalRightsAdapter(getActivity(),
                                                                   getHelper(),
                                                                   departmentsAvailableForUser);
        departmentSpinner.setAdapter(departmentsAdapter);
        // Selections made by setSelection in preselectUsersDepartment reach this listener too, so
        // the user's own department loads without a tap.
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Department selectedDepartment = departmentsAdapter.getItem(pos);
                loadDepartmentsEmployees(selectedDepartment);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // This runs last because it needs departmentsAdapter filled in order to find the position.
        preselectUsersDepartment();
    }

    /**
     * Reads the first Profile row and lists its externally managed departments first, with its own
     * department appended last. For example, managing A and B externally with own department C
     * gives [A, B, C]. If there is no Profile row, queryForFirst returns null and the resulting
     * exception is caught, so the spinner gets an empty list.
     */
    private Collection<Department> getDepartmentsAvailableForUser() {
        try {
            Dao<Profile, Long> profileDao = getHelper().getDaoWithRuntimeException(Profile.class);
            Profile profile = profileDao.queryForFirst(profileDao.queryBuilder().prepare());
            Collection<Department> myDepartmensIncludingExternalRights = new LinkedList<>();
            myDepartmensIncludingExternalRights.addAll(profile.getExternalDepartmentManagerFor());
            myDepartmensIncludingExternalRights.add(profile.getDepartment());
            return myDepartmensIncludingExternalRights;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    /**
     * Finds the spinner position of the profile's own department by name. Any exception, such as
     * no profile row, leaves the spinner at its default selection.
     */
    private void preselectUsersDepartment() {
        try {
            Dao<Profile, Long> profileDao = getHelper().getDaoWithRuntimeException(Profile.class);
            Profile profile = profileDao.queryForFirst(profileDao.queryBuilder().prepare());
            int userDepartmentPositionInSpinner = departmentsAdapter.getPositionByName(
                    profile.getDepartment());
            departmentSpinner.setSelection(userDepartmentPositionInSpinner);
        } catch (Exception e) {
            // nothing to preselect
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is mapped to the employee shown there, and that employee's id is
        // passed to the inherited displayDetail.
        final long employeeId = adapter.getItem(i).getId();
        displayDetail(employeeId);
    }

    /**
     * Requests the employees of one department: id 7 gives the path "/department/7/employees",
     * with no parameters. The callback runs when the response arrives, whereas the
     * changeDepartment call at the end runs straight away.
     */
    private void loadDepartmentsEmployees(final Department selectedDepartment) {
        PaydayAsyncClient.get(getActivity(),
                              "/department/" + selectedDepartment.getId() + "/employees",
                              null,
                              new PaydayHttpResponse(getContext()) {
                                  // The DAO is obtained when the handler is built, that is, when
                                  // the request is made, and both helpers below use it.
                                  Dao<DepartmentEmployee, Long> dao = getHelper()
                                          .getDaoWithRuntimeException(DepartmentEmployee.class);

                                  @Override
                                  public void onSuccess(int statusCode, Header[] headers,
                                                        byte[] responseBody) {

                                      // Deleting first removes employees no longer in the
                                      // department; createOrUpdate then stores each returned
                                      // employee. On an SQLException or PayDayException the
                                      // remaining rows are skipped without a report, and the
                                      // adapter is still refreshed.
                                      try {
                                          deleteAllEmployeesFromThisDepartment();
                                          List<EmployeeResponse> employeeResponses = deserializeServerAnswer(
                                                  responseBody);
                                          for (EmployeeResponse employeeResponse : employeeResponses) {
                                              saveDepartmentEmployee(employeeResponse);
                                          }
                                      } catch (SQLException | PayDayException e) {

                                      }

                                      // Switching again after the store changes makes the adapter
                                      // pick up the replaced rows.
                                      adapter.changeDepartment(selectedDepartment);
                                  }

                                  private void saveDepartmentEmployee(EmployeeResponse response)
                                          throws SQLException, PayDayException {
                                      dao.createOrUpdate(new DepartmentEmployee(response));
                                      Employee.storeFromDto(response, getHelper());

                                  }

                                  // Rows are matched by the departmentDescription column against
                                  // the selected department's description, not its id, and rows of
                                  // other departments are left untouched.
                                  private void deleteAllEmployeesFromThisDepartment()
                                          throws SQLException {
                                      DeleteBuilder<DepartmentEmployee, Long> deleteBuilder = dao
                                              .deleteBuilder();
                                      deleteBuilder.where().eq(
                                              "departmentDescription",
                                              selectedDepartment.getDescription());
                                      deleteBuilder.delete();
                                  }

                                  private List<EmployeeResponse> deserializeServerAnswer(
                                          byte[] responseBody) {
                                      Gson gson = new Gson();
                                      // The TypeToken keeps the element type, so Gson builds
                                      // EmployeeResponse objects rather than generic maps.
                                      Type type = new TypeToken<List<EmployeeResponse>>() {
                                      }.getType();
                                      return gson.fromJson(
                                              new String(responseBody), type);
                                  }

                                  // A failed request changes nothing: the stored rows and the
                                  // earlier department switch stay as they are.
                                  @Override
                                  public void onFail(int statusCode, String responseMessage,
                                                     Throwable error) {
                                  }
                              });
        // Runs as soon as the request is queued, before any response, so the list switches to the
        // chosen department immediately.
        adapter.changeDepartment(selectedDepartment);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning true marks the query as handled, so SearchView does not start its default
        // search.
        adapter.getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke refilters the current department's rows.
        adapter.getFilter().filter(s);
        return true;
    }

    @Override
    protected void initializeMenu(Menu menu, MenuInflater menuInflater) {
        // The search menu item must carry a support-library SearchView as its action view for the
        // cast below to succeed.
        menuInflater.inflate(R.menu.colleagues, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                                                                             .getComponentName
                                                                                     ()));
        // Submitted and changed queries are routed back to this fragment's filter methods.
        searchView.setOnQueryTextListener(this);

    }

}

/*
 * Shows the registrations awaiting approval for one department and date range, and lets the user
 * approve, delete or bulk-approve them. Changing the department spinner, picking a date, pulling
 * to refresh or finishing a department synchronization all lead to reloadRegistrations. That
 * method fetches the list from the server, empties the local ApprovalRegistration table, stores
 * each returned item and then reloads the adapter from the database with the irregularity
 * threshold in minutes. Row buttons reach approveRegistration and deleteRegistration through
 * ApproveRegistrationActionListener. On server success the row is removed from the database and
 * the adapter. Item clicks are forwarded to the parent fragment, which must implement
 * DetailDisplayer.
 */
package com.galsarix.payday.ui.registrations.approval;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.ApprovalRegistration;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.synchronization.synchronizers.DepartmentSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.adapters.ApprovalAdapter;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.NumberPickerDialog;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.ui.helpers.DatePickerDialogHelper;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.stickyheadworkaround.AbsListViewScrollDetector;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ApprovalListFragment extends SynchronizablePaydayFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ApproveRegistrationActionListener
{
    Spinner departmentSpinner;
    TextView fromView;
    TextView toView;
    TextView irregularityView;
    StickyListHeadersListView stickyList;
    SwipeRefreshLayout swipeLayout;

    protected ApprovalAdapter adapter;

    DetailDisplayer detailDisplayer;

    /**
     * The default range runs from one month ago up to today. Both dates go into request URLs as
     * yyyy-MM-dd.
     */
    LocalDate from = new LocalDate().minusMonths(1);
    LocalDate to = new LocalDate();
    /**
     * The threshold is held as a time of day starting at 00:00, so a minute count maps to hours
     * and minutes. calculateIrregularityMinutes turns it back into minutes.
     */
    LocalTime irregularity = LocalTime.parse("00:00");
    protected DepartmentAdapter departmentsAdapter;
    /**
     * The department whose registrations are fetched. While it is null, reloadRegistrations and
     * approveAllRegistrations do nothing.
     */
    Department displayedDepartment;

    public ApprovalListFragment()
    {
        // Registers the department synchronizer in the inherited list, so
        // onSynchronizationFinished is called with its result.
        synchronizers.add(DepartmentSynchronizer.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_approval, container, false);
        // Injection fills the view fields, and every setup call below dereferences them, so it
        // must come first.
        ButterKnife.inject(this, rootView);
        getActivity().setTitle(getString(R.string.approval));
        setHasOptionsMenu(true);
        // Throws ClassCastException unless the parent fragment implements DetailDisplayer.
        // ApprovalFragment does.
        detailDisplayer = (DetailDisplayer) getParentFragment();
        setupPullToRefresh();
        setupListView();
        setupDepartmentAdapter();
        setupAdapter();
        displayCurrentTimes();
        return rootView;
    }

    public void onDepartmentsLoaded()
    {
        displayedDepartment = departmentsAdapter.getItem(0);
    }

    private void setupPullToRefresh()
    {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void setupListView()
    {
        stickyList.setOnItemClickListener(this);
        stickyList.setDrawingListUnderStickyHeader(true);

        AbsListViewScrollDetector listViewScrollDetector = new AbsListViewScrollDetector()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // pull to refresh is only allowed while the list is scrolled to the top
                View child = stickyList.getWrappedList().getChildAt(0);
                // An empty list has no first child, so it counts as top 0 and swipe-to-refresh
                // stays enabled.
                int top = (child == null) ? 0 : child.getTop();
                // A first child pushed above the list edge has a negative top. Disabling the swipe
                // layout then lets a downward drag scroll the list instead of starting a refresh.
                if (top >= 0)
                {
                    swipeLayout.setEnabled(true);
                }
                else
                {
                    swipeLayout.setEnabled(false);
                }

                // Passes the event on so the detector's own scroll tracking still runs.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            protected void onScrollDown()
            {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            protected void onScrollUp()
            {

            }
        };

        // The detector watches the inner list that the sticky-header view wraps, the same list
        // whose children are measured above.
        listViewScrollDetector.setListView(stickyList.getWrappedList());
        stickyList.setOnScrollListener(listViewScrollDetector);
    }

    private void setupDepartmentAdapter()
    {
        departmentsAdapter = new DepartmentAdapter(getActivity(), getHelper());
        departmentSpinner.setAdapter(departmentsAdapter);
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Every spinner pick replaces displayedDepartment and fetches from the server
                // again.
                displayedDepartment = departmentsAdapter.getItem(position);
                reloadRegistrations();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Runs after the listener is attached, so a selection change made here reaches
        // onItemSelected and loads that department.
        preselectUsersDepartment();
    }

    private void preselectUsersDepartment()
    {
        Profile profile = null;
        try
        {
            Dao<Profile, Long> dao = getHelper().getDaoWithRuntimeException(Profile.class);
            QueryBuilder<Profile, Long> queryBuilder = dao.queryBuilder();
            PreparedQuery<Profile> query = queryBuilder.prepare();
            // Reads the first stored Profile. With an empty table, profile is null, and the next
            // line throws into the empty catch, so the spinner keeps its default selection.
            profile = dao.queryForFirst(query);

            int position = departmentsAdapter.getPositionByName(profile.getDepartment());
            departmentSpinner.setSelection(position);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSynchronizationFinished(boolean synchronizationBeenSuccessful, Class<? extends Synchronizer> synchronizedComponent, PayDayException error)
    {
        // Refreshes the departments from the database after any synchronization result, successful
        // or not.
        departmentsAdapter.reload();
        if (departmentsAdapter.getCount() > 0)
        {
            // displayedDepartment becomes the first department each time departments exist. With
            // no departments it keeps its previous value.
            displayedDepartment = departmentsAdapter.getItem(0);
        }
        reloadRegistrations();
    }

    private void reloadRegistrations()
    {
        if (displayedDepartment != null)
        {
            // Builds /registration/{username}/approval/{departmentCode}/{from}/{to}, with both
            // dates formatted as yyyy-MM-dd.
            String url = "/registration/" + PaydayApiClient.getUsername() + "/approval/" + displayedDepartment.getDepartmentCode() + "/" +
                    from.toString("yyyy-MM-dd") + "/" + to.toString("yyyy-MM-dd");
            // The refresh indicator shows until onFinish clears it, so it stops on failure as well
            // as success.
            swipeLayout.setRefreshing(true);

            PaydayAsyncClient.get(getActivity(), url, null, new PaydayHttpResponse(getContext())
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    //remove previous registrations
                    DatabaseHelper.deleteEntity(getHelper().getDaoWithRuntimeException(ApprovalRegistration.class));

                    //save new registrations
                    for(RegistrationResponse registrationResponse : deserializeServerAnswer(responseBody))
                    {
                        // A registration that fails to store is logged and skipped, and the rest
                        // are still saved.
                        saveApprovalRegistration(registrationResponse);
                    }
                    // The adapter is reloaded only after all rows are written, because it reads
                    // them from the database.
                    reloadAdapter();
                }

                private void saveApprovalRegistration(RegistrationResponse registrationResponse)
                {
                    try
                    {
                        ApprovalRegistration.storeFromDto(registrationResponse, getHelper());
                    }
                    catch (PayDayException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    swipeLayout.setRefreshing(false);
                }

                private List<RegistrationResponse> deserializeServerAnswer(byte[] responseBody)
                {
                    Gson gson = new Gson();
                    Type registrationListType = new TypeToken<List<RegistrationResponse>>()
                    {
                    }.getType();
                    // The body is read as a JSON array of registrations. Decoding the bytes uses
                    // the platform default charset.
                    return gson.fromJson(new String(responseBody), registrationListType);
                }

                @Override
                public void onFail(int status, String data, Throwable throwable)
                {
                }
            });
        }
    }

    private void reloadAdapter()
    {
        // Changing the threshold calls only this method, so a new threshold reapplies to the
        // stored rows without another server request.
        adapter.reload(calculateIrregularityMinutes());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.approval, menu);
    }

    protected void setupAdapter()
    {
        adapter = new ApprovalAdapter(getActivity(), this.getHelper(), this);
        stickyList.setAdapter(adapter);
    }

    protected void displayCurrentTimes()
    {
        toView.setText(to.toString());
        fromView.setText(from.toString());
        // For example, a threshold of 45 minutes shows as "45" followed by the irregularity label.
        irregularityView.setText(calculateIrregularityMinutes() + " " + getString(R.string.irregularity));
    }

    private int calculateIrregularityMinutes()
    {
        // Worked example: a picker value of 60 becomes 01:00, which gives 1 * 60 + 0 = 60.
        return irregularity.getHourOfDay() * 60 + irregularity.getMinuteOfHour();
    }

    protected void displayDetail(long registrationId)
    {
        detailDisplayer.displayDetail(registrationId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The row position maps to the adapter's registration, and its database id goes to the
        // parent for the detail pane.
        displayDetail(adapter.getItem(position).getId());
    }

    public void showFromDialog()
    {
        new DatePickerDialogHelper(getChildFragmentManager(), from,
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day)
                    {
                        // The picker reports months from zero while LocalDate counts from one, so
                        // month 0 becomes January (1). The labels are refreshed and the list is
                        // fetched again.
                        from = new LocalDate(year, month + 1, day);
                        displayCurrentTimes();
                        reloadRegistrations();
                    }
                }).show();
    }

    public void showToDialog()
    {
        new DatePickerDialogHelper(getChildFragmentManager(), to,
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day)
                    {
                        // The same month shift as for the start date applies. Nothing here checks
                        // that the end date is not before the start date.
                        to = new LocalDate(year, month + 1, day);
                        displayCurrentTimes();
                        reloadRegistrations();
                    }
                }).show();
    }

    public void showIrregularityDialog()
    {
        // Offers whole minutes from 0 to 60.
        NumberPickerDialog.show(getContext(), 0, 60,
                new NumberPickerDialog.NumberPickerResultListener()
                {

                    @Override
                    public void onSelectedNewValue(int newValue)
                    {
                        // The value is added as minutes after midnight, so 60 becomes 01:00 rather
                        // than overflowing the minute field.
                        irregularity = new LocalTime(0, 0).plusMinutes(newValue);
                        displayCurrentTimes();
                        reloadAdapter();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.approve_all)
        {
            DialogInterface.OnClickListener approveAllListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only the positive button approves. Dismissing the dialog or answering no
                    // leaves everything unchanged.
                    if (DialogInterface.BUTTON_POSITIVE == which)
                        approveAllRegistrations();
                }
            };
            SimpleDialogs.showYesNoDialog(getContext(), R.string.approve_all_dialog_title, R.string.approve_all_dialog, approveAllListener);
            // Returning true marks the menu item as handled, so the superclass never sees
            // approve_all.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void approveAllRegistrations()
    {
        if (displayedDepartment == null)
        {
            return;
        }
        // The URL matches the list request but uses approveall, and it adds the current threshold
        // in minutes as the last path segment.
        String url = "/registration/" + PaydayApiClient.getUsername() + "/approveall/" + displayedDepartment.getDepartmentCode() + "/" +
                from.toString("yyyy-MM-dd") + "/" + to.toString("yyyy-MM-dd") + "/" + calculateIrregularityMinutes();
        PaydayAsyncClient.put(getActivity(), url, null, null, new PaydayHttpResponse(getContext())
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // After a bulk approve the whole list is fetched again instead of removing rows
                // one by one.
                reloadRegistrations();
                Toast.makeText(ApprovalListFragment.this.getContext(), ApprovalListFragment.this.getContext().getString(R.string.registrations_approved), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int status, String data, Throwable throwable) { }
        });
    }

    @Override
    public void approveRegistration(final ApprovalRegistration registrationToApprove)
    {
        // A single approve sends PUT /registration/{username}/{id}/approve. On success only that
        // row is dropped locally, with no refetch.
        PaydayAsyncClient.put(getActivity(), "/registration/" + PaydayApiClient.getUsername() + "/" + registrationToApprove.getId() + "/approve", null, null, new PaydayHttpResponse(getContext())
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                removeRegistrationFromDatabase(registrationToApprove);
                Toast.makeText(ApprovalListFragment.this.getContext(), ApprovalListFragment.this.getContext().getString(R.string.registration_approved), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int status, String data, Throwable throwable) { }
        });
    }

    @Override
    public void deleteRegistration(final ApprovalRegistration registrationToRemove)
    {
        // Deletion asks for confirmation first. Only the positive button goes on to the server
        // request.
        DialogInterface.OnClickListener deleteRegisrationListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (DialogInterface.BUTTON_POSITIVE == which)
                    removeRegistration(registrationToRemove);
            }
        };
        SimpleDialogs.showYesNoDialog(getContext(), R.string.registration_remove_dialog_title, R.string.registration_remove_dialog_text, deleteRegisrationListener);
    }

    private void removeRegistration(ApprovalRegistration registrationToRemove)
    {
        // The server is contacted first, and the local row is removed only in that request's
        // success callback.
        removeRegistrationFromServer(registrationToRemove);
    }

    private void removeRegistrationFromDatabase(ApprovalRegistration registrationToRemove)
    {
        try
        {
            Dao<ApprovalRegistration, Long> dao = getHelper().getDaoWithRuntimeException(ApprovalRegistration.class);
            // The database row is deleted before the adapter entry. If the delete throws
            // SQLException, an error dialog is shown and the row stays in the list.
            dao.delete(registrationToRemove);
            adapter.remove(registrationToRemove);
        }
        catch (SQLException e)
        {
            SimpleDialogs.showErrorDialog(context, R.string.error_sql);
        }
    }

    private void removeRegistrationFromServer(final ApprovalRegistration registrationToRemove)
    {
        PaydayAsyncClient.delete(getActivity(), "/Registration/" + PaydayApiClient.getUsername() + "/" + registrationToRemove.getId(),
                new PaydayHttpResponse(getContext())
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        Toast.makeText(ApprovalListFragment.this.getContext(), ApprovalListFragment.this.getContext().getString(R.string.registration_deleted), Toast.LENGTH_SHORT).show();
                        removeRegistrationFromDatabase(registrationToRemove);
                    }

                    @Override
                    public void onFail(int status, String data, Throwable throwable) { }
                });
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh fetches the current department and date range again.
        reloadRegistrations();
    }
}

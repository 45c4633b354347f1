/*
 * Shows the user's quick registrations in a list whose header is used to start a new one, and lets
 * the user close one by tapping it. Views are bound in onCreateView, the header holder and the
 * adapters are built in onViewCreated, and all three adapters reload in onResume and after a
 * successful sync. Saving builds a partial registration from the two header spinners, posts it and
 * stores the server's reply. Closing stamps an end time, posts the registration and, on success,
 * clears its partial flag in the local database. Pull-to-refresh runs the registrations
 * synchronizer and reports the outcome.
 */
package com.galsarix.payday.ui.registrations.quickregistration;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.adapters.QuickRegistrationTypeAdapter;
import com.galsarix.payday.ui.adapters.QuickRegistrationsAdapter;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.ui.dialogs.YesNoDialog;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own refresh listener and list click listener, so the swipe layout and the list both
 * call back into this instance.
 */
@SuppressWarnings("ConstantConditions")
public class QuickRegistrationFragment extends SynchronizablePaydayFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    /**
     * Inflated in onCreateView and handed to both the view holder and the list in onViewCreated,
     * so it must exist before onViewCreated runs.
     */
    View header;
    /**
     * Package-visible so the view injector can assign it; it stays null until onCreateView injects
     * the layout.
     */
    ListView quickregistrationList;
    private QuickRegistrationsAdapter registrationsAdapter;
    private DepartmentAdapter departmentsAdapter;
    private QuickRegistrationTypeAdapter registrationTypesAdapter;
    SwipeRefreshLayout swipeLayout;
    /**
     * Wraps the header's date label and spinners. It is created in onViewCreated, and onResume and
     * the save handler both rely on that having run.
     */
    private QuickRegistrationViewHolder viewHolder;
    private BroadcastReceiver syncReceiver;
    /**
     * Loaded once in onCreateView and reused when a closed registration is written back.
     */
    private Dao<Registration, Long> registrationDao;

    /**
     * Adds the registrations synchronizer to the inherited list, so the synchronize() call made on
     * pull-to-refresh includes it.
     */
    public QuickRegistrationFragment() {
        super();
        synchronizers.add(RegistrationsSynchronizer.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quickregistration, container, false);
        // Injection must come before setupPullToRefresh, which reads swipeLayout.
        ButterKnife.inject(this, v);
        getActivity().setTitle(getString(R.string.quick_registration));

        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the save action
        // would not appear.
        this.setHasOptionsMenu(true);
        // Inflated with no parent, because the list attaches it later as a header row.
        header = inflater.inflate(R.layout.quickregistration_header, null);
        setupPullToRefresh();
        loadDaos();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.quick_registration, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The save action creates a new quick registration from the two header spinners.
            case R.id.save:
                onSaveButtonPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The registration adapter comes first because its setAdapter call must follow addHeaderView.
     * The department adapter comes last because it also preselects the user's department.
     */
    private void setupAdapters() {
        setupRegistrationAdapter();
        setupRegistrationTypesAdapter();
        setupDepartmentAdapter();
    }

    private void loadDaos() {
        registrationDao = getHelper().getDaoWithRuntimeException(Registration.class);
    }

    private void setupPullToRefresh() {
        swipeLayout.setOnRefreshListener(this);
        // Four colours that the refresh indicator cycles through.
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The holder injects the header's widgets, so header must already have been inflated by
        // onCreateView.
        viewHolder = new QuickRegistrationViewHolder(header);
        // Adding the header before setupAdapters calls setAdapter keeps the header within the
        // list's adapter on all platform versions. It is not selectable, since it holds no
        // registration to close.
        this.quickregistrationList.addHeaderView(header, null, false);
        // Initialize the adapters
        setupAdapters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated has created the adapters, and refreshes data that may have
        // changed while the fragment was not in the foreground.
        registrationsAdapter.reload();
        departmentsAdapter.reload();
        registrationTypesAdapter.reload();
        // Gives the full weekday name, the abbreviated month, a two-digit day and a four-digit
        // year in the default locale. It is recomputed on each resume, so the header shows the
        // current day.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd, yyyy");
        String currentDateandTime = sdf.format(new Date());
        viewHolder.dateView.setText(currentDateandTime);
    }

    private void setupRegistrationAdapter() {
        registrationsAdapter = new QuickRegistrationsAdapter(getActivity(), getHelper());
        quickregistrationList.setAdapter(registrationsAdapter);
        // A tap on a row comes back to onItemClick, which offers to close that registration.
        quickregistrationList.setOnItemClickListener(this);
    }

    private void setupDepartmentAdapter() {
        departmentsAdapter = new DepartmentAdapter(getActivity(), getHelper());
        viewHolder.departmentSpinner.setAdapter(departmentsAdapter);
        preselectUsersDepartment();
    }

    /**
     * Selects the department of the first stored profile. The profile query has no conditions, so
     * it returns the first row, or null when the table is empty. Any failure, including a null
     * user, is swallowed, and the spinner keeps its default selection.
     */
    private void preselectUsersDepartment() {
        try {
            Dao<Profile, Long> profileDao = getHelper().getDaoWithRuntimeException(Profile.class);
            QueryBuilder<Profile, Long> builder = profileDao.queryBuilder();
            Profile user = profileDao.queryForFirst(builder.prepare());
            int position = departmentsAdapter.getPositionByName(user.getDepartment());
            viewHolder.departmentSpinner.setSelection(position);
        } catch (Exception e) {
        }
    }

    private void setupRegistrationTypesAdapter() {
        registrationTypesAdapter = new QuickRegistrationTypeAdapter(getActivity(), getHelper());
        viewHolder.registrationTypeSpinner.setAdapter(registrationTypesAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in the position, and parent.getItemAtPosition resolves through the
        // header-wrapping adapter, so the index lines up with the registration rows; the header
        // itself is not selectable and never reaches here.
        final Registration registration = (Registration) parent.getItemAtPosition(position);
        // Nothing is sent until the user confirms; a "no" answer leaves the registration as it
        // was.
        YesNoDialog dialog = new YesNoDialog(getString(R.string.closeing_registration),
                getString(R.string.close_registration_question));
        dialog.setResultReciever(new YesNoDialog.OnYesNoResultListener() {
            @Override
            public void onYesNoDialogResult(boolean result) {
                if (result) {
                    // Shown before the request starts and dismissed in this response's onFinish.
                    final ProgressDialog loadingDialog = SimpleDialogs.showLoadingDialog(getActivity());

                    // The end time is set before convertToJson, so the posted JSON carries it.
                    registration.setEndTime(new Date());
                    PaydayAsyncClient.post(getActivity(), "/registration/" + PaydayApiClient.getUsername(), null,
                            PaydayApiClient.jsonToEntity(registration.convertToJson()), new PaydayHttpResponse(getContext()) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    try {
                                        getHelper().getDaoWithRuntimeException(Registration.class).update(registration);
                                    } catch (SQLException e) {
                                        Logger.error(e);
                                    }

                                    // Clearing partial marks the registration as closed. It is
                                    // then written through the DAO loaded in onCreateView.
                                    registration.setPartial(false);
                                    try {
                                        registrationDao.update(registration);
                                    } catch (SQLException e) {
                                        Logger.error("Registration was not updated in db", e);
                                    }
                                    // Reloads after the database writes, so the list reflects the
                                    // closed state.
                                    registrationsAdapter.reload();
                                    SimpleDialogs.showOkDialog(getActivity(),
                                            getResources().getString(R.string.registration_closed));
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Dismisses the loading dialog that was opened before the
                                    // request.
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onFail(int statusCode, String responseMessage, Throwable e) {
                                }
                            }
                    );
                }
            }
        });
        // The tag under which the confirmation dialog is added to the fragment manager.
        dialog.show(getFragmentManager(), "NoticeDialogFragment");
    }

    /**
     * Add new partial registration and sends data to server
     */
    public void onSaveButtonPressed() {
        RegistrationType registrationType = (RegistrationType) viewHolder.registrationTypeSpinner.getSelectedItem();
        Department department = (Department) viewHolder.departmentSpinner.getSelectedItem();

        // If either spinner is empty, its selected item is null, and nothing can be registered.
        if (registrationType == null || department == null) {
            return;
        }
        // Builds an open registration that starts now, from the two selected items.
        Registration quick = prepareRegistrationEntity(registrationType, department);
        // The dialog is handed to the request so that its onFinish can dismiss it.
        ProgressDialog creatingDialog = SimpleDialogs.showLoadingDialog(getActivity());

        sendSaveRegistrationPostRequest(quick, creatingDialog);
    }

    private void sendSaveRegistrationPostRequest(Registration quick, final ProgressDialog creatingDialog) {
        // Posts the new registration as JSON under the current username. The server's reply is
        // what gets stored locally.
        PaydayAsyncClient.post(getActivity(), "/Registration/" + PaydayApiClient.getUsername(),
                null, PaydayApiClient.jsonToEntity(quick.convertToJson()),
                new PaydayHttpResponse(getContext()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The reply body is logged as text and then passed, with the database
                        // helper, to storeFromDto. The adapter reload that follows shows the
                        // result in the list.
                        Logger.debug(new String(responseBody));
                        try {
                            Registration.storeFromDto(responseBody, getHelper());
                            registrationsAdapter.reload();
                            SimpleDialogs.showOkDialog(getActivity(), getResources().getString(R.string.registration_saved));
                        } catch (PayDayException e) {
                            // The dialog text comes from the exception's getUiMessage, given the
                            // database error string resource.
                            SimpleDialogs.showOkDialog(getActivity(),
                                    e.getUiMessage(QuickRegistrationFragment.this.context, R.string.database_error));
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        creatingDialog.dismiss();
                    }

                    @Override
                    public void onFail(int statusCode, String responseMessage, Throwable e) {

                    }
                }
        );
    }

    /**
     * Builds an unsaved registration marked partial: it starts now, takes the type's default break
     * time and gets no end time here. Closing it through onItemClick later sets the end time and
     * clears partial.
     */
    private Registration prepareRegistrationEntity(RegistrationType registrationType, Department department) {
        Registration quick = new Registration();
        quick.setBreakTime(registrationType.getDefaultBreakTime());
        quick.setStartTime(new Date());
        quick.setPartial(true);
        quick.setDepartment(department);
        quick.setRegistrationType(registrationType);
        return quick;
    }

    /**
     * Holds the header widgets. Its fields are package-visible so the view injector can assign
     * them from the header view passed to the constructor.
     */
    protected class QuickRegistrationViewHolder {
        Spinner departmentSpinner;
        Spinner registrationTypeSpinner;
        TextView dateView;

        public QuickRegistrationViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    @Override
    public void onRefresh() {
        // Starts the inherited synchronization, which includes the registrations synchronizer
        // added in the constructor.
        synchronize();
    }

    @Override
    public void onSynchronizationFinished(boolean success, Class synchronizerClass, PayDayException e) {
        // The indicator is stopped only when the swipe layout has been injected.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        // There are three outcomes. Success reloads all three adapters; failure with an exception
        // shows that exception's message; failure without one calls Util.logout with the relogin
        // error message.
        if (success) {
            registrationsAdapter.reload();
            registrationTypesAdapter.reload();
            departmentsAdapter.reload();
        } else if (e != null) {
            SimpleDialogs.showErrorDialog(context, e.getUiMessage(context, R.string.error_synchronization));
        } else {
            Util.logout(context, R.string.error_sync_relogin);
        }
    }
}

/*
 * Shows one department's duty schedule for one day and lets a manager move between days, switch
 * department, approve or delete entries. The date, the department and the two path fields are the
 * shared state: reload builds the day's path from the date and department, marks it as the latest
 * request and fetches it asynchronously, handing the parsed day to the subclass through
 * displayLoadedDay. Arrows, the date picker, the spinner, pull to refresh, a finished
 * synchronization, a returning activity and a successful delete all end in reload. Subclasses
 * supply the layout, the list adapter and how a day is drawn.
 */
package com.galsarix.payday.ui.workplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleForDayResponse;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.adapters.WorkplanAdapter;
import com.galsarix.payday.ui.base.SynchronizablePaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.ui.dialogs.YesNoDialog;
import com.galsarix.payday.ui.helpers.DatePickerDialogHelper;
import com.galsarix.payday.ui.workplan.dutyschedule.WorkScheduleEditActivity;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public abstract class AbstractManagerDutyScheduleListFragment extends SynchronizablePaydayFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, WorkplanAdapter.WorkplanItemActionListener {

    /**
     * Request code for the edit screen; onActivityResult reloads without checking it.
     */
    private static final int REQUEST_EDIT_SCHEDULE = 1;

    @InjectView(R.id.date)
    protected TextView dateView;
    @InjectView(R.id.year)
    protected TextView yearView;
    @InjectView(R.id.departmentSpinner)
    protected Spinner departmentSpinner;
    @InjectView(R.id.stickyList)
    protected ListView listView;
    @InjectView(R.id.swipe_container)
    protected SwipeRefreshLayout swipeLayout;

    protected DepartmentAdapter departmentsAdapter;
    /**
     * Starts as today's date in the device's default zone; it is replaced rather than changed,
     * since LocalDate is immutable.
     */
    protected LocalDate date = new LocalDate();
    /**
     * Null until departments load, the spinner selects one or a saved id is restored; reload does
     * nothing while it is null.
     */
    protected Department displayedDepartment;
    /** Path of the latest day load; answers to earlier loads are dropped. */
    protected String requestedUrl;
    /** Path of the day the list shows, null while it shows none. */
    protected String loadedUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to come before the setup calls, which all dereference the injected views.
        View view = inflateView(inflater, container);
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);
        setupDepartmentAdapter();
        setupAdapter();
        setupPullToRefresh();
        displayCurrentTimes();
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // No department is saved until one is chosen (displayedDepartment is null until
        // departments load or one is selected).
        if (displayedDepartment != null) {
            outState.putLong("departmentId", displayedDepartment.getId());
        }
        // LocalDate is Serializable, which lets the date round-trip through the bundle and be cast
        // back in onActivityCreated.
        outState.putSerializable("date", date);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("departmentId")) {
                // getLong returns a primitive that is boxed to Long, so this picks the id
                // overload, which also moves the spinner, rather than
                // changeDepartment(Department).
                changeDepartment(savedInstanceState.getLong("departmentId"));
            }
            // A saved state always carries the date, since onSaveInstanceState writes it
            // unconditionally, so the cast gets a LocalDate.
            date = (LocalDate) savedInstanceState.getSerializable("date");
            displayCurrentTimes();
        }
    }

    /**
     * The Department overload below only stores the value; this one also moves the spinner to the
     * department's position.
     */
    public void changeDepartment(Long departmentId) {
        int departmentPosition = departmentsAdapter.getPositionById(departmentId);
        departmentSpinner.setSelection(departmentPosition);
        displayedDepartment = getDepartmentById(departmentId);
    }

    /**
     * Takes the first spinner entry without fetching anything; a later reload is needed to show
     * its day.
     */
    public void onDepartmentsLoaded() {
        displayedDepartment = departmentsAdapter.getItem(0);
    }

    private void setupPullToRefresh() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void setupDepartmentAdapter() {
        departmentsAdapter = new DepartmentAdapter(getActivity(), getHelper());
        departmentSpinner.setAdapter(departmentsAdapter);
        // Every selection, by the user or by setSelection, stores the chosen department and
        // fetches its day.
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Department department = departmentsAdapter.getItem(i);
                changeDepartment(department);
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Runs after the listener is set, so the selection made here also goes through it.
        preselectUsersDepartment();
    }

    private void preselectUsersDepartment() {
        // Reads the first stored Profile and selects the entry whose name matches its department;
        // with no profile, or any exception on the way, the spinner keeps its selection.
        try {
            Dao dao = getHelper().getDaoWithRuntimeException(Profile.class);
            Profile profile = (Profile) dao.queryForFirst(dao.queryBuilder().prepare());
            if (profile != null) {
                int departmentPosition = departmentsAdapter.getPositionByName(profile.getDepartment());
                departmentSpinner.setSelection(departmentPosition);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after any returning activity, whatever the request or result code, so changes
        // made on the edit screen show up.
        reload();
    }

    protected void reload() {
        if (displayedDepartment == null) {
            return;
        }
        // Example path: /workschedule/<user>/day/<department code>/<date as yyyy-MM-dd>.
        final String resourceUrl = "/workschedule/" + PaydayApiClient.getUsername() + "/day/" +
                displayedDepartment.getDepartmentCode() + "/" + date.toString("yyyy-MM-dd");
        // Example: two quick right-arrow taps request day N+1, then N+2; requestedUrl now holds
        // the N+2 path, so a late N+1 answer fails the check below and is dropped.
        requestedUrl = resourceUrl;
        swipeLayout.setRefreshing(true);
        PaydayAsyncClient.get(getActivity(), resourceUrl, null, new PaydayHttpResponse(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!resourceUrl.equals(requestedUrl)) {
                    return;
                }
                // Recorded before drawing so that onFail of a later refresh of this same path
                // knows the day is already on screen.
                loadedUrl = resourceUrl;
                WorkScheduleForDayResponse response = deserializeServerAnswer(responseBody);
                WorkScheduleForDay workScheduleForDay = new WorkScheduleForDay(response, displayedDepartment);
                displayLoadedDay(workScheduleForDay);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeLayout.setRefreshing(false);
            }

            private WorkScheduleForDayResponse deserializeServerAnswer(byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset before Gson maps
                // the JSON onto WorkScheduleForDayResponse.
                return new Gson().fromJson(new String(responseBody), WorkScheduleForDayResponse.class);
            }

            // The handler has shown the error; a day loaded for another date or department is
            // cleared so it does not stand under this one's label.
            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {
                // Example: a failed refresh of the day already shown leaves loadedUrl equal to
                // resourceUrl and keeps the list; a failed switch to another day clears it; a
                // failure of a superseded request changes nothing.
                if (resourceUrl.equals(requestedUrl) && !resourceUrl.equals(loadedUrl)) {
                    displayNoDay();
                }
            }

        });
    }

    protected abstract void displayLoadedDay(WorkScheduleForDay workScheduleForDay);

    /**
     * Draws a day with empty open-shift and employee lists, so subclasses use one drawing path for
     * loaded and blank days.
     */
    protected void displayNoDay() {
        WorkScheduleForDayResponse empty = new WorkScheduleForDayResponse();
        empty.openShifts = new LinkedList<>();
        empty.employees = new LinkedList<>();
        // With no path recorded, any later failure of the latest request clears the list again.
        loadedUrl = null;
        displayLoadedDay(new WorkScheduleForDay(empty, displayedDepartment));
    }

    @Override
    public void onSynchronizationFinished(boolean success, Class<? extends Synchronizer> synchronizer, PayDayException ex) {
        departmentsAdapter.reload();
        if (departmentsAdapter.getCount() > 0 && displayedDepartment == null) {
            displayedDepartment = departmentsAdapter.getItem(0);
        }
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item goes into the intent as an extra, so WorkScheduleItem must be Serializable or
        // Parcelable.
        WorkScheduleItem selectedItem = (WorkScheduleItem) parent.getItemAtPosition(position);
        Intent subordinateEditIntent = new Intent(getActivity(), WorkScheduleEditActivity.class);
        subordinateEditIntent.putExtra("workplan", selectedItem);
        // getParentFragment() is dereferenced, so this fragment must sit inside another fragment.
        getParentFragment().startActivityForResult(subordinateEditIntent, REQUEST_EDIT_SCHEDULE);
    }

    protected abstract void setupAdapter();

    protected abstract View inflateView(LayoutInflater layoutInflater, ViewGroup container);

    protected void displayCurrentTimes() {
        // E MMM d gives a short weekday, short month and day of month; the year goes to its own
        // label.
        dateView.setText(date.toString("E MMM d"));
        yearView.setText(date.toString("YYYY"));
    }

    @OnClick(R.id.date)
    public void showDateDialog() {
        DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(getChildFragmentManager(),
                date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                // The +1 maps the picker's zero-based month onto Joda's 1-based month, e.g. 0
                // becomes 1.
                changeDate(new LocalDate(year, monthOfYear + 1, dayOfMonth));
                displayCurrentTimes();
                reload();
            }
        });
        datePickerDialog.show();
    }

    @OnClick(R.id.left_arrow)
    public void leftArrowClicked() {
        loadPreviousDay();
    }

    private void loadPreviousDay() {
        // The date must change before reload, which reads it to build the request path.
        changeDate(date.minusDays(1));
        reload();
        displayCurrentTimes();
    }

    @OnClick(R.id.right_arrow)
    public void rightArrowClicked() {
        loadNextDay();
    }

    private void loadNextDay() {
        changeDate(date.plusDays(1));
        reload();
        displayCurrentTimes();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onWorkplanApprove(final WorkScheduleItem item) {
        // The loading dialog is dismissed on both outcomes below.
        final ProgressDialog loadingDialog = SimpleDialogs.showLoadingDialog(getActivity());
        final String resourceUrl = "/WorkSchedule/" + PaydayApiClient.getUsername() + "/approveasmanager";
        ByteArrayEntity entity = convertToJson(item);

        PaydayAsyncClient.put(getActivity(), resourceUrl, null, entity, new PaydayHttpResponse(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success starts a synchronization instead of the direct reload that deleteItem
                // uses.
                synchronize();
                loadingDialog.dismiss();
                SimpleDialogs.showOkDialog(getActivity(), getString(R.string.workplan_approved));
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.failed_to_approved_workplan, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Builds a body like {"itemId":7,"userName":"<login>"}; a HashMap gives no fixed key order.
     */
    private ByteArrayEntity convertToJson(WorkScheduleItem item) {
        Map<String, Object> data = new HashMap<>();
        data.put("itemId", item.getId());
        data.put("userName", item.getLogin());
        Gson gson = new GsonBuilder().create();
        String serializedJson = gson.toJson(data);
        Logger.debug("Work schedule serialized: " + serializedJson);
        ByteArrayEntity entity;
        // Every Java platform supports UTF-8, so the wrap only satisfies the checked exception.
        try {
            entity = new ByteArrayEntity(serializedJson.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return entity;
    }

    @Override
    public void onWorkplanShift(final WorkScheduleItem item) {

    }

    @Override
    public void onWorkplanDelete(WorkScheduleItem item) {
        final WorkScheduleItem finalItem = item;
        YesNoDialog.OnYesNoResultListener yesNoListener = new YesNoDialog.OnYesNoResultListener() {
            @Override
            public void onYesNoDialogResult(boolean yes) {
                // Only a yes deletes; a no does nothing.
                if (yes)
                    deleteItem(finalItem);
            }
        };
        YesNoDialog yesNoDialog = new YesNoDialog(getString(R.string.delete_workplan_item), getString(R.string.delete_item_question));
        yesNoDialog.setResultReciever(yesNoListener);
        yesNoDialog.show(getFragmentManager(), "WorkplanDialogFragment");
    }

    /**
     * Sends a delete request for one item; on success it fetches the day again and shows a
     * confirmation, and on failure it only closes the loading dialog.
     */
    protected void deleteItem(WorkScheduleItem item) {
        final ProgressDialog loadingDialog = SimpleDialogs.showLoadingDialog(getActivity());
        final String resourceUrl = "/WorkSchedule/" + PaydayApiClient.getUsername();
        ByteArrayEntity entity = convertToJsonDelete(item);

        PaydayAsyncClient.post(getActivity(), resourceUrl, null, entity, new PaydayHttpResponse(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                reload();
                SimpleDialogs.showOkDialog(getActivity(), getString(R.string.workplan_deleted));
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * Builds {"items":[{"id":7,"action":"delete","date":...}],"userName":...}: a one-element list,
     * with the date written by PaydayApiDateFormater.
     */
    private ByteArrayEntity convertToJsonDelete(WorkScheduleItem item) {
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> jsonItem = new HashMap<>();
        jsonItem.put("id", item.getId());
        jsonItem.put("action", "delete");
        jsonItem.put("date", PaydayApiDateFormater.formatDate(item.getDate()));
        List<Map<String,Object>> internalValue = new LinkedList<>();
        internalValue.add(jsonItem);
        data.put("items", internalValue);
        data.put("userName", item.getLogin());
        Gson gson = new GsonBuilder().create();
        String serializedJson = gson.toJson(data);
        Logger.debug("Work schedule serialized: " + serializedJson);
        ByteArrayEntity entity;
        try {
            entity = new ByteArrayEntity(serializedJson.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return entity;
    }

    /**
     * Only stores the date; callers refresh the labels and call reload themselves, as the arrow
     * and picker handlers do.
     */
    protected void changeDate(LocalDate date) {
        this.date = date;
    }

    /**
     * Stores the department without moving the spinner or reloading.
     */
    protected void changeDepartment(Department department) {
        displayedDepartment = department;
    }

    /**
     * Looks only among the departments currently loaded into the adapter.
     */
    protected Department getDepartmentById(long departmentId) {
        return departmentsAdapter.getDepartmentById(departmentId);
    }

}

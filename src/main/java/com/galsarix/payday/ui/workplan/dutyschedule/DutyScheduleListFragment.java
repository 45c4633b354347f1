/*
 * Loads one department's duty schedule for one day from the server and shows it as a sorted list
 * under a header with open over closed shift counts, total hours and total cost. reload builds the
 * request URL from user name, department code and date, and its callbacks act only for the newest
 * request. displayLoadedDay flattens employee rows into items, drops two status kinds, sorts the
 * rest and feeds the adapter and the summary. Date and department changes are copied into the
 * parent DutyScheduleFragment, which hands them back in onActivityCreated after a restore, so the
 * parent must be of that type.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.workplan.dutyschedule.DutyScheduleSummaryCalculator;
import com.galsarix.payday.api.dto.workplan.dutyschedule.WorkScheduleForDayResponse;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleRow;
import com.galsarix.payday.synchronization.synchronizers.DepartmentSynchronizer;
import com.galsarix.payday.ui.adapters.DutyScheduleAdapter;
import com.galsarix.payday.ui.workplan.AbstractManagerDutyScheduleListFragment;
import com.galsarix.payday.ui.workplan.DutyScheduleComparer;
import com.galsarix.payday.utils.Constants;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Period;

public class DutyScheduleListFragment extends AbstractManagerDutyScheduleListFragment {
    TextView totalHoursView;
    /**
     * Both counts start at zero, so the header shows 0/0 before the first load.
     */
    int openShifts = 0;
    int closeShifts = 0;

    TextView totalKrCost;

    TextView openShiftsView;

    private static final int REQUEST_NEW_SCHEDULE = 1;
    Period totalHours;
    BigDecimal totalCost;

    FloatingActionButton floatingActionButton;

    protected DutyScheduleAdapter adapter;

    {
        // Zero defaults let onCreateView draw the header before any day has loaded.
        this.totalHours = new Period(0);
        this.totalCost = new BigDecimal(0);

        // Adds DepartmentSynchronizer to the synchronizers list inherited from the base class.
        synchronizers.add(DepartmentSynchronizer.class);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dutyschedule, container, false);
    }

    private void attachFloatingButtonToTheList() {
        floatingActionButton.attachToListView(listView);
    }

    @Override
    protected void setupAdapter() {
        // The fragment is passed to the adapter and also handles item clicks.
        adapter = new DutyScheduleAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The base onCreateView must run first, so listView and the button are bound before they
        // are linked.
        attachFloatingButtonToTheList();
        displaySummaryHeader();

        return view;
    }

    private void calculateAndDisplaySummaryHeader(WorkScheduleForDay response) {
        calculateSummary(response);
        displaySummaryHeader();
    }

    private void displaySummaryHeader() {
        openShiftsView.setText(openShifts + "/" + closeShifts);
        totalHoursView.setText(formatTotalHours());
        totalKrCost.setText(totalCost.toString());
    }

    /**
     * Stores the calculator's four results in fields, so displaySummaryHeader can redraw the last
     * loaded day.
     */
    private void calculateSummary(WorkScheduleForDay response) {
        DutyScheduleSummaryCalculator calculator = new DutyScheduleSummaryCalculator(response);
        calculator.calculate();

        totalHours = calculator.getTotalHours();
        totalCost = calculator.getTotalCost();
        openShifts = calculator.getOpenShifts();
        closeShifts = calculator.getCloseShifts();
    }

    /**
     * With 3600 in SECONDS_PER_HOUR, 9000 seconds gives 2.50.
     */
    private String formatTotalHours() {
        return BigDecimal.valueOf(totalHours.toStandardSeconds().getSeconds())
                .divide(Constants.SECONDS_PER_HOUR, 2, RoundingMode.HALF_DOWN).toString();
    }

    public void createDutySchedule() {
        Intent intent = new Intent(getActivity(), WorkScheduleAddActivity.class);
        intent.putExtra("date", date);
        // Started from the parent, so the result reaches DutyScheduleFragment.onActivityResult,
        // which reloads both child views.
        getParentFragment().startActivityForResult(intent, REQUEST_NEW_SCHEDULE);
    }

    @Override
    protected void reload() {
        // No request is made until a department is shown.
        if (displayedDepartment == null) return;
        // The last path segment is the date in yyyy-MM-dd form, after the user name and department
        // code.
        final String url = "/workschedule/" + PaydayApiClient.getUsername() + "/day/" + displayedDepartment.getDepartmentCode() + "/" + date.toString("yyyy-MM-dd");
        // Recorded before sending, so each callback can tell whether it belongs to the newest
        // request.
        requestedUrl = url;

        swipeLayout.setRefreshing(true);
        PaydayAsyncClient.get(getActivity(), url, null, new PaydayHttpResponse(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.debug(new String(response));
                // Only the latest load fills the list; an earlier, slower answer is dropped.
                if (!url.equals(requestedUrl)) {
                    return;
                }
                // Marks which request the shown list came from; onFail reads it to decide whether
                // to clear.
                loadedUrl = url;
                WorkScheduleForDay workScheduleForDay = new WorkScheduleForDay(deserializeServerAnswer(response), displayedDepartment);

                DutyScheduleListFragment.this.displayLoadedDay(workScheduleForDay);
            }

            @Override
            public void onFail(int statusCode, String response, Throwable error) {
                Logger.debug("Sem nechci :-)");
                // The handler has shown the error; a day loaded for another date or department
                // is cleared so it does not stand under this one's label.
                if (url.equals(requestedUrl) && !url.equals(loadedUrl)) {
                    displayNoDay();
                }
            }


            @Override
            public void onFinish() {
                // onFinish runs for stale requests as well, so the refresh indicator is cleared
                // whichever request ends.
                super.onFinish();
                swipeLayout.setRefreshing(false);
            }

            private WorkScheduleForDayResponse deserializeServerAnswer(byte[] response) {
                // The bytes are decoded with the platform default charset before Gson parses them.
                return new Gson().fromJson(new String(response), WorkScheduleForDayResponse.class);
            }
        });
    }

    @Override
    protected void displayLoadedDay(WorkScheduleForDay response) {
        List<WorkScheduleItem> workScheduleItems = new LinkedList<>();
        // Each item gets its row's full name and username, which the item holders use to choose
        // the open or assigned look.
        for (WorkScheduleRow scheduleRow : response.getEmployees()) {
            for (WorkScheduleItem scheduleItem : scheduleRow.getWorkScheduleItems()) {
                scheduleItem.setFullName(scheduleRow.getFullName());
                scheduleItem.setLogin(scheduleRow.getUsername());

                // Exact matches on canwork and cantwork are left out of the list; the summary
                // below is computed from the full response, not from this filtered list.
                if (!scheduleItem.getStatus().equals("canwork") && !scheduleItem.getStatus().equals("cantwork")) {
                    workScheduleItems.add(scheduleItem);
                }
            }
        }

        // Sorted before being handed over, so the adapter receives the items already ordered by
        // DutyScheduleComparer.
        Collections.sort(workScheduleItems, new DutyScheduleComparer());

        // Open shifts go in as a separate list from the assigned items.
        adapter.replaceItems(workScheduleItems, response.getOpenShifts());
        calculateAndDisplaySummaryHeader(response);
    }

    @Override
    protected void changeDate(LocalDate date) {
        // Copied into the parent so it survives a restart and is read back in onActivityCreated.
        super.changeDate(date);
        ((DutyScheduleFragment) getParentFragment()).changeDate(date);
    }

    @Override
    protected void changeDepartment(Department department) {
        // The parent keeps the department id; onActivityCreated uses it to select the spinner
        // entry again.
        super.changeDepartment(department);
        ((DutyScheduleFragment) getParentFragment()).changeDepartmentId(department.getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The parent has no department id if none was chosen before the restart.
            Long departmentId = ((DutyScheduleFragment) getParentFragment()).getDepartmentId();
            if (departmentId != null) {
                int departmentListPosition = departmentsAdapter.getPositionById(departmentId);

                // The spinner is moved to the saved department and displayedDepartment is set, so
                // reload can build its URL again.
                departmentSpinner.setSelection(departmentListPosition);

                displayedDepartment = getDepartmentById(departmentId);
            }
            date = ((DutyScheduleFragment) getParentFragment()).getDate();
            // Called after the date is taken back from the parent, so the shown times match the
            // restored date.
            displayCurrentTimes();
        }
    }
}

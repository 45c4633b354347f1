/*
 * Shows one week of duty shifts for a chosen department in a fixed-header table and lets the user
 * page weeks, pick a date, and edit, delete, reassign or drag shifts. The state is date, the
 * Monday-based week fromDate..toDate derived from it, and the displayed department. Every date
 * change goes through changeDate and every department change through changeDepartment; both copy
 * the value to the parent DutyScheduleFragment, which hands it back in onActivityCreated after
 * recreation. reload starts an asynchronous WeekScheduleLoader for the seven dates, and only the
 * newest loader may fill the adapter. Taps arrive in clickOnItem and drops in MyDragListener, and
 * each successful server change ends in reload.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleEmployeeForOfferDTO;
import com.galsarix.payday.api.dto.workplan.WorkScheduleEmployeeForOfferDTO.EmployeeForOffer;
import com.galsarix.payday.logic.dutyschedule.EmployeeRow;
import com.galsarix.payday.logic.dutyschedule.dataloader.WeekScheduleLoader;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.model.workplan.dutyschedule.WorkScheduleForDay;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.adapters.fixedtable.WorkScheduleTableAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.ui.helpers.DatePickerDialogHelper;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Must be nested in a DutyScheduleFragment: every parent call casts getParentFragment() to that
 * type.
 */
public class DutyScheduleWeekViewFragment  extends PaydayFragment implements WorkScheduleClickListener {
    @InjectView(R.id.date)
    protected TextView dateView;
    @InjectView(R.id.year)
    protected TextView yearView;
    @InjectView(R.id.departmentSpinner)
    protected Spinner departmentSpinner;
    @InjectView(R.id.table)
    TableFixHeaders table;

    /**
     * Built once in setupAdapter; each completed load replaces its rows.
     */
    protected WorkScheduleTableAdapter adapter;
    protected DepartmentAdapter departmentsAdapter;
    protected Department displayedDepartment;
    /**
     * The day the user picked or navigated to, initially today; the labels show it, and
     * adjustToWeek derives fromDate and toDate from it.
     */
    protected LocalDate date = new LocalDate();
    protected LocalDate fromDate = new LocalDate();
    /**
     * Exclusive end of the week: the Monday after fromDate.
     */
    protected LocalDate toDate = new LocalDate();

    private static final int WEEK_LENGTH = 7;
    /** The latest week load; only its answer fills the table. */
    private WeekScheduleLoader loader;


    /**
     * Request codes for activities started through the parent fragment, so the parent receives
     * their results.
     */
    private static final int REQUEST_NEW_SCHEDULE = 1;
    private static final int REQUEST_EDIT_SCHEDULE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_dutyschedule_week, container, false);
        // Binding has to come first, because the following calls use departmentSpinner, dateView
        // and table.
        ButterKnife.inject(this, view);
        setupDepartmentAdapter();
        adjustToWeek();
        displayCurrentTimes();
        setupAdapter();
        // Loads only once displayedDepartment is set, which happens through the spinner's
        // selection listener or the restore in onActivityCreated.
        reload();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only after recreation: this fragment's fields start fresh, so department and date are
        // taken back from the parent, which changeDepartment and changeDate kept up to date.
        if ((savedInstanceState != null)) {
            // The department id stored in the parent, null if none was chosen before the restart.
            Long departmentId = ((DutyScheduleFragment) getParentFragment()).getDepartmentId();
            if (departmentId != null) {
                int position = departmentsAdapter.getPositionById(departmentId);
                departmentSpinner.setSelection(position);
                displayedDepartment = getDepartmentById(departmentId);
            }

            // changeDate recomputes the week and writes the same date back to the parent.
            changeDate(((DutyScheduleFragment) getParentFragment()).getDate());
            displayCurrentTimes();
        }
    }

    protected void displayCurrentTimes() {
        // Shows date, not fromDate: after picking a Thursday the label names that Thursday while
        // the table starts on the Monday before it.
        dateView.setText(date.toString("E MMM d"));
        yearView.setText(date.toString("YYYY"));
    }

    private void setupDepartmentAdapter() {
        departmentsAdapter = new DepartmentAdapter(getActivity(), getHelper());
        departmentSpinner.setAdapter(departmentsAdapter);
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order matters, because changeDepartment sets displayedDepartment, which reload
                // reads.
                Department department = departmentsAdapter.getItem(position);
                changeDepartment(department);
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Runs after the listener is attached, so a selection made here reaches changeDepartment
        // and reload through that listener.
        preselectUsersDepartment();
    }

    private void preselectUsersDepartment(){
        try {
            Dao<Profile, ?> dao = getHelper().getDaoWithRuntimeException(Profile.class);
            // Takes the first stored Profile and selects the spinner entry whose name equals its
            // department. With no profile, or if the query throws, the spinner keeps its current
            // entry.
            Profile profile = dao.queryForFirst(dao.queryBuilder().prepare());
            if (profile != null) {
                int position = departmentsAdapter.getPositionByName(profile.getDepartment());
                departmentSpinner.setSelection(position);
            }
        } catch (Exception e) {
        }
    }

    protected void setupAdapter(){
        Drawable shape = getResources().getDrawable(R.drawable.background_workplan);

        // The fragment itself is the click listener, so taps on items land in clickOnItem;
        // MyDragListener handles drops on table cells.
        adapter = new WorkScheduleTableAdapter(getContext(), this, new MyDragListener(shape));
        table.setAdapter(adapter);
    }



    protected void reload(){
        if (displayedDepartment != null) {
            // The loader runs asynchronously and replaces the table contents only in
            // onPostExecute; the answer of an earlier, slower load is dropped.
            loader = new WeekScheduleLoader(getContext(), displayedDepartment, generateDatesList()) {
                @Override
                protected void onPostExecute(Map<LocalDate, WorkScheduleForDay> scheduleForDays) {
                    // Two quick arrow taps start two loaders and the field then points to the
                    // second, so the first one's result fails this check whenever it arrives.
                    if (loader == this) {
                        adapter.replaceItems(scheduleForDays);
                    }
                }
            };
            loader.execute();
        }
    }



    public void showDateDialog(){
        // The picker opens at the Monday of the shown week.
        new DatePickerDialogHelper(getChildFragmentManager(), fromDate, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based and Joda's is one-based, hence the +1: a picked
                // month index of 0 becomes January.
                changeDate(new LocalDate(year, monthOfYear + 1, dayOfMonth));
                displayCurrentTimes();
                reload();
            }
        }).show();
    }

    public void leftArrowClicked() {
        loadPreviousWeek();
    }

    private void loadPreviousWeek() {
        // Steps from the current Monday, not from date, so date becomes the previous week's
        // Monday; from a Thursday the label then shows the Monday ten days earlier.
        changeDate(fromDate.minusDays(WEEK_LENGTH));
        reload();
        displayCurrentTimes();
    }

    public void rightArrowClicked() {
        loadNextWeek();
    }

    private void loadNextWeek() {
        // Likewise lands on the next week's Monday, which is four days after a Thursday.
        changeDate(fromDate.plusDays(WEEK_LENGTH));
        reload();
        displayCurrentTimes();
    }


    private void changeDate(LocalDate date) {
        // Every date change passes through here, so fromDate, toDate and the parent's copy never
        // lag behind date. Callers still have to call reload and displayCurrentTimes themselves.
        this.date = date;
        adjustToWeek();
        ((DutyScheduleFragment) getParentFragment()).changeDate(date);
    }

    private void changeDepartment(Department department) {
        // department must not be null, since its id is sent to the parent.
        this.displayedDepartment = department;
        ((DutyScheduleFragment) getParentFragment()).changeDepartmentId(department.getId());
    }

    private void adjustToWeek() {
        // withDayOfWeek(1) is Monday in Joda's ISO week, so a Sunday maps six days back, never
        // forward.
        fromDate = date.withDayOfWeek(1);
        toDate = fromDate.plusDays(WEEK_LENGTH);
    }

    private List<LocalDate> generateDatesList() {
        List<LocalDate> dates = new LinkedList<>();
        // Walks from fromDate up to but excluding toDate, giving seven dates from Monday through
        // Sunday.
        for (LocalDate temp = fromDate; temp.isBefore(toDate); temp = temp.plusDays(1)) {
            dates.add(temp);
        }
        return dates;
    }

    private Department getDepartmentById(long selected_department) {
        return  departmentsAdapter.getDepartmentById(selected_department);
    }


    public void createDutySchedule() {
        Intent addScheduleActivity = new Intent(getActivity(), WorkScheduleAddActivity.class);
        // The picked day, not the week start, is passed as the new schedule's date; starting the
        // activity from the parent fragment delivers its result there.
        addScheduleActivity.putExtra("date", date);
        getParentFragment().startActivityForResult(addScheduleActivity, REQUEST_NEW_SCHEDULE);
    }

    @Override
    public void clickOnItem(WorkScheduleItem workScheduleItem) {
        // Any status containing the substring onOffer takes the open-duty path, which first asks
        // the server for candidates.
        if (workScheduleItem.getStatus().contains("onOffer")) {
            loadEmployeesForOfferAndShowModal(workScheduleItem);
        } else {
            displayEditOrDeleteModal(workScheduleItem);
        }
    }

    private void displayEditOrDeleteModal(final WorkScheduleItem scheduleItem) {
        // The neutral button has no callback and only closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        editSchedule(scheduleItem);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteSchedule(scheduleItem);
                    }
                })
                .contentColor(Color.BLACK)
                .positiveText(R.string.or_edit)
                .neutralText(R.string.close)
                .negativeText(R.string.delete)
                .show();
    }

    private void editSchedule(WorkScheduleItem scheduleItem) {
        Intent intent = new Intent(getActivity(), WorkScheduleEditActivity.class);
        // The whole item is passed as the extra, which the putExtra overload accepts only for
        // serializable or parcelable types.
        intent.putExtra("workplan", scheduleItem);
        getParentFragment().startActivityForResult(intent, REQUEST_EDIT_SCHEDULE);
    }

    protected void displayEmployeeChoiceDialog(final List<WorkScheduleEmployeeForOfferDTO.EmployeeForOffer> employees, final WorkScheduleItem scheduleItem) {
        List<String> temp = new LinkedList<>();
        for (WorkScheduleEmployeeForOfferDTO.EmployeeForOffer employee : employees) {
            temp.add(employee.toString());
        }

        // names keeps the order of employees, so the index the list callback receives picks the
        // matching EmployeeForOffer.
        final String[] names = temp.toArray(new String[]{});

        new MaterialDialog.Builder(getActivity())
                .title(R.string.assign_person)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        editSchedule(scheduleItem);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteSchedule(scheduleItem);

                    }
                })
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                        // which is the tapped row's index in names and therefore in employees.
                        final EmployeeForOffer selectedOffer = employees.get(which);
                        assignEmployeeForOpenDuty(scheduleItem, selectedOffer);
                    }
                })
                .contentColor(Color.BLACK)
                .positiveText(R.string.or_edit)
                .negativeText(R.string.delete)
                .neutralText(R.string.close)
                .show();
    }

    private void deleteSchedule(WorkScheduleItem scheduleItem) {
        // A DELETE goes to /WorkSchedule/{user}/{item id}. On success the week is reloaded; on
        // failure the table stays as it is.
        String url = "/WorkSchedule/" + PaydayApiClient.getUsername() + "/" + scheduleItem.getId();

        PaydayAsyncClient.delete(getActivity(), url, new PaydayHttpResponse(getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(getContext(), R.string.schedule_removed, Toast.LENGTH_SHORT).show();
                reload();
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {

            }
        });
    }

    private void assignEmployeeForOpenDuty(WorkScheduleItem scheduleItem, EmployeeForOffer employee) {

        String url = "/WorkSchedule/" + PaydayApiClient.getUsername();
        ByteArrayEntity entity = prepareJsonAssignEmployeeForOpenDuty(scheduleItem, employee);
        // The progress dialog is dismissed in both callbacks, so it stays up only while the POST
        // is pending.
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.assigning_person));
        mProgressDialog.show();
        PaydayAsyncClient.post(getActivity(), url, null, entity, new PaydayHttpResponse(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mProgressDialog.dismiss();
                Logger.debug("Registration was changed/created on server " + new String(responseBody));
                reload();
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), R.string.failed_to_assign_person_for_open_duty, Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Builds {"items":[{date,status,break,startTime,endTime}],"userName":...}: the offered shift's
     * fields with the chosen employee's username. Unlike prepareJsonEntity, it sends no id.
     */
    private ByteArrayEntity prepareJsonAssignEmployeeForOpenDuty(WorkScheduleItem workscheduleItem, EmployeeForOffer employee) {
        Map<String, Object> dict = new HashMap<String, Object>();

        Map<String, Object> i = new HashMap<String, Object>();
        i.put("date", PaydayApiDateFormater.formatDate(workscheduleItem.getDate()));
        i.put("status", workscheduleItem.getStatus());
        i.put("break", workscheduleItem.getBreakTime());
        i.put("startTime", workscheduleItem.getStartTime());
        i.put("endTime", workscheduleItem.getEndTime());

        List<Map<String, Object>> items = new LinkedList<Map<String, Object>>();
        items.add(i);

        dict.put("items", items);
        dict.put("userName", employee.username);

        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(dict);
        Logger.debug("Work schedule serialized: " + json);

        try {
            // Java always supports UTF-8, so the catch only wraps the checked exception.
            return new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private void loadEmployeesForOfferAndShowModal(final WorkScheduleItem scheduleItem) {

        // Fetches the candidate employees for one offered shift, keyed by the item id.
        String url = "/workschedule/" + PaydayAsyncClient.getUsername() + "/" + scheduleItem.getId() + "/GetEmployeesForOffer";
        Logger.debug(url);

        PaydayAsyncClient.get(getActivity(), url, null, new PaydayHttpResponse(context) {

            private List<WorkScheduleEmployeeForOfferDTO.EmployeeForOffer> deserializeServerAnswer(byte[] responseBody) {
                // The body is decoded with the platform default charset and parsed into the DTO,
                // whose items list becomes the dialog rows.
                return new Gson().fromJson(new String(responseBody), WorkScheduleEmployeeForOfferDTO.class).items;
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {
                // On failure the server's response text is shown as it stands.
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<WorkScheduleEmployeeForOfferDTO.EmployeeForOffer> temp = deserializeServerAnswer(responseBody);
                displayEmployeeChoiceDialog(temp, scheduleItem);
            }
        });
    }


    /**
     * Handles drops of a shift view onto a table cell. Every event returns true, and returning
     * true for ACTION_DRAG_STARTED is what keeps this view receiving the later events of the drag,
     * including ACTION_DROP.
     */
    class MyDragListener implements View.OnDragListener {

        Drawable enterShape;

        public MyDragListener(Drawable enterShape) {
            this.enterShape = enterShape;

        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:

                    // Dropped: detach the dragged view and send the moved item to the server
                    View view = (View) event.getLocalState();
                    // The local state is the dragged view, and its view holder under
                    // R.id.tag_viewholder gives the shift being moved.
                    WorkScheduleItem workscheduleItem = getWorkscheduleItemFromView(view);

                    // The drop target carries a view holder too, which gives the cell's date and
                    // employee row.
                    DutyScheduleItemWithoutDateViewHolder viewHolder = (DutyScheduleItemWithoutDateViewHolder) v.getTag(R.id.tag_viewholder);
                    String url = "/workschedule/" + PaydayApiClient.getUsername();
                    // The entity is built before the view is detached, and removing the view hides
                    // the shift at once while the POST runs. Dropping a shift on the Tuesday cell
                    // of another employee's row sends its id, that Tuesday's date and that
                    // employee's username.
                    ByteArrayEntity entity = prepareJsonEntity(workscheduleItem, viewHolder.getDate(), viewHolder.getEmployee());
                    ((ViewGroup) view.getParent()).removeView(view);

                    final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage(getString(R.string.sending_to_server));
                    mProgressDialog.show();
                    PaydayAsyncClient.post(getActivity(), url, null, entity, new PaydayHttpResponse(getActivity()) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            mProgressDialog.dismiss();
                            Logger.debug("Registration was changed/created on server " + new String(responseBody));
                            reload();
                        }

                        @Override
                        public void onFail(int statusCode, String responseString, Throwable throwable) {
                            mProgressDialog.dismiss();
                            // The dragged view was already detached; reloading shows the shift
                            // where the server still has it.
                            reload();
                        }
                    });

                    break;
                // Falls through to default, so the end of a drag does nothing.
                case DragEvent.ACTION_DRAG_ENDED:


                default:
                    break;
            }
            return true;
        }

        /**
         * Same payload shape as the offer assignment, but it adds the shift id and takes the date
         * from the drop cell. When the cell has no employee row, the shift keeps its own login.
         */
        private ByteArrayEntity prepareJsonEntity(WorkScheduleItem workscheduleItem, LocalDate localDate, EmployeeRow employeeRow) {
            Map<String, Object> dict = new HashMap<String, Object>();

            Map<String, Object> i = new HashMap<String, Object>();
            i.put("id", workscheduleItem.getId());
            i.put("date", PaydayApiDateFormater.formatDate(localDate.toDate()));
            i.put("break", workscheduleItem.getBreakTime());
            i.put("startTime", workscheduleItem.getStartTime());
            i.put("endTime", workscheduleItem.getEndTime());

            List<Map<String, Object>> items = new LinkedList<Map<String, Object>>();
            items.add(i);

            dict.put("items", items);
            if (employeeRow != null) {
                dict.put("userName", employeeRow.getUsername());
            } else {
                dict.put("userName", workscheduleItem.getLogin());
            }
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(dict);
            Logger.debug("Registration serialized: " + json);

            try {
                return new ByteArrayEntity(json.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        protected WorkScheduleItem getWorkscheduleItemFromView(View view) {
            // Source and target views both store their holder under this same tag key.
            DutyScheduleItemWithoutDateViewHolder viewHolder = (DutyScheduleItemWithoutDateViewHolder) view.getTag(R.id.tag_viewholder);
            return viewHolder.getWorkscheduleItem();
        }


    }

}

/*
 * Lets the user build a new registration and either post it to the server for one or more dates,
 * or store it locally as a tracked registration and start a GPS tracking service. onCreate
 * restores any saved dates and loads the DAOs. initViews then fills the spinners, applies the
 * selected type's field rules and makes today, or the restored date, the registration date. mSelectedDates is the shared
 * state: it holds the main registration date plus any extra days ticked in the calendar, and all
 * of it is sent when Done is pressed. The time fields are edited through pickers and read by
 * fillRegistration, which both the server path and the GPS paths use. A local broadcast receiver,
 * registered only when tracking starts, reports the service's status and is unregistered in
 * onDestroy.
 */
package com.galsarix.payday.ui.registrations;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.logic.registration.RegistrationBusinessLayer;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.service.GpsTrackService;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.adapters.RegistrationTypeAdapter;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.CustomTimePickerDialog;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Listens for clicks on the registration-date row and the other-dates row, and for selections in
 * the registration type spinner.
 */
public class RegistrationAddActivity extends PaydayActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * These view fields are filled by ButterKnife.inject in onCreate and are null until that call.
     */
    @InjectView(R.id.registrationTypeSpinner) Spinner registrationTypeSpinner;
    @InjectView(R.id.departmentSpinner) Spinner departmentSpinner;
    @InjectView(R.id.registrationDate) TextView registrationDate;
    @InjectView(R.id.registrationDateRow) View registrationDateRow;
    @InjectView(R.id.times_layout) LinearLayout timesLayout;
    @InjectView(R.id.starttime_row) LinearLayout startTimeRow;
    @InjectView(R.id.endtime_row) LinearLayout endTimeRow;
    @InjectView(R.id.breaktime_row) LinearLayout pauseRow;
    @InjectView(R.id.start_time) TextView startTime;
    @InjectView(R.id.end_time) TextView endTime;
    @InjectView(R.id.break_time) TextView pause;
    @InjectView(R.id.register_for_other_dates_row) LinearLayout registerForOtherDatesRow;
    @InjectView(R.id.registerForOtherDates) TextView registerForOtherDates;
    @InjectView(R.id.comment) EditText comment;
    @InjectView(R.id.note) EditText note;
    @InjectView(R.id.comment_label) TextView commentLabel;
    @InjectView(R.id.note_label) TextView noteLabel;
    @InjectView(R.id.unit) EditText unit;
    @InjectView(R.id.unit_label) TextView unitLabel;
    @InjectView(R.id.unit_row) View unitRow;
    @InjectView(R.id.caseNumber) TextView caseNumber;
    /**
     * Clicks on this button are wired to gpsStart by the view injector, not by code in this class.
     */
    @InjectView(R.id.gps_start) Button gpsStartButton;
    @InjectView(R.id.gps_fake_button)  Button gpsFakeButton;


    /**
     * Used by both the server post and the GPS start; gpsStart changes its message and nothing
     * sets it back.
     */
    private ProgressDialog mProgressDialog;
    private static final String DATE_FORMAT = "MMMM dd, yyyy";
    private static final String TIME_FORMAT = "HH:mm";

    /**
     * The day currently chosen as the registration date; onClick uses it to swap the old day out
     * of mSelectedDates, and the calendar disables it.
     */
    private LocalDate thisDate = new LocalDate();
    /**
     * Starts at the current time including seconds, and fillRegistration sends it at that
     * precision until a time is picked; the label shows only hours and minutes.
     */
    private LocalTime startTimeDate = LocalTime.now();
    /**
     * Stays null until an end time is picked; while null, the end label is blank and no end time
     * is set on the registration.
     */
    private LocalTime endTimeDate = null;
    /**
     * The break is held as a time of day, with a default of half an hour.
     */
    private LocalTime breakTimeDate = LocalTime.parse("00:30");

    Dao<Department, Long> departmentDao;
    Dao<RegistrationType, Long> registrationTypeDao;


    private RegistrationTypeAdapter registrationTypesAdapter;
    private DepartmentAdapter departmentsAdapter;
    private BroadcastReceiver gpsStatusReceiver;


    /**
     * The steps run in this order: layout, view injection, dialog, restoring saved dates, then
     * initViews. initViews adds the restored registration date to the restored set instead of the
     * restore wiping it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_add);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ButterKnife.inject(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending_to_server));

        if (savedInstanceState != null) {
            // Bundle returns a Serializable, so the cast to the list type saved in
            // onSaveInstanceState is unchecked.
            @SuppressWarnings("unchecked")
            ArrayList<Date> dates = (ArrayList<Date>) savedInstanceState.getSerializable(
                    OTHER_DAYS_BUNDLE);
            // Clearing first means only the saved dates remain before initViews adds the saved
            // registration date.
            mSelectedDates.clear();
            mSelectedDates.addAll(dates);
            thisDate = (LocalDate) savedInstanceState.getSerializable(DATE_BUNDLE);
        }

        setupDao();

        initViews();
    }

    /**
     * Looks up both DAOs from the activity's database helper.
     */
    private void setupDao() {
        registrationTypeDao = getHelper().getDaoWithRuntimeException(RegistrationType.class);
        departmentDao = getHelper().getDaoWithRuntimeException(Department.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save selected dates
        ArrayList<Date> dates = new ArrayList<>();
        // The set is copied into an ArrayList because onCreate casts the restored value back to
        // that type.
        for (Date d : mSelectedDates) {
            dates.add(d);
        }

        outState.putSerializable(OTHER_DAYS_BUNDLE, dates);
        outState.putSerializable(DATE_BUNDLE, thisDate);
    }

    /**
     * The adapters are set before updateRegistrationFields, which reads the selected type and
     * would fail on an empty spinner. The registration date (today unless restored) is then added
     * to mSelectedDates and tagged on the date label so the date picker can start from it.
     */
    private void initViews() {
        setupRegistrationTypesAdapter();
        setupDepartmentAdapter();
        updateRegistrationFields();
        setupFields();

        // Because this is a HashSet of Dates compared by millisecond value, a restored set that
        // already holds that day's midnight does not grow.
        mSelectedDates.add(thisDate.toDate());
        registrationDate.setText(thisDate.toString(DATE_FORMAT));
        // onClick reads this tag back as the LocalDate that seeds the date picker.
        registrationDate.setTag(thisDate);

        registrationDateRow.setOnClickListener(this);
        registrationTypeSpinner.setOnItemSelectedListener(this);
        updateOtherDaysCount();

        registerForOtherDatesRow.setOnClickListener(this);

        RegistrationBusinessLayer rbl = new RegistrationBusinessLayer(this);
        TrackRegistration trackRegistration = rbl.getTrackingRegistration();

        // When the business layer returns a tracking registration, starting another is blocked by
        // disabling the button and showing the tracking label.
        if(trackRegistration != null){
            gpsStartButton.setEnabled(false);
            gpsStartButton.setText(R.string.gps_is_tracking);
        }
        // The fake-data button is always hidden here.
        gpsFakeButton.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration_add_edit, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen without saving; Done validates the form, builds the registration
        // and posts it with every selected date.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.done) {


            if (validateRegistration()) {
                final List<Date> dates = new ArrayList<>();

                final Registration registration = fillRegistration(new Registration());

                // Null and epoch-zero entries are dropped, so only real days go into the JSON.
                for (Date d : mSelectedDates) {
                    if (d != null && d.getTime() != 0)
                        dates.add(d);
                }

                sendRegistrationToServer(registration, dates);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every rule instead of stopping at the first failure, so each invalid field shows its
     * own error. A note or comment of only spaces counts as empty.
     */
    private boolean validateRegistration() {
        boolean validated = true;
        RegistrationType registrationType = (RegistrationType) registrationTypeSpinner.getSelectedItem();

        if (registrationType.isRequireNote()
                && note.getEditableText().toString().trim().isEmpty()) {
            note.setError(getString(R.string.is_required));
            validated = false;
        }
        if (registrationType.isRequireComment()
                && comment.getEditableText().toString().trim().isEmpty()) {
            comment.setError(getString(R.string.is_required));
            validated = false;
        }
        if(registrationType.isCommision()){
            // getUnits sets the field's error itself and returns 0 for empty, non-positive or
            // non-numeric input, so 0 means invalid.
            if(getUnits() == 0.0f)
                validated = false;
        }
        return validated;
    }

    /**
     * Generic, so the same mapping fills a plain Registration for the server and a
     * TrackRegistration for the GPS paths. All times are placed on today's date, not on the chosen
     * registration date; the days themselves travel in the separate dates list.
     */
    private <T extends Registration> T fillRegistration(T registration) {
        RegistrationType registrationType =
                (RegistrationType) registrationTypeSpinner
                        .getSelectedItem();
        registration.setRegistrationType(registrationType);
        registration.setDepartment((Department) departmentSpinner.getSelectedItem());

        if (registrationType.isTime()) {
            org.joda.time.DateTime dt = startTimeDate.toDateTimeToday();
            registration.setStartTime(dt.toDate());
            if (endTimeDate != null) {
                dt = endTimeDate.toDateTimeToday();
                registration.setEndTime(dt.toDate());
            }
        } else if (registrationType.isTimeWithBreak()) {
            // The break is stored as its length in milliseconds, as the server gives it. For
            // example, a 00:30 break becomes 1800000.
            long workBreak = breakTimeDate.getMillisOfDay();
            registration.setBreakTime(workBreak);

            org.joda.time.DateTime dt = startTimeDate.toDateTimeToday();
            registration.setStartTime(dt.toDate());
            if (endTimeDate != null) {
                dt = endTimeDate.toDateTimeToday();
                registration.setEndTime(dt.toDate());
            }
        }

        // For commission types the unit is copied from the field; for other types the unit is left
        // unset and the unit row is hidden.
        if(registrationType.isCommision()){
            registration.setUnit(getUnits());
        }else{
            unitRow.setVisibility(View.GONE);
        }
        registration.setNote(note.getEditableText().toString());
        registration.setComment(comment.getEditableText().toString());
        registration.setCaseNumber(caseNumber.getEditableText().toString());
        registration.setPartial(false);
        return registration;
    }

    private float getUnits() {
        // Accepts a comma as the decimal separator and ignores spaces, so "1 234,5" becomes
        // "1234.5" and parses to 1234.5.
        String unitText = unit.getEditableText().toString().replace(",",".").replace(" ", "");
        if(unitText.isEmpty()){
            // Empty input becomes "0", which then fails the positive check with the
            // must-be-positive error.
            unitText = "0";
        }
        try {
            float unit = Float.parseFloat(unitText);
            if(unit <= 0) {
                this.unit.setError(getString(R.string.must_be_positive));
                return 0.0f;
            }else{
                return unit;
            }
        }catch (NumberFormatException e){
            this.unit.setError(getString(R.string.must_be_number));
            return 0.0f;
        }
    }

    /**
     * Posts the registration and its dates as JSON to the user's registration endpoint. On
     * success, each returned registration is stored in the local database, result 123 is set and
     * the activity finishes. On failure, only the progress dialog is dismissed and the form stays
     * open.
     */
    private void sendRegistrationToServer(Registration registration, List<Date> dates) {

        mProgressDialog.show();

        PaydayAsyncClient.post(this,
                "/registration/" + PaydayApiClient.getUsername(),
                null,
                PaydayApiClient.jsonToEntity(registration.convertToJson(dates)),
                new PaydayHttpResponse(this) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        mProgressDialog.dismiss();

                        // Decodes the body with the platform's default charset.
                        String response = new String(responseBody);
                        Logger.debug("Response registration:" + response);
                        Gson gson = new Gson();

                        RegistrationResponse[] registrationResponse =
                                gson.fromJson(response, RegistrationResponse[].class);

                        try {
                            // The loop sits inside the try, so if one item fails to store, the
                            // remaining items are skipped; the result is still set and the screen
                            // still finishes.
                            for(RegistrationResponse rr : registrationResponse){
                                Registration.storeFromDto(rr, getHelper());
                            }
                        } catch (PayDayException e) {
                            Logger.error(e.getMessage(), e);
                            SimpleDialogs.showErrorDialog(RegistrationAddActivity.this.context,
                                    e.getUiMessage(RegistrationAddActivity.this.context, R.string.database_error));
                        }
                        setResult(RegistrationsListFragment.RESPONSE_REGISTRATION_CREATED);
                        finish();
                    }

                    @Override
                    public void onFail(int statusCode, String response, Throwable throwable) {
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void setupRegistrationTypesAdapter() {
        registrationTypesAdapter = new RegistrationTypeAdapter(this, getHelper());
        registrationTypeSpinner.setAdapter(registrationTypesAdapter);
    }

    private void setupDepartmentAdapter() {
        departmentsAdapter = new DepartmentAdapter(this, getHelper());
        departmentSpinner.setAdapter(departmentsAdapter);

        preselectUsersDepartment();
    }

    /**
     * Selects the department whose name matches the first stored Profile. Any exception, such as
     * no profile row, leaves the spinner on its default item.
     */
    private void preselectUsersDepartment() {
        try{
            Dao <Profile, Integer> profileDao = getHelper().getDaoWithRuntimeException(Profile.class);
            Profile profile = profileDao.queryForFirst(profileDao.queryBuilder().prepare());
            int position = departmentsAdapter.getPositionByName(profile.getDepartment());
            departmentSpinner.setSelection(position);
        }catch (Exception e){
            return;
        }
    }

    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Joda months run from 1 to 12, but this picker takes a zero-based month, hence the minus one;
     * onDateSet adds it back.
     */
    private void showDatePicker(LocalDate date, DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(listener,
                        date.getYear(),
                        date.getMonthOfYear() - 1,
                        date.getDayOfMonth());
        datePickerDialog.setVibrate(false);

        datePickerDialog.setOnDateSetListener(listener);
        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);

    }

    @Override
    public void onClick(View v) {

        // Picking a new date replaces the old main date in mSelectedDates. For example, with
        // {today, X}, choosing X removes today and adding X changes nothing, so the set becomes
        // {X} and the other-days count drops to 0.
        if (v.getId() == R.id.registrationDateRow) {
            showDatePicker((LocalDate) registrationDate.getTag(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,
                                              int year,
                                              int monthOfYear,
                                              int dayOfMonth) {
                            mSelectedDates.remove(thisDate.toDate());

                            thisDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                            registrationDate.setText(thisDate.toString(DATE_FORMAT));
                            registrationDate.setTag(thisDate);

                            mSelectedDates.add(thisDate.toDate());
                            updateOtherDaysCount();
                        }
                    });
        }

        if (v.getId() == R.id.register_for_other_dates_row) {
            showOtherDaysCalendar();
        }

    }

    /**
     * Stores a TrackRegistration that starts now, asks the tracking service for mock data and
     * closes without waiting for a status. The start time set here overrides the one
     * fillRegistration copied from the form.
     */
    public void gpsFake() {
        TrackRegistration trackRegistration = fillRegistration(new TrackRegistration());
        trackRegistration.setStartTime(new Date());

        try {
            Dao<TrackRegistration, Long> registrationDao = getHelper().getDao(TrackRegistration.class);
            registrationDao.create(trackRegistration);
        } catch (SQLException e) {
            Logger.error("TrackRegistration cannot be stored", e);
            Toast.makeText(this, R.string.registration_store_db_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.debug("Starting tracking service");
        Intent trackIntent = new Intent(RegistrationAddActivity.this, GpsTrackService.class);
        trackIntent.putExtra("gps_request", GpsTrackService.GPS_REQUEST.MOCK_DATA);
        startService(trackIntent);
        finish();
    }

    /**
     * The track registration must be stored before the service starts; on a database error, a
     * toast is shown and nothing else happens. The receiver is registered before startService so
     * the service's first status broadcast reaches it.
     */
    public void gpsStart() {
        TrackRegistration trackRegistration = fillRegistration(new TrackRegistration());
        trackRegistration.setStartTime(new Date());

        try {

            Dao<TrackRegistration, Long> registrationDao = getHelper().getDao(TrackRegistration.class);
            registrationDao.create(trackRegistration);

        } catch (SQLException e) {
            Logger.error("TrackRegistration cannot be stored", e);
            Toast.makeText(this, R.string.registration_store_db_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // A start after an error replaces the receiver of the earlier start.
        if (gpsStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsStatusReceiver);
        }
        gpsStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GpsTrackService.GPS_RESULT gpsStatus = (GpsTrackService.GPS_RESULT) intent.getSerializableExtra("gps_status");
                // A missing track id extra reads as -1.
                Long trackId = intent.getLongExtra("TRACK_ID", -1);
                processGpsStatus(gpsStatus, trackId);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsStatusReceiver,
                new IntentFilter("com.galsarix.payday.GPS_result"));

        gpsStartButton.setEnabled(false);
        gpsStartButton.setText(R.string.gps_starting);
        Intent trackIntent = new Intent(RegistrationAddActivity.this, GpsTrackService.class);
        trackIntent.putExtra("gps_request", GpsTrackService.GPS_REQUEST.START);
        startService(trackIntent);

        mProgressDialog.setMessage(getString(R.string.gps_connecting));
        mProgressDialog.show();
    }

    /**
     * The dialog is dismissed for every status. STARTED returns result 123 with the tracking flag
     * and closes. FINISHED and ERROR re-enable the start button. PAUSED and ALREADY_TRACKING only
     * show a dialog and leave the button disabled. gpsStatus must not be null, because switching
     * on a null enum throws NullPointerException.
     */
    private void processGpsStatus(GpsTrackService.GPS_RESULT gpsStatus, Long trackId) {
        Logger.debug("GPS status changed");

        mProgressDialog.dismiss();
        switch (gpsStatus) {
            case FINISHED:
                gpsStartButton.setEnabled(true);
                gpsStartButton.setText(R.string.start_gps);
                break;
            case STARTED:

                gpsStartButton.setText(R.string.gps_started);
                Intent myIntent = new Intent();
                myIntent.putExtra("registration_is_tracking", true);
                setResult(RegistrationsListFragment.RESPONSE_REGISTRATION_CREATED, myIntent);
                finish();

                break;

            case PAUSED:
            case ALREADY_TRACKING:

                SimpleDialogs.showErrorDialog(this, R.string.gps_already_tracking);
                break;

            case ERROR:
                SimpleDialogs.showErrorDialog(this, R.string.gps_error);

                gpsStartButton.setEnabled(true);
                gpsStartButton.setText(R.string.start_gps);
                break;
        }

    }

    public static final String OTHER_DAYS_TAG = "otherdayspicker";
    public static final String OTHER_DAYS_BUNDLE = "otherdaysbundle";
    public static final String DATE_BUNDLE = "datebundle";

    /**
     * Created once on the first open and reused afterwards, so its starting month and year come
     * from that first open.
     */
    private CaldroidFragment caldroidFragment = null;
    /**
     * Holds the main registration date plus the extra days. Dates compare by exact milliseconds,
     * so the same day at two different times of day counts as two entries.
     */
    private Set<Date> mSelectedDates = new HashSet<>();

    private void showOtherDaysCalendar() {
        if (caldroidFragment == null) {

            caldroidFragment = new CaldroidFragment();
            Bundle args = new Bundle();
            LocalDate currentDate = new LocalDate();
            args.putInt("month", currentDate.getMonthOfYear());
            args.putInt("year", currentDate.getYear());
            args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
            caldroidFragment.setArguments(args);
        }

        caldroidFragment.show(getSupportFragmentManager(), OTHER_DAYS_TAG);

        // A new listener is built and set on every open; it reads and changes mSelectedDates
        // directly.
        CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                DateTime today = CalendarHelper.convertDateToDateTime(new Date());
                DateTime selectedDate = CalendarHelper.convertDateToDateTime(date);

                // Tapping a selected day deselects it and restores its normal look: a red border
                // for today, the plain cell background for other days. Tapping an unselected day
                // paints it green.
                if (mSelectedDates.contains(date)) {

                    if (selectedDate.equals(today)) {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(RegistrationAddActivity.this, R.drawable.red_border), date);
                    } else {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(RegistrationAddActivity.this, R.drawable.cell_bg), date);
                    }

                    caldroidFragment.setTextColorForDate(R.color.caldroid_black, date);
                    mSelectedDates.remove(date);
                } else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(RegistrationAddActivity.this, R.color.payday_green), date);
                    caldroidFragment.setTextColorForDate(R.color.white, date);

                    mSelectedDates.add(date);
                }
                caldroidFragment.refreshView();

                updateOtherDaysCount();
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                // When the view is built, every selected day is painted green. The main
                // registration date is disabled so it cannot be unticked here.
                HashMap<Date, Drawable> map = new HashMap<Date, Drawable>();

                for (Date d : mSelectedDates) {
                    map.put(d, ContextCompat.getDrawable(RegistrationAddActivity.this, R.color.payday_green));
                }

                ArrayList<Date> disableDates = new ArrayList<Date>();

                disableDates.add(thisDate.toDate());

                // Clearing first re-enables a day that was the main date before the date picker
                // changed it.
                caldroidFragment.clearDisableDates();
                caldroidFragment.setDisableDates(disableDates);
                caldroidFragment.setBackgroundDrawableForDates(map);
                caldroidFragment.refreshView();

            }
        };

        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Expects the main date to be in the set. For example, a set holding the main date and two
     * extra days shows 2.
     */
    private void updateOtherDaysCount() {
        // Do not count the registration date itself
        int otherDays = mSelectedDates.size() - 1;

        registerForOtherDates.setText(Integer.toString(otherDays));
    }

    private void setupFields() {
        setupStartTimeField();
        setupEndTimeField();
        setupBreakTimeField();
    }

    /**
     * The break uses CustomTimePickerDialog with its last argument set to true, while start and
     * end use the radial picker from showTimePicker.
     */
    private void setupBreakTimeField() {
        updateBreakTimeText();

        pauseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomTimePickerDialog(
                        RegistrationAddActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay,
                                                  int minuteOfDay) {
                                updateBreakTimeField(new LocalTime(hourOfDay, minuteOfDay));
                            }
                        },
                        breakTimeDate.getHourOfDay(),
                        breakTimeDate.getMinuteOfHour(),
                        true).show();
            }
        });
    }

    private void updateBreakTimeField(LocalTime time) {
        breakTimeDate = time;

        updateBreakTimeText();
    }

    private void updateBreakTimeText() {
        pause.setText(breakTimeDate.toString(TIME_FORMAT));
    }

    private void setupStartTimeField() {
        updateStartTimeText();

        startTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(startTimeDate, new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
                        updateStartTimeField(new LocalTime(hour, minute));
                    }
                });
            }
        });
    }

    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * A null time, which happens for an end time not yet picked, opens the picker at the current
     * time.
     */
    private void showTimePicker(LocalTime time, com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener listener) {
        int hour;
        int minute;

        if (time != null) {
            hour = time.getHourOfDay();
            minute = time.getMinuteOfHour();
        } else {
            hour = LocalTime.now().getHourOfDay();
            minute = LocalTime.now().getMinuteOfHour();
        }

        com.sleepbot.datetimepicker.time.TimePickerDialog timePickerDialog =
                com.sleepbot.datetimepicker.time.TimePickerDialog.newInstance(
                        listener,
                        hour,
                        minute,
                        false,
                        false);
        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    private void updateStartTimeField(LocalTime time) {
        startTimeDate = time;

        updateStartTimeText();
    }

    private void updateStartTimeText() {
        startTime.setText(startTimeDate.toString(TIME_FORMAT));
    }

    private void setupEndTimeField() {
        updateEndTimeText();

        endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(endTimeDate, new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
                        updateEndTime(new LocalTime(hour, minute));
                    }
                });
            }
        });
    }

    private void updateEndTime(LocalTime time) {
        endTimeDate = time;

        updateEndTimeText();
    }

    /**
     * A null end time shows as an empty label instead of a time.
     */
    private void updateEndTimeText() {
        if (endTimeDate != null) {
            endTime.setText(endTimeDate.toString(TIME_FORMAT));
        } else {
            endTime.setText("");
        }
    }

    /**
     * Runs at startup and on every type selection, clearing earlier note and comment errors first.
     * Type code "KM10" shows the GPS button, hides the other-dates row and pre-fills the comment;
     * every other type hides the button and clears the comment. Labels fall back to default
     * strings when the type's friendly text is null or empty.
     */
    private void updateRegistrationFields() {
        RegistrationType registrationType = (RegistrationType) registrationTypeSpinner.getSelectedItem();

        comment.setError(null);
        note.setError(null);

        if(registrationType.getRegistrationTypeCode().equals("KM10")){
            displayFieldsForGpsTracking();
        }else{
            hideFieldsForGpsTracking();
        }

        if (registrationType.isTime()) {
            showStartAndEndTimeRows();
        } else if (registrationType.isTimeWithBreak()) {
            showStartAndEndAndBreakTimeRows();
        } else {
            hideAllTimeRows();
        }

        if (registrationType.isCommision()){
            if(registrationType.getFriendlyUnitText() != null && !registrationType.getFriendlyUnitText().isEmpty()){
                unitLabel.setText(registrationType.getFriendlyUnitText());
            }else {
                unitLabel.setText(R.string.unit);
            }
            unitRow.setVisibility(View.VISIBLE);
        } else {
            unitRow.setVisibility(View.GONE);
        }

        if(registrationType.getFriendlyNoteText() != null && !registrationType.getFriendlyNoteText().isEmpty()){
            noteLabel.setText(registrationType.getFriendlyNoteText());
        }else{
            noteLabel.setText(R.string.note);
        }

        if(registrationType.getFriendlyCommentText() != null && !registrationType.getFriendlyCommentText().isEmpty()){
            commentLabel.setText(registrationType.getFriendlyCommentText());
        }else {
            commentLabel.setText(R.string.comment);
        }
    }

    /**
     * The comment is cleared every time a type other than "KM10" is applied, including at startup,
     * so typed text is lost when switching types.
     */
    private void hideFieldsForGpsTracking() {
        comment.setText("");
        gpsStartButton.setVisibility(View.GONE);
        registerForOtherDatesRow.setVisibility(View.VISIBLE);
    }

    private void displayFieldsForGpsTracking() {
        gpsStartButton.setVisibility(View.VISIBLE);
        registerForOtherDatesRow.setVisibility(View.GONE);

        fillLastUsedRegNumberToCommentField();
    }

    /**
     * When nothing is stored under the key, the lookup returns null and setText shows an empty
     * comment.
     */
    private void fillLastUsedRegNumberToCommentField() {
        SharedPreferences preferences = getSharedPreferences("paydayPreferences", MODE_PRIVATE);
        String lastRegNumber = preferences.getString("lastUsedRegNumber", null);
        comment.setText(lastRegNumber);
    }

    private void hideAllTimeRows() {
        timesLayout.setVisibility(View.GONE);
        pauseRow.setVisibility(View.GONE);
    }

    private void showStartAndEndAndBreakTimeRows() {
        timesLayout.setVisibility(View.VISIBLE);
        pauseRow.setVisibility(View.VISIBLE);
    }

    private void showStartAndEndTimeRows() {
        timesLayout.setVisibility(View.VISIBLE);
        pauseRow.setVisibility(View.GONE);
    }

    /**
     * Re-applies the field rules whenever the registration type changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateRegistrationFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A receiver exists only if gpsStart ran, so the null check avoids unregistering one that was
     * never registered.
     */
    @Override
    protected void onDestroy() {
        if(gpsStatusReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsStatusReceiver);
        }
        super.onDestroy();
    }
}

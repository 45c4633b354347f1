/*
 * Lets the user edit an existing registration passed in through the intent and send it to the
 * server. onCreate prepares the progress dialog and DAO, then initViews binds the views, fills the
 * department spinner, installs the time pickers with default times, and finally overwrites every
 * field with the registration's own values. The done menu item runs validateRegistration, which
 * calls saveRegistration only when the required fields pass. saveRegistration copies the field
 * values and startTimeDate, endTimeDate and breakTimeDate into the registration and posts it. A
 * successful response is stored locally and closes the screen; a failed one only dismisses the
 * progress dialog.
 */
package com.galsarix.payday.ui.registrations;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.CustomTimePickerDialog;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;
import com.galsarix.payday.utils.Util;

import cz.msebera.android.httpclient.Header;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Relies on PaydayActivity for setupToolbar, getHelper and the context field used by the dialogs
 * below.
 */
public class RegistrationEditActivity extends PaydayActivity {

    @InjectView(R.id.date)
    TextView date;
    @InjectView(R.id.type)
    TextView type;
    @InjectView(R.id.start_time)
    TextView startTime;
    /**
     * Backs the start field; the 8:00 default is shown only until showRegistrationData replaces it
     * with the registration's start time.
     */
    private LocalTime startTimeDate = LocalTime.parse("8:00");
    @InjectView(R.id.end_time)
    TextView endTime;
    @InjectView(R.id.department)
    Spinner department;
    @InjectView(R.id.break_time)
    TextView breakTime;

    @InjectView(R.id.comment)
    EditText comment;
    @InjectView(R.id.note)
    EditText note;

    @InjectView(R.id.comment_label)
    TextView commentLabel;
    @InjectView(R.id.note_label)
    TextView noteLabel;

    @InjectView(R.id.caseNumber)
    TextView caseNumber;

    @InjectView(R.id.starttime_row)
    LinearLayout startTimeRow;
    @InjectView(R.id.endtime_row)
    LinearLayout endTimeRow;
    @InjectView(R.id.breaktime_row)
    LinearLayout breaktimeRow;

    @InjectView(R.id.unit)
    EditText unit;

    @InjectView(R.id.unit_label)
    TextView unitLabel;

    @InjectView(R.id.unit_row)
    View unitRow;

    /**
     * Backs the end field; showRegistrationData sets it to null when the registration has no end
     * time, and saveRegistration then skips setEndTime.
     */
    private LocalTime endTimeDate = LocalTime.parse("17:00");
    /**
     * Break length held as a clock time, 00:30 by default; when null, saveRegistration does not
     * set a break.
     */
    private LocalTime breakTimeDate = LocalTime.parse("00:30");
    /**
     * Comes from the intent extra and is changed in place before it is turned into JSON for the
     * request.
     */
    private Registration registration;
    private Dao<Department, Long> departmentDao;
    private DepartmentAdapter departmentsAdapter;

    /**
     * Fragment tag under which the start and end time pickers are shown.
     */
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Created once in onCreate and shown for the whole request; both server callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("RegistrationEditActivity is creating");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_registration_edit);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending_to_server));
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        departmentDao = getHelper().getDaoWithRuntimeException(Department.class);

        // Must run after setContentView, because it binds views from the inflated layout.
        initViews();
    }

    private void setupDepartmentAdapter() {
        // The adapter reads departments through the database helper; it has to be set before
        // showRegistrationData selects the registration's department.
        departmentsAdapter = new DepartmentAdapter(this, getHelper());
        department.setAdapter(departmentsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.registration_add_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.done) {
            // Saving goes through validation, which may stop at field errors without sending
            // anything.
            validateRegistration();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Binding has to happen first, because every later step touches the injected views.
        ButterKnife.inject(this);

        setupDepartmentAdapter();
        // Shows the default times and attaches the row listeners; showRegistrationData below then
        // replaces these texts.
        setupFields();

        // The caller must put a Registration under this key; showRegistrationData uses it right
        // away.
        registration = (Registration) getIntent().getSerializableExtra("com.galsarix.payday.ui.registrations.registrationobject");
        showRegistrationData();
    }


    /**
     * Checks every rule before returning, so all failing fields get their error at once; a note or
     * comment made only of whitespace counts as empty.
     */
    private void validateRegistration() {
        RegistrationType type = registration.getRegistrationType();
        boolean hasErrors = false;
        if(type.isRequireNote() && note.getEditableText().toString().trim().isEmpty()) {
            note.setError(getString(R.string.is_required));
            hasErrors = true;
        }
        if(type.isRequireComment() && comment.getEditableText().toString().trim().isEmpty()) {
            comment.setError(getString(R.string.is_required));
            hasErrors = true;
        }
        // No error is set here because getUnits already marks the unit field, for example with
        // must_be_positive when the field is empty.
        if(type.isCommision() && getUnits()==0) {
            hasErrors = true;
        }

        if(!hasErrors) {
            saveRegistration();
        }
    }

    /**
     * Mutates registration before the request, so the edited values stay on the object even if the
     * request later fails.
     */
    private void saveRegistration() {

        RegistrationType type = registration.getRegistrationType();

        try {
            // If reading or casting the spinner selection throws, the error is only logged and
            // nothing is sent.
            registration.setDepartment((Department) department.getSelectedItem());
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        // Only time types take their times from the pickers; start and end keep the
        // registration's own date, and the start's date is the date sent.
        if(type.isTime()) {
            registration.setStartTime(new LocalDate(registration.getStartTime()).toDateTime(startTimeDate).toDate());
            if(endTimeDate!=null) { // can be null when the registration has no end time
                registration.setEndTime(new LocalDate(registration.getStartTime()).toDateTime(endTimeDate).toDate());
            }
        }
        else if(type.isTimeWithBreak()) {
            registration.setStartTime(new LocalDate(registration.getStartTime()).toDateTime(startTimeDate).toDate());

            if(breakTimeDate!=null) {
                // Stores the break's length in milliseconds, as the server gives it; a 00:30 break
                // is 1800000.
                registration.setBreakTime((long) breakTimeDate.getMillisOfDay());
            }
            if(endTimeDate!=null) { // can be null when the registration has no end time
                registration.setEndTime(new LocalDate(registration.getStartTime()).toDateTime(endTimeDate).toDate());
            }
        }
        // Parses the field again; for commission types, validation has already ensured the value
        // is positive.
        if(type.isCommision()) {
            registration.setUnit(getUnits());
        }
        else {
            unitRow.setVisibility(View.GONE);
        }

        registration.setNote(note.getEditableText().toString());
        registration.setComment(comment.getEditableText().toString());
        registration.setCaseNumber(caseNumber.getEditableText().toString());
        registration.setPartial(false); // this is save of a registration (the old one)

        sendToServer();

    }

    /**
     * Parse the units input
     * @return positive float or 0 if error (error is then reported to user interface)
     */
    private float getUnits() {
        // Accepts a comma as the decimal separator and spaces between digit groups: "1 234,5"
        // becomes "1234.5" and parses to 1234.5.
        String units = unit.getEditableText().toString().replace(",",".").replace(" ","");
        // empty string is parsed to 0
        if(units.isEmpty()) {
            units = "0";
        }
        try {
            float parsedUnits = Float.parseFloat(units);
            // Zero and negative values are rejected, so an empty field ends here with
            // must_be_positive; a result of 0 always means the field now shows an error.
            if(parsedUnits <= 0) {
                unit.setError(getString(R.string.must_be_positive));
                return 0;
            }
            else {
                return parsedUnits;
            }
        }
        catch(NumberFormatException e) {
            // Text such as "abc" ends here.
            unit.setError(getString(R.string.must_be_number));
            return 0;
        }
    }

    private void sendToServer() {
        // Shown before the asynchronous post; the callbacks below dismiss it.
        mProgressDialog.show();
        // The request body is the registration's JSON, and the path ends with the user name from
        // PaydayApiClient.
        PaydayAsyncClient.post(this,"/registration/" + PaydayApiClient.getUsername(), null, PaydayApiClient.jsonToEntity(registration.convertToJson()),
                new PaydayHttpResponse(this) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mProgressDialog.dismiss();

                        String responseString = new String(responseBody);
                        Logger.debug("Registration was changed/created on server "+responseString);

                        // The response is read as an array of RegistrationResponse even though
                        // only one registration was sent.
                        RegistrationResponse[] dtos = (new Gson()).fromJson(responseString, RegistrationResponse[].class);
                        // An empty array shows an error and returns before finish, which leaves
                        // the screen open.
                        if(dtos.length==0) {
                            SimpleDialogs.showErrorDialog(getApplicationContext(), R.string.registration_store_server_error);
                            return;
                        }
                        if(dtos.length!=1) {
                            Logger.error("There are more registrations from server, just one is expected, but there is "+dtos.length+". The first one will be used.");
                        }
                        try {
                            // Stores the first returned registration through the database helper;
                            // setResult runs only if storing succeeds.
                            Registration.storeFromDto(dtos[0], getHelper());
                            setResult(RegistrationsListFragment.RESPONSE_REGISTRATION_CHANGED);
                        } catch (PayDayException e) {
                            Logger.error(e.getUiMessage(RegistrationEditActivity.this.context, R.string.message_not_stored), e);
                            // inform user, that server connection was ok, but storing of new data to database failed
                            SimpleDialogs.showErrorDialog(RegistrationEditActivity.this.context, e.getUiMessage(RegistrationEditActivity.this.context, R.string.message_not_stored));
                        }

                        // Reached after a successful store and after a storage error alike, so the
                        // screen closes in both cases.
                        finish();
                    }

                    @Override
                    public void onFail(int statusCode, String errorResponse, Throwable e) {
                        // Only the progress dialog is dismissed; the screen stays open with its
                        // edits, so done can be pressed again.
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Sets row visibility by registration type, fills every view, and resets startTimeDate,
     * endTimeDate and breakTimeDate, so later pickers and saves start from the stored values.
     */
    private void showRegistrationData() {
        RegistrationType type = registration.getRegistrationType();
        if( type.isTime() ) {
            showStartAndEndTimeRows();
        }
        else if(type.isTimeWithBreak()) {
            showStartAndEndAndBreakTimeRows();
        }
        else {
            hideAllTimeRows();
        }

        date.setText(DateToStringFormater.formatDate(this,registration.getStartTime()));
        this.type.setText(type.getFriendlyText());
        if(registration.getDepartment()!=null) {
            // Passes the department's string form to Util.selectSpinnerItem to choose the spinner
            // entry.
            Util.selectSpinnerItem(department, registration.getDepartment().toString());
        }

        startTimeDate = new LocalTime(registration.getStartTime());
        startTime.setText(DateToStringFormater.formatTime(this, registration.getStartTime()));
        if(registration.getEndTime()!=null) {
            endTimeDate = new LocalTime(registration.getEndTime());
            endTime.setText(DateToStringFormater.formatTime(this, registration.getEndTime()));
        }
        else {
            // Null marks a missing end time, and saveRegistration then keeps the existing end
            // time.
            endTimeDate = null;
            endTime.setText("-");
        }
        if(registration.getBreakTime()!=null) {
            breakTimeDate = new LocalTime(registration.getBreakTime(), DateTimeZone.UTC);
            breakTime.setText(DateToStringFormater.formatTimeDuration(registration.getBreakTime()));
        }
        else {
            // A missing break leaves breakTimeDate null and shows "-".
            breakTimeDate = null;
            breakTime.setText("-");
        }

        // The type's label replaces the layout's default text only when the type supplies a
        // non-empty one.
        if(type.getFriendlyNoteText()!=null && !type.getFriendlyNoteText().isEmpty()) {
            noteLabel.setText(type.getFriendlyNoteText());
        }
        note.setText(registration.getNote());
        if(registration.getNote()!=null) {
            // Places the cursor after the existing note text.
            note.setSelection(registration.getNote().length());
        }
        if(type.getFriendlyCommentText()!=null && !type.getFriendlyCommentText().isEmpty()) {
            commentLabel.setText(type.getFriendlyCommentText());
        }
        comment.setText(registration.getComment());
        caseNumber.setText(registration.getCaseNumber());

        if(type.isCommision()) {
            if(type.getFriendlyUnitText()!=null && !type.getFriendlyUnitText().isEmpty()) {
                unitLabel.setText(type.getFriendlyUnitText());
            }
            else {
                unitLabel.setText(R.string.unit);
            }
            unitRow.setVisibility(View.VISIBLE);
            // Float.toString writes 2.5 as "2.5", a form getUnits parses back.
            unit.setText(Float.toString(registration.getUnit()));
        }
        else {
            unitRow.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the whole times block for types that have no times.
     */
    private void hideAllTimeRows() {
        timesLayout.setVisibility(View.GONE);
        breaktimeRow.setVisibility(View.GONE);
    }

    /**
     * Container for all time rows, switched on and off by the three show and hide methods.
     */
    @InjectView(R.id.times_layout)
    LinearLayout timesLayout;

    private void showStartAndEndAndBreakTimeRows() {
        timesLayout.setVisibility(View.VISIBLE);
        breaktimeRow.setVisibility(View.VISIBLE);
    }

    private void showStartAndEndTimeRows() {
        timesLayout.setVisibility(View.VISIBLE);
        breaktimeRow.setVisibility(View.GONE);
    }

    /**
     * Each setup shows its current time and attaches a click listener to its row.
     */
    private void setupFields() {
        setupStartTimeField();
        setupEndTimeField();
        setupBreakTimeField();
    }

    private void setupBreakTimeField() {
        updateBreakTimeText();
        breaktimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The break uses a separate dialog opened at the current breakTimeDate, or at 00:00
                // when there is no break; the chosen hour and minute become the new break length.
                CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(RegistrationEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        RegistrationEditActivity.this.updateBreakTimeField(new LocalTime(hourOfDay, minute));
                    }
                }, breakTimeDate != null ? breakTimeDate.getHourOfDay() : 0, breakTimeDate != null ? breakTimeDate.getMinuteOfHour() : 0, true);
                customTimePickerDialog.show();
            }
        });
    }

    private void updateBreakTimeField(LocalTime time) {
        this.breakTimeDate = time;
        updateBreakTimeText();
    }

    private void updateBreakTimeText() {
        // Joda pattern HH:mm prints, for example, "00:30".
        breakTime.setText(breakTimeDate.toString("HH:mm"));
    }

    private void setupStartTimeField() {
        updateStartTimeText();
        startTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(startTimeDate, new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(com.sleepbot.datetimepicker.time.RadialPickerLayout view, int hourOfDay, int minute) {
                        RegistrationEditActivity.this.updateStartTimeField(new LocalTime(hourOfDay, minute));
                    }
                });


            }
        });
    }

    /**
     * Opens the radial picker at time, or at the current clock time when time is null, such as an
     * end time that was never set.
     */
    private void showTimePicker(LocalTime time, com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener onSet) {
        int hour;
        int minute;
        if(time!=null) {
            hour = time.getHourOfDay();
            minute = time.getMinuteOfHour();
        }
        else {
            hour = LocalTime.now().getHourOfDay();
            minute = LocalTime.now().getMinuteOfHour();
        }

        com.sleepbot.datetimepicker.time.TimePickerDialog timePickerDialog = com.sleepbot.datetimepicker.time.TimePickerDialog.
                newInstance(onSet, hour, minute, false, false);
        // Shown as a fragment through the support fragment manager under TIMEPICKER_TAG.
        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    private void updateStartTimeField(LocalTime time) {
        this.startTimeDate = time;
        updateStartTimeText();
    }

    private void updateStartTimeText() {
        startTime.setText(startTimeDate.toString("HH:mm"));
    }

    private void setupEndTimeField() {
        updateEndTimeText();
        endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(endTimeDate, new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(com.sleepbot.datetimepicker.time.RadialPickerLayout view, int hourOfDay, int minute) {
                        RegistrationEditActivity.this.updateEndTime(new LocalTime(hourOfDay, minute));
                    }
                });


            }
        });
    }

    /**
     * Choosing any end time replaces a null endTimeDate, so the next save writes an end time.
     */
    private void updateEndTime(LocalTime time) {
        this.endTimeDate = time;
        updateEndTimeText();
    }

    private void updateEndTimeText() {
        endTime.setText(endTimeDate.toString("HH:mm"));
    }

}

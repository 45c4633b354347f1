/*
 * Shows one work schedule entry passed in through the Intent, lets the user change its date,
 * start, end and break times, and posts it back to the server. On create, views are bound first,
 * then each field gets a click listener and default text, and only then do the entry's own values
 * replace the defaults. Each picker writes its choice into the matching LocalDate or LocalTime
 * field and refreshes its label, so those four fields are the shared state that the save step
 * reads. Done serializes that state to JSON and posts it, and the screen closes only when the
 * server reports success.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.CustomTimePickerDialog;
import com.galsarix.payday.utils.Constants;
import com.galsarix.payday.utils.DateToStringFormater;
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
import org.joda.time.LocalTime;

/**
 * Edit a single duty schedule.
 */
public class WorkScheduleEditActivity extends PaydayActivity {

    /**
     * Fragment tags under which the time and date pickers are shown through the support fragment
     * manager.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";

    @InjectView(R.id.date)
    TextView dateView;

    @InjectView(R.id.start_time_col)
    LinearLayout startTimeRow;

    @InjectView(R.id.start_time)
    TextView startTime;

    @InjectView(R.id.end_time_col)
    LinearLayout endTimeRow;

    @InjectView(R.id.end_time)
    TextView endTime;

    @InjectView(R.id.break_time_col)
    LinearLayout breakTimeRow;

    @InjectView(R.id.break_time)
    TextView breakTime;

    @InjectView(R.id.status_row)
    LinearLayout statusRow;

    @InjectView(R.id.status)
    TextView status;

    //Local variables (updating UI)
    private LocalDate date = new LocalDate();
    /**
     * These defaults of 08:00, 17:00 and 00:30 show only briefly: setupFields writes them to the
     * labels before showWorkplanData replaces them with the entry's values.
     */
    private LocalTime startTimeDate = LocalTime.parse("8:00");
    private LocalTime endTimeDate = LocalTime.parse("17:00");
    private LocalTime breakTimeDate = LocalTime.parse("00:30");

    //Schedule item being edited
    WorkScheduleItem scheduleItem;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dutyschedule_edit);
        setupToolbar();

        //Show an arrow allowing to go back to list
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews() {
        // Must run before setupFields, because every setup method writes to the injected views or
        // attaches listeners to them.
        ButterKnife.inject(this);

        setupFields();

        // Read after setupFields, which works because the click listeners read the time fields
        // when clicked, not when they are attached.
        scheduleItem = (WorkScheduleItem) getIntent().getSerializableExtra(Constants.EXTRA_SCHEDULE_OBJECT);
        showWorkplanData();//populate on view
    }

    ///
    //Menu items
    ///

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Adds the Done item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.workplan_add_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    ///
    //Data creation / population
    ///

    private void showWorkplanData () {
        //date
        date = new LocalDate(scheduleItem.getDate());
        // Copies the entry into the local date and time fields and refreshes each label; the save
        // step later reads these fields, and uses scheduleItem only for its id and login.
        updateDateText();

        //startTime
        startTimeDate = new LocalTime(scheduleItem.getStartTime());
        updateStartTimeText();

        //endTime
        if (scheduleItem.getEndTime() != null) {
            endTimeDate = new LocalTime(scheduleItem.getEndTime());
            updateEndTimeText();

        } else {
            // A null end time is kept as null until the user picks one; convertToJson then sends
            // none.
            endTimeDate = null;
            endTime.setText("-");
        }

        //break
        if (scheduleItem.getBreakTime() != null) {
            breakTimeDate = new LocalTime(scheduleItem.getBreakTime());
            updateBreakTimeText();

        } else {
            // A null break is kept as null until the user picks one; the break picker then opens
            // at 00:00 and convertToJson sends none.
            breakTimeDate = null;
            breakTime.setText("-");
        }


        //status
        if (scheduleItem != null && !scheduleItem.getStatus().equals("")) {
            status.setText(scheduleItem.getStatus());

        } else {
            statusRow.setVisibility(View.GONE);
        }
    }

    ///
    //Date and Times edit
    ///

    /**
     * Setup date, time and break time fields.
     */
    private void setupFields () {
        setupDate();
        setupStartTimeField();
        setupEndTimeField();
        setupBreakTimeField();
    }

    //Date selector

    private void setupDate () {
        updateDateText();
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The picker opens on the date currently shown, and its choice changes only the
                // local field until Done is pressed.
                showDatePicker(date, new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet (com.fourmob.datetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker counts months from 0 and LocalDate counts from 1, so a picked
                        // monthOfYear of 0 becomes January, month 1.
                        LocalDate newDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                        setDateText(newDate);
                    }
                });
            }
        });
    }

    private void showDatePicker (LocalDate date, final com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener onTextChange) {
        // Reverses that shift: March, month 3, opens the picker at 2.
        com.fourmob.datetimepicker.date.DatePickerDialog calendar = com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(onTextChange,
                date.getYear(),
                date.getMonthOfYear() - 1,
                date.getDayOfMonth()
        );
        calendar.setVibrate(false);
        calendar.setOnDateSetListener(onTextChange);
        calendar.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    /**
     * Updates date text label with current schedule date value.
     */
    private void updateDateText () {
        // Uses the platform's locale-aware date style and includes the year.
        dateView.setText(DateToStringFormater.formatDate(this, date.toDate()));

    }


    //Time pickers
    private void setupStartTimeField () {
        updateStartTimeText();
        startTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                showTimePicker(startTimeDate, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet (RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                        // Seconds are always zero here, so the HH:mm output loses nothing.
                        LocalTime newTime = new LocalTime(hourOfDay, minute);
                        updateStartTimeField(newTime);
                    }
                });
            }
        });
    }


    /**
     * Each picker callback stores its value in the field and refreshes the label through these
     * update methods, which keeps the field and its label in step.
     */
    private void updateStartTimeField (LocalTime newTime) {
        startTimeDate = newTime;
        updateStartTimeText();
    }

    private void updateStartTimeText () {
        // Gives a 24-hour label with a leading zero, for example 08:00 for the 8:00 default.
        startTime.setText(startTimeDate.toString("HH:mm"));
    }

    private void setupEndTimeField () {
        updateEndTimeText();
        endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // endTimeDate is null for an entry without an end time; showTimePicker then opens
                // at the current time.
                showTimePicker(endTimeDate, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet (RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                        LocalTime newTime = new LocalTime(hourOfDay, minute);
                        updateEndTime(newTime);
                    }
                });
            }
        });
    }

    private void updateEndTime (LocalTime newTime) {
        endTimeDate = newTime;
        updateEndTimeText();
    }

    private void updateEndTimeText () {
        endTime.setText(endTimeDate.toString("HH:mm"));
    }

    private void setupBreakTimeField () {
        updateBreakTimeText();
        breakTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The break uses CustomTimePickerDialog with the platform TimePicker listener
                // instead of the radial picker, and starts at the current break's hour and minute.
                CustomTimePickerDialog dialog = new CustomTimePickerDialog(WorkScheduleEditActivity.this,
                        new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet (TimePicker view, int hourOfDay, int minute) {
                                LocalTime newTime = new LocalTime(hourOfDay, minute);
                                updateBreakTimeField(newTime);
                            }
                        },
                        breakTimeDate == null ? 0 : breakTimeDate.getHourOfDay(),
                        breakTimeDate == null ? 0 : breakTimeDate.getMinuteOfHour(),
                        true);
                dialog.show();
            }
        });
    }

    private void updateBreakTimeField (LocalTime newTime) {
        breakTimeDate = newTime;
        updateBreakTimeText();
    }

    private void updateBreakTimeText () {
        breakTime.setText(breakTimeDate.toString("HH:mm"));
    }

    private void showTimePicker (LocalTime time, final TimePickerDialog.OnTimeSetListener onTextChange) {
        final int hour;
        final int minute;

        // A null time, such as a missing end time, opens the picker at the current wall-clock time
        // instead.
        if (time != null) {
            hour = time.getHourOfDay();
            minute = time.getMinuteOfHour();

        } else {
            LocalTime now = LocalTime.now();
            hour = now.getHourOfDay();
            minute = now.getMinuteOfHour();
        }

        TimePickerDialog calendar = TimePickerDialog.newInstance(onTextChange, hour, minute, false, false);
        calendar.show(this.getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    ///
    //Back / Done button
    ///

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        //back
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes the screen without saving, so any edits made here are dropped.
            finish();
            return true;
        }

        //done
        if (item.getItemId() == R.id.done) {
            // Done sends the entry, and the screen stays open until the server answers.
            saveSchedule();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    ///
    //Save to the server
    ///

    private void saveSchedule () {
        // The dialog is shown before the request and dismissed in both the success and the failure
        // callback.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending_to_server));
        mProgressDialog.show();

        // The body is built from the local fields before posting, so a picker change made while
        // the request is pending is not sent.
        ByteArrayEntity entity = convertToJson();
        // Posts to /workschedule/ followed by the logged-in username, passing null in place of
        // request parameters and the JSON body as the entity.
        PaydayAsyncClient.post(this, "/workschedule/" + PaydayApiClient.getUsername(), null, entity,
                new PaydayHttpResponse(this) {

                    @Override
                    public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                        mProgressDialog.dismiss();
                        Logger.debug("Registration was changed/created on server " + new String(responseBody));

                        // Closing only on success leaves the screen and its edits in place after a
                        // failure.
                        finish();
                    }

                    @Override
                    public void onFail (int statusCode, String responseString, Throwable error) {
                        // invoked on error responses
                        mProgressDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Builds the body {"items":[{id,date,break,startTime,endTime}],"userName":login} with times as
     * HH:mm, for example 08:00 and 00:30; a null end or break time is left out.
     */
    private ByteArrayEntity convertToJson () {
        // Plain maps let Gson write the body as JSON objects without needing a dedicated class.
        Map collections = new HashMap();
        Map item = new HashMap();
        // id and userName come from the original entry, so only the date and the times can change.
        item.put("id", scheduleItem.getId());
        // Sent in the API's date format, not the display format used for the label.
        item.put("date", PaydayApiDateFormater.formatDate(date.toDate()));
        item.put("break", breakTimeDate == null ? null : breakTimeDate.toString("HH:mm"));
        item.put("startTime", startTimeDate.toString("HH:mm"));
        item.put("endTime", endTimeDate == null ? null : endTimeDate.toString("HH:mm"));

        // The single entry is wrapped in a list to fill the items array.
        List itemsList = new LinkedList();
        itemsList.add(item);

        collections.put("items", itemsList);
        collections.put("userName", scheduleItem.getLogin());

        // A default Gson skips map entries whose value is null, which is how a missing end or
        // break time is left out.
        Gson gson = new GsonBuilder().create();
        String jsonString = gson.toJson(collections);

        Logger.debug("Registration serialized: " + jsonString);

        try {
            // Java always supports UTF-8, so the catch below exists only to satisfy the checked
            // exception.
            return new ByteArrayEntity(jsonString.getBytes("UTF-8"));// can throw UnsupportedEncodingException

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);//should not occur
        }

    }

    /**
     * Public setter called by the date picker listener; it stores the date and refreshes the
     * label.
     */
    public void setDateText (LocalDate newDate) {
        this.date = newDate;
        updateDateText();
    }

}

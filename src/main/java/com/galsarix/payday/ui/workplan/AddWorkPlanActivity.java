/*
 * Screen for adding a work schedule entry. The user picks a date and a schedule type from a
 * spinner, and, depending on the type, start, end and break times. The user may also open a
 * periodic panel to repeat the entry on chosen weekdays of odd or even weeks up to an until date.
 * Picker callbacks write the chosen values into the date and time fields and refresh their text
 * views. The save menu item builds a request with one item per selected day, posts it, and on
 * success returns the first created item to the caller as the RESULT extra. Field values survive
 * recreation through onSaveInstanceState and onCreate.
 */
package com.galsarix.payday.ui.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleCreatedResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemSaveRequest;
import com.galsarix.payday.api.dto.workplan.WorkScheduleSaveRequest;
import com.galsarix.payday.logic.workplan.WorkSchedule;
import com.galsarix.payday.logic.workplan.WorkScheduleType;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.adapters.PaydayArrayAdapter;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.CustomTimePickerDialog;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class AddWorkPlanActivity extends PaydayActivity {

    /**
     * Intent extra key under which the created WorkScheduleItem is returned together with
     * RESULT_OK.
     */
    public static final String RESULT = "result";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; both sides must use
     * the same key for each value.
     */
    public static final String SIS_START_TIME = "START_TIME";
    public static final String SIS_END_TIME = "END_TIME";
    public static final String SIS_BREAK_TIME = "BREAK_TIME";
    public static final String SIS_DATE = "DATE";
    public static final String SIS_UNTIL_DATE = "UNTIL_DATE";
    public static final String SIS_TYPE = "TYPE";
    public static final String SIS_PERIODIC = "PERIODIC";

    /**
     * Start date of the entry; setupDateField resets it to today during onCreate, so this
     * initializer only matters before that call.
     */
    private LocalDate date = new LocalDate();


    /**
     * Last day, inclusive, that the periodic loop may add; setupUntilDateField resets it to
     * tomorrow during onCreate.
     */
    private LocalDate untilDate = new LocalDate().plusDays(1);

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Default times shown until the user picks others; they are sent as HH:mm, so 8:00 becomes
     * "08:00".
     */
    private LocalTime startTime = LocalTime.parse("8:00");
    private LocalTime endTime = LocalTime.parse("17:00");
    private LocalTime breakTime = LocalTime.parse("00:30");
    /**
     * Selected schedule type, set only by the spinner's selection listener; preparePostEntity
     * dereferences it, so it must be set before saving.
     */
    protected WorkScheduleType type;

    /**
     * Source of the spinner's type list, built in onCreate from the WorkScheduleItem DAO and the
     * app resources.
     */
    private WorkSchedule workSchedule;


    /**
     * Bound by ButterKnife.inject in onCreate; these fields stay package-visible so the view
     * injector in this package can assign them.
     */
    @InjectView(R.id.date) TextView dateView;
    @InjectView(R.id.schedule_type) Spinner typeSpinner;
    @InjectView(R.id.start_time_col) LinearLayout startTimeRow;
    @InjectView(R.id.start_time) TextView startTimeField;
    @InjectView(R.id.end_time_col) LinearLayout endTimeRow;
    @InjectView(R.id.end_time) TextView endTimeField;
    @InjectView(R.id.break_time_col) LinearLayout breakTimeRow;
    @InjectView(R.id.break_time) TextView breakTimeField;
    @InjectView(R.id.periodically) TextView periodicLabel;
    @InjectView(R.id.periodic_panel) LinearLayout periodicPanel;

    @InjectView(R.id.until_date) TextView untilDateView;
    @InjectView(R.id.odd_week) CheckBox oddWeek;
    @InjectView(R.id.even_week) CheckBox evenWeek;
    @InjectView(R.id.toggle_monday) ToggleButton toggleMonday;
    @InjectView(R.id.toggle_tuesday) ToggleButton toggleTuesday;

    @InjectView(R.id.toggle_wednesday) ToggleButton toggleWednesday;
    @InjectView(R.id.toggle_thursday) ToggleButton toggleThursday;
    @InjectView(R.id.toggle_friday) ToggleButton toggleFriday;
    @InjectView(R.id.toggle_saturday) ToggleButton toggleSaturday;
    @InjectView(R.id.toggle_sunday) ToggleButton toggleSunday;
    /**
     * Whether the periodic panel is open; when true, preparePostEntity adds the repeated days.
     * Selecting a vacation type forces it back to false.
     */
    private boolean periodic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workplan_add);
        ButterKnife.inject(this);
        setupToolbar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_worklplan_item);
        workSchedule = new WorkSchedule(getHelper().getDaoWithRuntimeException(WorkScheduleItem.class), getResources());
        initViews();
        // Restoring runs after initViews, so the saved values overwrite the defaults the setup
        // methods wrote, and the update calls then refresh the texts to match.
        if(savedInstanceState != null){
            startTime = (LocalTime)savedInstanceState.getSerializable(SIS_START_TIME);
            endTime = (LocalTime) savedInstanceState.getSerializable(SIS_END_TIME);
            breakTime = (LocalTime) savedInstanceState.getSerializable(SIS_BREAK_TIME);
            date = (LocalDate) savedInstanceState.getSerializable(SIS_DATE);
            untilDate = (LocalDate) savedInstanceState.getSerializable(SIS_UNTIL_DATE);
            updateStartTimeText();
            updateEndTimeText();
            updateBreakTimeText();
            updateDate();
            updateUntilDate();
            // Setting the spinner position lets its selection listener set type and the visible
            // rows for the restored type.
            typeSpinner.setSelection(savedInstanceState.getInt(SIS_TYPE));
            periodic = savedInstanceState.getBoolean(SIS_PERIODIC);
            Logger.debug("Periodic is checked:" + periodic);
            showHidePeriodic();
        }

    }


    private void initViews() {
        setupDateField();
        setupTypeField();
        setupStartTimeField();
        setupEndTimeField();
        setupBreakTimeField();
        setupPeriodicSwitch();
        setupUntilDateField();
    }

    private void setupToggleButtonsSquareSize() {
        setSameHeightAsWidth(toggleMonday);
        setSameHeightAsWidth(toggleTuesday);
        setSameHeightAsWidth(toggleWednesday);
        setSameHeightAsWidth(toggleThursday);
        setSameHeightAsWidth(toggleFriday);
        setSameHeightAsWidth(toggleSaturday);
        setSameHeightAsWidth(toggleSunday);
    }

    /**
     * Replaces the button's layout params with square LinearLayout params that use the current
     * width for both sides. The width is read from the layout params rather than measured, so a
     * MATCH_PARENT or WRAP_CONTENT value is copied into the height as that constant.
     */
    private void setSameHeightAsWidth(Button button) {
        int width = button.getLayoutParams().width;
        button.setLayoutParams(new LinearLayout.LayoutParams(width, width));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Save builds and posts the request; the home button closes the screen without setting a
        // result.
        switch (id){
            case R.id.save:
                validateWorkplan();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void validateWorkplan() {
        saveWorkPlan();
    }

    /**
     * Builds the request from the current form, posts it for the current user, and finishes only
     * on success; the callback keeps entity so the response can be matched to its first item.
     */
    private void saveWorkPlan() {
        final WorkScheduleSaveRequest entity = preparePostEntity();
        Log.d("Entity", entity.toJson());
        PaydayAsyncClient.post(this, "/WorkSchedule/" + PaydayApiClient.getUsername(), null, entity.toJsonEntity(), new PaydayHttpResponse(this) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String response = new String(responseBytes);
                // The response JSON lists the ids of the created items. The first id is paired
                // with the first item, which is always the entry for the chosen start date,
                // because preparePostEntity adds it before any repeated day.
                WorkScheduleCreatedResponse createdResponse = new Gson().fromJson(response, WorkScheduleCreatedResponse.class);
                WorkScheduleItemSaveRequest itemSaveRequest = entity.getSaveDto().get(0);
                long savedId = createdResponse.newIds.get(0);
                WorkScheduleItem newItem = WorkScheduleItem.createFromSaveRequest(itemSaveRequest, savedId);
                Intent data = new Intent();
                // Only this one item goes back to the caller, even when the periodic loop sent
                // more.
                data.putExtra(AddWorkPlanActivity.RESULT, newItem);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFail(int statusCode, String message, Throwable throwable) {
                return;
            }
        });
    }

    /**
     * Turns the form into a save request: one item for the chosen date, filled according to its
     * type, then, if periodic, a copy for each later day up to untilDate that passes the week and
     * weekday filters.
     */
    protected WorkScheduleSaveRequest preparePostEntity() {
        WorkScheduleItemSaveRequest dto = new WorkScheduleItemSaveRequest();
        dto.date = PaydayApiDateFormater.formatDate(date.toDate());
        dto.status = type.getType().getApiCode();

        // CAN_WORK sends start, end and break; CAN_NOT_WORK sends start and end; vacation types
        // send no times and are marked AWAITING_MANAGER. Any other type throws.
        switch (type.getType()){
            case CAN_WORK:
                dto.startTime = startTime.toString("HH:mm");
                dto.endTime = endTime.toString("HH:mm");
                dto._break = breakTime.toString("HH:mm");
                break;
            case CAN_NOT_WORK:
                dto.startTime = startTime.toString("HH:mm");
                dto.endTime = endTime.toString("HH:mm");
                break;
            case VACATION:
            case VACATION_LEAVE:
            case VACATION_OTHER:
            case VACATION_EXTRA:
                dto.addScheduleType(WorkScheduleType.SCHEDULE_TYPES.AWAITING_MANAGER);
                break;
            default:
                throw new RuntimeException("Unknown work schedule type.");
        }
        WorkScheduleSaveRequest container = new WorkScheduleSaveRequest();
        container.addItem(dto);
        // The base date is always added first and is not checked against the filters; the loop
        // starts from the following day.
        if(periodic){
            LocalDate currentDate = new LocalDate(this.date);
            while(true){
                currentDate = currentDate.plusDays(1);
                // untilDate is inclusive: with date D and untilDate D+3, the loop checks D+1, D+2
                // and D+3 and stops at D+4. If untilDate is not after date, nothing is added.
                if(currentDate.isAfter(untilDate)){
                    break;
                }
                // ODD and EVEN weeks
                int weekNr = currentDate.getWeekOfWeekyear();
                // Joda's week of the weekyear decides parity: week 5 gives 5 % 2 = 1, an odd week,
                // and week 6 gives an even one. If neither box is checked, every day is skipped.
                boolean isOdd = weekNr % 2 == 1;

                // Weekday
                int weekday = currentDate.getDayOfWeek();
                // Joda numbers days from Monday = 1 to Sunday = 7, matching the toggle order
                // below; a day is kept only if both its week parity box and its weekday toggle are
                // checked.
                if(isOdd && !oddWeek.isChecked())
                    continue;
                if(!isOdd && !evenWeek.isChecked())
                    continue;
                if(weekday == 1 && !toggleMonday.isChecked())
                    continue;
                if(weekday == 2 && !toggleTuesday.isChecked())
                    continue;
                if(weekday == 3 && !toggleWednesday.isChecked())
                    continue;
                if(weekday == 4 && !toggleThursday.isChecked())
                    continue;
                if(weekday == 5 && !toggleFriday.isChecked())
                    continue;
                if(weekday == 6 && !toggleSaturday.isChecked())
                    continue;
                if(weekday == 7 && !toggleSunday.isChecked())
                    continue;

                // Each kept day gets dto.clone() with only its date replaced, so it carries the
                // same status and times as the base item.
                WorkScheduleItemSaveRequest periodicDto = (WorkScheduleItemSaveRequest)dto.clone();
                periodicDto.date = PaydayApiDateFormater.formatDate(currentDate.toDate());
                container.addItem(periodicDto);
            }
        }
        return container;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addworkplan, menu);
        return true;
    }



    /**
     * Opens the date picker at the current start date; the picker's month is zero-based, hence the
     * +1, so month 0 becomes January.
     */
    @OnClick(R.id.date)
    public void changeDate(){
        showDatePicker(date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                setDateText(new LocalDate(year, monthOfYear + 1, dayOfMonth));
            }
        });
    }

    /**
     * Break picker callback target: stores the time, then refreshes the text, the same
     * store-then-show pattern as the start and end fields.
     */
    private void updateBreakTimeField(LocalTime userChoosenTime) {
        breakTime = userChoosenTime;
        updateBreakTimeText();
    }

    private void updateBreakTimeText(){
        breakTimeField.setText(breakTime.toString("HH:mm"));
    }


    private  void setupStartTimeField(){
        updateStartTimeText();
        // The whole row is the click target, not just the text field; the picker opens at the
        // current startTime.
        startTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(startTime, new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        updateStartTimeField(new LocalTime(hourOfDay, minute));
                    }
                });
            }
        });


    }

    /**
     * Shows the radial time picker used for start and end times, starting at the given hour and
     * minute; the break time uses a different dialog.
     */
    private void showTimePicker(LocalTime time, com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener listener) {
        com.sleepbot.datetimepicker.time.TimePickerDialog dialog = com.sleepbot.datetimepicker.time.TimePickerDialog.newInstance(listener, time.getHourOfDay(), time.getMinuteOfHour(), false, false);
        dialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    private void updateStartTimeField(LocalTime userChoosenTime) {
        startTime = userChoosenTime;
        updateStartTimeText();

    }

    private void updateStartTimeText() {
        startTimeField.setText(startTime.toString("HH:mm"));
    }


    private  void setupEndTimeField(){
        updateEndTimeText();
        endTimeRow.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                showTimePicker(endTime, new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        updateEndTime(new LocalTime(hourOfDay, minute));
                    }
                });
            }
        });


    }

    private void updateEndTime(LocalTime userChoosenTime) {
        endTime = userChoosenTime;
        updateEndTimeText();
    }

    private void updateEndTimeText(){
        endTimeField.setText(endTime.toString("HH:mm"));
    }


    /**
     * The spinner position indexes the same list held here, so list.get(i) gives the chosen type.
     */
    private void setupTypeField() {
        final List<WorkScheduleType> list = workSchedule.getTypesList();
        PaydayArrayAdapter<WorkScheduleType> adapter = new PaydayArrayAdapter<WorkScheduleType>(this, list);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                type = list.get(i);
                adjustVisibleFieldsBasedOnSelectedType(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hides all time rows, then shows only those the type uses, matching what preparePostEntity
     * sends for that type; unknown types throw.
     */
    private void adjustVisibleFieldsBasedOnSelectedType(WorkScheduleType type) {
        // We will hide all and selectivly show just the stuff we need
        hideAll();
        // Based on type we show only stuff we need
        switch (type.getType()){
            case VACATION:
            case VACATION_EXTRA:
            case VACATION_LEAVE:
            case VACATION_OTHER:
                periodic = false; // Reset periodic to hide stuff, no duplication allowed in vacations!
                break;
            case CAN_WORK:
                startTimeRow.setVisibility(View.VISIBLE);
                endTimeRow.setVisibility(View.VISIBLE);
                breakTimeRow.setVisibility(View.VISIBLE);
                break;
            case CAN_NOT_WORK:
                startTimeRow.setVisibility(View.VISIBLE);
                endTimeRow.setVisibility(View.VISIBLE);
                break;
            default:
                throw new RuntimeException("Unknown work schedule type.");
        }
        // The panel is only hidden here, never shown; reopening it goes through showHidePeriodic.
        if(!periodic){
            Logger.debug("Periodic panel is hiding");
            periodicPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Hide all optional fields
     */
    private void hideAll(){
        startTimeRow.setVisibility(View.GONE);
        endTimeRow.setVisibility(View.GONE);
        breakTimeRow.setVisibility(View.GONE);
    }

    private void setupDateField() {
        // Starts each new screen on today's date; a saved date replaces it later in onCreate.
        setDateText(new LocalDate());
    }

    protected void setDateText(LocalDate newDate) {
        date = newDate;
        updateDate();
    }

    private void updateDate(){
        dateView.setText(date.toString(getString(R.string.format_date_long)));
    }

    // Periodic methods
    private void setupPeriodicSwitch() {
        // Applies the current flag once so the panel starts in the matching state; after that,
        // each label click flips the flag and applies it again.
        showHidePeriodic();
        periodicLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                periodic = !periodic;
                showHidePeriodic();
            }
        });

    }

    private void showHidePeriodic(){
        if(periodic){
            // The open state shows the downward chevron on the label's right side and the closed
            // state shows the plain one; the settings icon stays on the left.
            periodicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_black_18dp, 0, R.drawable.ic_chevron_right_black_18dp_down, 0);
            periodicPanel.setVisibility(View.VISIBLE);
        } else{
            periodicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_black_18dp, 0, R.drawable.ic_chevron_right_black_18dp, 0);
            periodicPanel.setVisibility(View.GONE);
        }

    }

    private void setupUntilDateField() {
        setUntilDateText(new LocalDate().plusDays(1));
        untilDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The until picker opens at the start date, not at the current until date; the
                // chosen day becomes untilDate.
                showDatePicker(date, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        setUntilDateText(new LocalDate(year, monthOfYear + 1, dayOfMonth));
                    }
                });
            }
        });
    }

    protected void setUntilDateText(LocalDate newDate) {
        untilDate = newDate;
        updateUntilDate();
    }

    private void updateUntilDate(){
        untilDateView.setText(untilDate.toString(getString(R.string.format_date_long)));
    }

    private void showDatePicker(LocalDate date, DatePickerDialog.OnDateSetListener listener) {
        // Converts Joda's 1-based month to the picker's 0-based month, so 3 becomes 2; callers add
        // 1 back in onDateSet.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        datePickerDialog.setVibrate(false);
        datePickerDialog.setOnDateSetListener(listener);
        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    private void setupBreakTimeField() {
        updateBreakTimeText();
        breakTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.app.TimePickerDialog.OnTimeSetListener listener = new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        updateBreakTimeField(new LocalTime(hourOfDay, minute));
                    }
                };
                // Break time uses CustomTimePickerDialog with the platform listener signature,
                // opened at the current breakTime.
                CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(AddWorkPlanActivity.this, listener, breakTime.getHourOfDay(), breakTime.getMinuteOfHour(), true);
                timePickerDialog.show();
            }
        });

    }

    /**
     * Saves every field that onCreate restores, under the same keys; Joda dates and times are
     * stored as Serializable, and the type as its spinner position.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SIS_START_TIME, startTime);
        outState.putSerializable(SIS_END_TIME, endTime);
        outState.putSerializable(SIS_BREAK_TIME, breakTime);
        outState.putSerializable(SIS_DATE, date);
        outState.putSerializable(SIS_UNTIL_DATE, untilDate);
        outState.putInt(SIS_TYPE, typeSpinner.getSelectedItemPosition());
        outState.putBoolean(SIS_PERIODIC, periodic);
    }
}

/*
 * Lets the user create one duty schedule entry and post it to the server: a date plus either
 * working hours with a break or a leave kind, for a chosen colleague or as an open duty. onCreate
 * takes an optional date from the intent, then initViews injects the views and wires the time
 * rows, the open-duty checkbox, the wish-type spinner and the date field. Picker and spinner
 * callbacks update the values held in the activity's fields and refresh the matching labels. The
 * done menu item calls saveSchedule, which serializes those fields through convertToJson and
 * closes the screen once the server reports success.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.GsonBuilder;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.logic.workplan.WorkScheduleType;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.ui.adapters.PaydayArrayAdapter;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.colleagues.ColleaguesListActivity;
import com.galsarix.payday.ui.dialogs.CustomTimePickerDialog;
import com.galsarix.payday.ui.helpers.ApiRequestSpinnerItem;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class WorkScheduleAddActivity extends PaydayActivity {

	/**
	 * Fragment tags used when the date and time pickers are shown through the support fragment
	 * manager.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	TextView dateView;

	LinearLayout startTimeRow;

	TextView startTime;

	LinearLayout endTimeRow;

	TextView endTime;

	LinearLayout breakTimeRow;

	TextView breakTime;

	View userRow;

	Spinner wishTypeSpinner;

	CheckBox dutyTypeCheckbox;

	TextView userTextView;

	View timesRow;

	/**
	 * Defaults to today unless the starting intent carries a "date" extra.
	 */
	private LocalDate date = new LocalDate();
	/**
	 * Kept in sync by the checkbox listener; when true, no colleague is required and the request
	 * is sent with the user name "Open".
	 */
	boolean openDuty = false;
	/**
	 * Defaults shown until the user picks: 08:00 to 17:00 with a break of 00:30, that is 30
	 * minutes held as a time of day.
	 */
	private LocalTime startTimeDate = LocalTime.parse("8:00");
	private LocalTime endTimeDate = LocalTime.parse("17:00");
	private LocalTime breakTimeDate = LocalTime.parse("00:30");
	/**
	 * Set only from the colleague picker's result and null until then.
	 */
	Employee.SimpleEmployee user;
	private PaydayArrayAdapter<ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>> wishTypeAdapter;
	/**
	 * Replaced on every spinner selection; convertToJson reads it to decide whether times are sent
	 * and which status code is used.
	 */
	private ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES> selectedWishType;

	/**
	 * Request code that lets onActivityResult recognise the colleague picker's result.
	 */
	private static final int REQUEST_USER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dutyschedule_add);
		Serializable mDate = getIntent().getSerializableExtra("date");
		if (mDate != null)
			date = (LocalDate) mDate;
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must follow setContentView, because injection looks up views in the inflated layout.
		initViews();
	}

	private void initViews() {
		// Inject views
		ButterKnife.inject(this);
		setupTimeFields();
		setupDutyTypeCheckbox();
		// The spinner reports its initial selection through the injected listener, and that call
		// is what first sets selectedWishType.
		setupWishTypeSpinner();
		setupDate();
	}

	private void setupDutyTypeCheckbox() {
		dutyTypeCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						// Only toggles whether the colleague row is shown; a colleague already
						// chosen stays in user.
						openDuty = b;
						if(openDuty)
							displayOpenDuty();
						else
							displayNormalDuty();
					}
				});
	}

	private void setupDate() {
		updateDateText();
		dateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(date, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						// The picker's month is zero-based while Joda's is one-based, so a picker
						// month of 0 becomes January, month 1; showDatePicker subtracts the same
						// 1.
						setDateText(new LocalDate(year, month + 1, day));
					}
				});
			}
		});
	}

	public void setDateText(LocalDate date) {
		this.date = date;
		updateDateText();
	}

	private void showDatePicker(LocalDate date,
			DatePickerDialog.OnDateSetListener listener) {
		DatePickerDialog dpd = DatePickerDialog.newInstance(listener,
				date.getYear(), date.getMonthOfYear() - 1,
				date.getDayOfMonth());
		dpd.setVibrate(false);
		dpd.setOnDateSetListener(listener);
		dpd.show(getSupportFragmentManager(), DATEPICKER_TAG);
	}

	private void updateDateText() {
		dateView.setText(DateToStringFormater.formatDate(this, date.toDate()));
	}

	private void setupWishTypeSpinner() {
		// The order of this list fixes the spinner positions; position 0 is work, so the default
		// selection shows the times row.
		List<ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>> items = new LinkedList<ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>>();
		items.add(new ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>(
				WorkScheduleType.SCHEDULE_TYPES.CAN_WORK,
				getString(R.string.work)));
		items.add(new ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>(
				WorkScheduleType.SCHEDULE_TYPES.VACATION,
				getString(R.string.vacation)));
		items.add(new ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>(
				WorkScheduleType.SCHEDULE_TYPES.VACATION_EXTRA,
				getString(R.string.vacation2)));
		items.add(new ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>(
				WorkScheduleType.SCHEDULE_TYPES.VACATION_LEAVE,
				getString(R.string.leave)));
		items.add(new ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>(
				WorkScheduleType.SCHEDULE_TYPES.VACATION_OTHER,
				getString(R.string.other_leave)));
		wishTypeAdapter = new PaydayArrayAdapter<ApiRequestSpinnerItem<WorkScheduleType.SCHEDULE_TYPES>>(
				this, items);
		wishTypeSpinner.setAdapter(wishTypeAdapter);
		wishTypeSpinner.setSelection(0);
	}

	void onWishTypeItemSelected(int position) {
		// The position indexes the adapter list built in setupWishTypeSpinner.
		selectedWishType = wishTypeAdapter.getItem(position);
		// Only work entries carry start, end and break times; every leave kind hides them.
		if (selectedWishType.requestValue == WorkScheduleType.SCHEDULE_TYPES.CAN_WORK) {
			showTimes();
		} else {
			hideTimes();
		}
	}

	private void hideTimes() {
		timesRow.setVisibility(View.GONE);
	}

	private void displayOpenDuty() {
		userRow.setVisibility(View.GONE);
	}
	private void displayNormalDuty() {
		userRow.setVisibility(View.VISIBLE);
	}

	private void showTimes() {
		timesRow.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This menu holds the done item that onOptionsItemSelected turns into saveSchedule.
		getMenuInflater().inflate(R.menu.workplan_add_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void setupTimeFields() {
		setupStartTimeField();
		setupEndTimeField();
		setupBreakTimeField();
	}

	private void setupStartTimeField() {
		updateStartTimeText();
		startTimeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showTimePicker(startTimeDate,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(RadialPickerLayout view,
									int hourOfDay, int minute) {
								updateStartTimeField(new LocalTime(hourOfDay,
										minute));
							}
						});
			}
		});
	}

	private void updateStartTimeField(LocalTime time) {
		startTimeDate = time;
		updateStartTimeText();
	}

	private void updateStartTimeText() {
		// "HH:mm" gives 24-hour time with leading zeros, so 8:00 is shown as 08:00.
		startTime.setText(startTimeDate.toString("HH:mm"));
	}

	private void setupEndTimeField() {
		updateEndTimeText();
		endTimeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showTimePicker(endTimeDate,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(RadialPickerLayout view,
									int hourOfDay, int minute) {
								updateEndTime(new LocalTime(hourOfDay, minute));
							}
						});
			}
		});
	}

	private void updateEndTime(LocalTime time) {
		endTimeDate = time;
		updateEndTimeText();
	}

	private void updateEndTimeText() {
		endTime.setText(endTimeDate.toString("HH:mm"));
	}

	private void setupBreakTimeField() {
		updateBreakTimeText();
		breakTimeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The break is picked in a different dialog from start and end; it opens at the
				// current break's hours and minutes.
				new CustomTimePickerDialog(
						WorkScheduleAddActivity.this,
						new android.app.TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(
									android.widget.TimePicker view,
									int hourOfDay, int minute) {
								updateBreakTimeField(new LocalTime(hourOfDay,
										minute));
							}
						}, breakTimeDate.getHourOfDay(), breakTimeDate
								.getMinuteOfHour(), true).show();
			}
		});
	}

	private void updateBreakTimeField(LocalTime time) {
		breakTimeDate = time;
		updateBreakTimeText();
	}

	private void updateBreakTimeText() {
		breakTime.setText(breakTimeDate.toString("HH:mm"));
	}

	private void showTimePicker(LocalTime time,
			TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		int hour;
		int minute;
		// A null time opens the picker at the current time.
		if (time != null) {
			hour = time.getHourOfDay();
			minute = time.getMinuteOfHour();
		} else {
			hour = LocalTime.now().getHourOfDay();
			minute = LocalTime.now().getMinuteOfHour();
		}

		// The start and end pickers open with 24-hour mode turned off.
		boolean use24HourMode = false;
		TimePickerDialog dpd = TimePickerDialog.newInstance(onTimeSetListener,
				hour, minute, use24HourMode, false);
		dpd.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up button closes the screen without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.done) {
			saveSchedule();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	public void pickUser() {
		Intent intent = new Intent(this, ColleaguesListActivity.class);
		intent.putExtra("search_person", true); // Search only person
		startActivityForResult(intent, REQUEST_USER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_USER:
			if (resultCode == RESULT_OK) {
				// The user changes only on a REQUEST_USER result with RESULT_OK; a cancelled pick
				// keeps the previous choice.
				user = data.getParcelableExtra("person");
				displayUserName();
			}
			break;
		}
	}

	private void displayUserName() {
		if (user != null)
			userTextView.setText(user.getName());
	}

	private void saveSchedule() {
		// A colleague is required unless this is an open duty; otherwise a message is shown and
		// nothing is sent.
		if (user == null && !openDuty) {
			Toast.makeText(this, getString(R.string.select_user_first),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Dismissed in both the success and failure callbacks, so it never outlives the request.
		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.sending_to_server));
		mProgressDialog.show();

		// Posts the JSON body to /workschedule/ followed by the logged-in username.
		PaydayAsyncClient.post(this, "/workschedule/"
				+ PaydayApiClient.getUsername(), null, PaydayApiClient
				.jsonToEntity(convertToJson()),
				new PaydayHttpResponse(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.dismiss();
						Logger.debug("Work schedule was changed/created on server "
								+ new String(responseBody));
						// The screen closes only on success.
						finish();
					}

					@Override
					public void onFail(int statusCode, String responseBody,
							Throwable error) {
						// On failure only the dialog is closed, so the user's input stays on
						// screen for another try.
						mProgressDialog.dismiss();
					}
				});
	}

	private String convertToJson() {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> item = new HashMap<String, String>();
		item.put("date", PaydayApiDateFormater.formatDate(date.toDate()));
		// Times are included only for work entries, matching the times row being hidden for leave
		// kinds.
		if (selectedWishType.requestValue == WorkScheduleType.SCHEDULE_TYPES.CAN_WORK) {
			item.put("break",breakTimeDate.toString("HH:mm"));
			item.put("startTime", startTimeDate.toString("HH:mm"));
			item.put("endTime", endTimeDate.toString("HH:mm"));
		}
		// The status is the bitwise OR of the wish type's API code and the awaiting-manager code,
		// so every bit set in either code is set in the result.
		int scheduleType = selectedWishType.requestValue.getApiCode()
				| WorkScheduleType.SCHEDULE_TYPES.AWAITING_MANAGER
						.getApiCode();
		item.put("status", String.valueOf(scheduleType));
		// The server expects a list, and it always holds exactly one entry here.
		LinkedList<Object> items = new LinkedList<Object>();
		items.add(item);
		map.put("items", items);
		// Sends the literal "Open" in place of a login for open duties.
		map.put("userName", openDuty?"Open":user.getLogin());
		// Produces {"items":[{"date":…,"status":…, and for work also
		// "break","startTime","endTime"}],"userName":…}; since both maps are HashMaps, key order
		// is not fixed.
		String json = (new GsonBuilder().create()).toJson(map);
		Logger.debug("Work schedule serialized: " + json);
		return json;
	}
}

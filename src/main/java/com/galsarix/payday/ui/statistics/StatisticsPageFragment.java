/*
 * Shows one period of department statistics, either one day or one month, depending on the mode
 * passed to newInstance. The page keeps a current date, which is the last day of the month in
 * MONTH mode. A picker on the date label or the next/previous buttons change it, and each change
 * runs changeDate, which redraws the label and calls reload. reload requests the parent's selected
 * departments for the date range asynchronously and fills the list from the converted JSON answer.
 * The first load happens in onViewStateRestored.
 */
package com.galsarix.payday.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.statistics.DddResponse;
import com.galsarix.payday.logic.statistics.StatisticsConvertor;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.statistics.DepartmentStatistics;
import com.galsarix.payday.ui.adapters.DepartmentByExternalRightsAdapter;
import com.galsarix.payday.ui.adapters.statistics.StatisticsAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.ui.helpers.DatePickerDialogHelper;
import com.galsarix.payday.utils.monthyearpicker.MonthYearPicker;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.joda.time.LocalDate;

public class StatisticsPageFragment extends PaydayFragment {


	@InjectView(R.id.date)
	TextView dateTextView;

	@InjectView(R.id.listView)
	ListView listView;

	@InjectView(R.id.loadingPanel)
	RelativeLayout loadingPanel;

	/**
	 * onCreate reads the mode under this key, so pages must be built through newInstance or carry
	 * this argument.
	 */
	public static final String ARGUMENT_MODE = "ARGUMENT_MODE";

	protected StatisticsAdapter adapter;
	private LocalDate date;
	/**
	 * Chooses the picker type, the step size of next/previous and the date range requested.
	 */
	private StatisticsModes mode;

	public static StatisticsPageFragment newInstance( StatisticsModes mode) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARGUMENT_MODE, mode);
		StatisticsPageFragment fragment = new StatisticsPageFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mode = (StatisticsModes) getArguments().getSerializable(ARGUMENT_MODE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_statistics_page, container, false);
		setHasOptionsMenu(true);
		ButterKnife.inject(this, v);
		// Defaults to today; MONTH mode moves it to the month's last day, e.g. the 10th of a
		// 30-day month becomes the 30th.
		this.date = new LocalDate();
		if(this.mode == StatisticsModes.MONTH) {
			this.date = this.date.dayOfMonth().withMaximumValue();
		}
		useDatepickerForGivenMode();
		initializeAdapter();
		return v;
	}

	/**
	 * Loads data for the current date; called from onViewStateRestored each time the view is
	 * restored.
	 */
	private void onOpen() {

		this.changeDate( date);
	}

	private void initializeAdapter() {
		this.adapter = new StatisticsAdapter(getContext());
		listView.setAdapter(adapter);
	}


	private void useDatepickerForGivenMode() {
		switch (this.mode) {
		case DAY:
			useDayDatepicker();
			break;
		case MONTH:
			useMonthDatepicker();
			break;
		default:
			Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void useDayDatepicker() {
		dateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at the current date. monthOfYear arrives zero-based, hence the
				// +1 for LocalDate's 1-12 months.
				DatePickerDialogHelper dialogHelper = new DatePickerDialogHelper(getChildFragmentManager(), getDate(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog dp, int year,
							int monthOfYear, int dayOfMonth) {
						changeDateIfChanged(new LocalDate(year, monthOfYear+1, dayOfMonth));
					}
				});
				
				dialogHelper.show();
			}
		});
	}


	public void reload() {
		// With no selected departments, no request is made and the list keeps its old rows, though
		// changeDate has already updated the label.
		if (getDepartments().size() == 0) {
			return;
		}
		// MONTH spans from the 1st to the stored last day; DAY sends the same date as both ends.
		LocalDate fromDate = (mode == StatisticsModes.MONTH ?  getFromDate() :getDate());
		adapter.clear();
		loadingPanel.setVisibility(View.VISIBLE);

		// Example path for departments 4 and 7: /ddd/<user>/data/<org>/4,7/<from>/<to>, with both
		// dates as yyyy-MM-dd.
		String url = "/ddd/" + PaydayApiClient.getUsername() +"/data/" + PaydayApiClient.getOrganizationCode() + "/" + this.joinDepartmentsIds() + "/" + fromDate.toString("yyyy-MM-dd") +
				"/" + this.getDate().toString("yyyy-MM-dd");

		PaydayAsyncClient.get(getActivity(), url, null, new PaydayHttpResponse(getContext()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] raw) {
				// Raw bytes are decoded with the platform default charset before Gson parses them.
				DddResponse dddResponse = deserializeServerAnswer(raw);
				StatisticsConvertor convertor = new StatisticsConvertor();
				convertor.convert(dddResponse);
				List<DepartmentStatistics> financialTableModels = convertor.getResult();
				adapter.replaceItems(financialTableModels, convertor.getMaximumSalesPercent());
			}

			@Override
			public void onFail(int statusCode ,String message, Throwable error) {
				Toast.makeText(StatisticsPageFragment.this.getContext(), "Error:" + statusCode, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Hides the spinner on success and failure alike; the null check covers a view
				// reference already cleared by reset.
				if (loadingPanel != null) {
					loadingPanel.setVisibility(View.GONE);
				}
				super.onFinish();

			}

			private DddResponse deserializeServerAnswer(byte[] raw) {
				return new Gson().fromJson(new String(raw), DddResponse.class);
			}
		});

	}

	private String joinDepartmentsIds() {
		// The empty first prefix avoids a leading comma: ids 3, 5 and 8 give "3,5,8".
		StringBuilder builder = new StringBuilder();
		String prefix = "";
		for (Department department : getDepartments()) {
			builder.append(prefix);
			builder.append(department.getId());
			prefix = ",";
		}
		return builder.toString();
	}


	private void displayDate() {
		// DAY shows one full date; MONTH shows the first-to-last-day range.
		if (mode == StatisticsModes.DAY) {
			dateTextView.setText(getDate().toString("MMMM dd, yyyy"));
		} else
			dateTextView.setText(getFromDate().toString("MMM dd, yyyy") + " - " + getDate().toString("MMM dd, yyyy"));

	}



	private void useMonthDatepicker() {
		dateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final MonthYearPicker picker = new MonthYearPicker(getContext(), date);
				picker.displayDialog(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Turns the picked month into its last day. Unlike the day picker, there
						// is no equality check, so picking the shown month reloads anyway.
						LocalDate loc = new LocalDate(picker.getSelectedYear(), picker.getSelectedMonth(), 1);
						loc = loc.dayOfMonth().withMaximumValue();
						changeDate(loc);
					}
				});
			}
		});
	}


	/**
	 * Zobrazi data za dalsi den
	 */
	public void showNextDay() {
		if (mode == StatisticsModes.DAY) {
			this.changeDate(this.getDate().plusDays(1));
		} else {
			// The result is re-snapped to the month end because plusMonths only clamps. From the
			// 28th of a non-leap February, plusMonths(1) gives the 28th of March, which then
			// becomes the 31st.
			this.changeDate(this.getDate().plusMonths(1).dayOfMonth().withMaximumValue());
		}
	}

	/**
	 * Zobrazi data za predchadzajuci den
	 */
	public void showPreviousDay() {
		if (mode == StatisticsModes.DAY) {
			this.changeDate(this.getDate().minusDays(1));
		} else {
			// From the 31st of March, minusMonths(1) clamps to February's last day, which is
			// already the month end.
			this.changeDate(this.getDate().minusMonths(1).dayOfMonth().withMaximumValue());
		}
	}

	private void changeDateIfChanged(LocalDate date) {
		// LocalDate compares by value, so picking the shown day triggers no reload.
		if (!date.equals(getDate())) {
			this.changeDate(date);
		}
	}

	/**
	 * Nastavi novy datum a nacita data
	 * @param date  the date to set
	 */
	private void changeDate(LocalDate date) {
		// Every date change passes through here: store the date, redraw the label, then reload.
		this.date = date;
		this.displayDate();
		this.reload();
	}

	/**
	 * @return the date
	 */
	public LocalDate getDate() {
		return date;
	}

	public List<Department> getDepartments() {
		return getStatisticsFragment().getDepartments();
	}

	private StatisticsFragment getStatisticsFragment() {
		// Assumes the parent is a StatisticsFragment; any other parent makes the cast throw.
		return ((StatisticsFragment) getParentFragment());
	}

	public DepartmentByExternalRightsAdapter getDepartmentsAdapter() {
		return  getStatisticsFragment().getDepartmentsAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Joda's LocalDate is Serializable, so it can go into the bundle directly.
		outState.putSerializable("date", this.date);
		printDate("onSaveInstanceState");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null ) {
			// Runs after onCreateView, so a saved date overrides the default set there before
			// onOpen loads it.
			this.date = (LocalDate) savedInstanceState.getSerializable("date");
		}
		
		// Runs whether or not state was saved, so this is the page's first load.
		this.onOpen();
	}

	private void printDate(String from) {
		// Logs to standard output in DAY mode only.
		if (mode == StatisticsModes.DAY) {
			System.out.println( "Datum: " + this.date  + " pri " + from);
		}
	}

	/**
	 * @return first day of the month of the current date
	 */
	public LocalDate getFromDate() {
		return this.getDate().withDayOfMonth(1);
	}

}

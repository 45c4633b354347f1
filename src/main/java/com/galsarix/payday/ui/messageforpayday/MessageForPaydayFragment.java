/*
 * Builds a form for sending a payday request about one employee. The user picks a request type,
 * the form shows only the rows that type needs, and the done menu action validates the input,
 * turns it into a MessageForPaydayRequest, and posts it as JSON. onCreateView reads the employee
 * from the arguments, binds the views, and runs initViews, which fills both spinners and then
 * resets every input to its default. changeType, validate and generateRequest each switch on the
 * same type values, so the three must stay in step. After a successful post the form is reset and
 * the fragment pops itself off the back stack.
 */
package com.galsarix.payday.ui.messageforpayday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemSelected;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.ui.adapters.PaydayArrayAdapter;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.ui.helpers.ApiRequestSpinnerItem;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.joda.time.LocalDate;

public class MessageForPaydayFragment extends PaydayFragment {

    // Terms type values
    private static final String TYPE_EMPLOYMENT_VALUE = "Employement";

    /**
     * Each type value is sent verbatim as the request's termstype and is also the key the type
     * switches compare against. Changing one alters both the value sent to the server and the
     * form's behaviour.
     */
    private static final String TYPE_SALARY_VALUE = "Salary";

    private static final String TYPE_RESIGNATION_VALUE = "Resignation";

    /**
     * Tag under which the date picker dialog is added to the activity's fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Argument key for the employee. onCreateView reads it with getParcelable, so the caller must
     * store a Parcelable under this key.
     */
    public static final String EMPLOYEE = "employee";

    //Cases value
    private static final String CASE_QUIT_VALUE = "Quit";

    /**
     * Case values are sent as resignationType, and only when the type is resignation.
     */
    private static final String CASE_TERMINATED_VALUE = "Terminated";

    private static final String CASE_OTHER_VALUE = "Other";

    @InjectView(R.id.type)
    Spinner typeSpinner;

    @InjectView(R.id.effect_from)
    TextView effectFromView;

    @InjectView(R.id.current_rate)
    EditText currentRate;

    @InjectView(R.id.new_rate)
    EditText newRate;

    @InjectView(R.id.description)
    EditText description;

    @InjectView(R.id.last_day_with_pay)
    TextView lastDayWithPayView;

    @InjectView(R.id.case_spinner)
    Spinner caseSpinner;

    @InjectView(R.id.salary_regulation_letter)
    CheckBox salaryRegulationLetter;

    // Layout items

    @InjectView(R.id.type_row)
    LinearLayout typeRow;

    @InjectView(R.id.effect_from_row)
    LinearLayout effectFromRow;

    @InjectView(R.id.current_rate_row)
    LinearLayout currentRateRow;

    @InjectView(R.id.new_rate_row)
    LinearLayout newRateRow;

    @InjectView(R.id.salary_regulation_letter_row)
    LinearLayout salaryRegulationLetterRow;

    @InjectView(R.id.description_row)
    LinearLayout descriptionRow;

    @InjectView(R.id.last_day_with_pay_row)
    LinearLayout lastDayWithPayRow;

    @InjectView(R.id.case_row)
    LinearLayout caseRow;

    // Employee the request is made for
    private Employee.SimpleEmployee user;

    /**
     * Set by the type spinner callback and by resetFields. validate treats null as no type chosen.
     */
    private ApiRequestSpinnerItem<String> selectedType;

    /**
     * Set by the case spinner callback and by resetFields. generateRequest reads it only for the
     * resignation type.
     */
    private ApiRequestSpinnerItem<String> selectedCase;

    private PaydayArrayAdapter<ApiRequestSpinnerItem> typeAdapter;

    /**
     * Both dates start as today when the fragment is created, and resetFields sets them back to
     * today.
     */
    private LocalDate lastDayWithPay = new LocalDate();

    private LocalDate effectFrom = new LocalDate();

    private PaydayArrayAdapter<ApiRequestSpinnerItem> caseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_message_for_payday, container, false);

        // Without this call onCreateOptionsMenu is not invoked and the done action never appears.
        setHasOptionsMenu(true);

        // getArguments must return a bundle here. If the employee key is absent, user stays null
        // and validate reports it as the select user error.
        user = getArguments().getParcelable(EMPLOYEE);

        getActivity().setTitle(getString(R.string.request_for_payday));

        // Binding must come before initViews, because every setup step reads the injected fields.
        ButterKnife.inject(this, view);
        initViews();

        return view;
    }

    /**
     * The spinner setups must come before resetFields, which reads item 0 from both adapters.
     */
    private void initViews() {
        setupEffectFrom();
        setupLastDayWithPayment();
        setupTypeSpinner();
        setupCaseSpinner();

        resetFields();
    }

    private void setupEffectFrom() {
        // Shows the initial date before the row is ever clicked.
        updateEffectFrom();

        effectFromRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(effectFrom, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // The picker counts months from 0 while LocalDate counts from 1. Picking
                        // March gives monthOfYear 2, which is stored as month 3.
                        setEffectFrom(new LocalDate(year, monthOfYear + 1, dayOfMonth));
                    }
                });
            }
        });
    }

    private void setEffectFrom(LocalDate localDate) {
        effectFrom = localDate;
        updateEffectFrom();
    }

    private void updateEffectFrom() {
        effectFromView.setText(DateToStringFormater.formatDate(getActivity(), effectFrom.toDate()));
    }

    private void setupLastDayWithPayment() {
        updateLastDayWithPayment();

        lastDayWithPayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(lastDayWithPay, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        setLastDayWithPayment(new LocalDate(year, monthOfYear + 1, dayOfMonth));
                    }
                });
            }
        });
    }

    /**
     * Opens the picker on localDate, converting the month back to the picker's 0-based count, so
     * LocalDate month 3 becomes 2. The same listener is passed both to newInstance and to
     * setOnDateSetListener.
     */
    private void showDatePicker(LocalDate localDate, DatePickerDialog.OnDateSetListener dateSetListener) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                dateSetListener,
                localDate.getYear(),
                localDate.getMonthOfYear() - 1,
                localDate.getDayOfMonth());

        datePickerDialog.setVibrate(false);
        datePickerDialog.setOnDateSetListener(dateSetListener);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
    }

    /**
     * Stores the new date and refreshes its label. This mirrors setEffectFrom but is public.
     */
    public void setLastDayWithPayment(LocalDate localDate) {
        lastDayWithPay = localDate;
        updateLastDayWithPayment();
    }

    private void updateLastDayWithPayment() {
        lastDayWithPayView.setText(DateToStringFormater.formatDate(getActivity(), lastDayWithPay.toDate()));
    }

    /**
     * Item order fixes the positions: 0 is employment, 1 salary, 2 resignation. onTypeItemSelected
     * maps positions back through this adapter, and position 0 is the default type that
     * resetFields restores.
     */
    private void setupTypeSpinner() {
        LinkedList<ApiRequestSpinnerItem> items = new LinkedList<ApiRequestSpinnerItem>();

        items.add(new ApiRequestSpinnerItem(TYPE_EMPLOYMENT_VALUE, getString(R.string.employment)));
        items.add(new ApiRequestSpinnerItem(TYPE_SALARY_VALUE, getString(R.string.salary)));
        items.add(new ApiRequestSpinnerItem(TYPE_RESIGNATION_VALUE, getString(R.string.resignation)));

        typeAdapter = new PaydayArrayAdapter<ApiRequestSpinnerItem>(getActivity(), items);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);
    }

    private void setupCaseSpinner() {
        LinkedList<ApiRequestSpinnerItem> items = new LinkedList<ApiRequestSpinnerItem>();

        items.add(new ApiRequestSpinnerItem(CASE_QUIT_VALUE, getString(R.string.quit)));
        items.add(new ApiRequestSpinnerItem(CASE_TERMINATED_VALUE, getString(R.string.terminated)));
        items.add(new ApiRequestSpinnerItem(CASE_OTHER_VALUE, getString(R.string.other)));

        caseAdapter = new PaydayArrayAdapter<ApiRequestSpinnerItem>(getActivity(), items);
        caseSpinner.setAdapter(caseAdapter);
        caseSpinner.setSelection(0);
    }

    @OnItemSelected(R.id.type)
    void onTypeItemSelected(int position) {
        // position indexes typeAdapter, so it must be within the three items added in
        // setupTypeSpinner.
        changeType(typeAdapter.getItem(position));
    }
    
    /**
     * Hides every row first so rows from the previous type do not linger. A value that matches no
     * case leaves every optional row hidden.
     */
    private void changeType(ApiRequestSpinnerItem type) {
        hideAll();

        selectedType = type;

        switch (selectedType.requestValue) {
            case TYPE_EMPLOYMENT_VALUE:
                displayEmployment();
                break;
            case TYPE_SALARY_VALUE:
                displaySalary();
                break;
            case TYPE_RESIGNATION_VALUE:
                displayResignation();
                break;
        }
    }

    /**
     * Resignation needs only the case and the last day with pay.
     */
    private void displayResignation() {
        show(caseRow);
        show(lastDayWithPayRow);
    }

    /**
     * Salary shows the employment rows plus both rates and the regulation letter checkbox.
     */
    private void displaySalary() {
        show(effectFromRow);
        show(descriptionRow);
        show(currentRateRow);
        show(newRateRow);
        show(salaryRegulationLetterRow);
    }

    /**
     * Hides every row that the display methods can show. typeRow is not in this list, so the type
     * spinner stays visible.
     */
    private void hideAll() {
        hide(effectFromRow);
        hide(currentRateRow);
        hide(newRateRow);
        hide(descriptionRow);
        hide(lastDayWithPayRow);
        hide(caseRow);
        hide(salaryRegulationLetterRow);

    }

    private void hide(View view) {
        // GONE rather than INVISIBLE, so hidden rows take up no layout space.
        view.setVisibility(View.GONE);
    }

    private void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private void displayEmployment() {
        show(effectFromRow);
        show(descriptionRow);
    }

    /**
     * Only records the case. No row visibility depends on it.
     */
    @OnItemSelected(R.id.case_spinner)
    void onCaseItemSelected(int position) {
        selectedCase = caseAdapter.getItem(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.message_for_payday, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // done is the only item handled here. Every other id goes to the superclass.
        switch (itemId) {
            case R.id.done:
                sendRequest();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendRequest() {
        // The path ends with the API client's username, so a username u gives /Request/u.
        final String url = "/Request/" + PaydayApiClient.getUsername();

        // Validation
        try {
            // When the first check fails, an error dialog shows its message and nothing is sent.
            validate();
        } catch (PayDayException e) {
            SimpleDialogs.showErrorDialog(context, e.getUiMessage(context, R.string.error));
            return;
        }

        // Built only after validation has ensured that selectedType and user are non-null.
        MessageForPaydayRequest request = generateRequest();

        PaydayAsyncClient.post(getActivity(), url, null, request.toJson(), new PaydayHttpResponse(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Clears the form on success, before the toast and before leaving the screen.
                resetFields();

                Toast.makeText(getContext(), getContext().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();

                // popBackStackImmediate removes this fragment synchronously, returning to the
                // previous screen.
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onFail(int statusCode, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Checks the type, then the user, then the fields the chosen type requires, and throws on the
     * first failure. PayDayException carries a log text and a string resource for the dialog. For
     * example, a salary request with a description but an empty current rate fails with
     * fill_current_rate before the new rate is checked.
     */
    private void validate() throws PayDayException {
        if (selectedType == null) {
            throw new PayDayException("Fill type", R.string.fill_type);
        }

        if (user == null) {
            throw new PayDayException("Select user", R.string.select_user);
        }

        switch (selectedType.requestValue) {

            case TYPE_EMPLOYMENT_VALUE:
                if (effectFrom == null) {
                    throw new PayDayException("Fill effect from", R.string.fill_effect_from);
                }

                // Only isEmpty is tested, so text made only of spaces passes.
                if (description.getText().toString().isEmpty()) {
                    throw new PayDayException("Fill description", R.string.fill_description);
                }

                break;
            case TYPE_SALARY_VALUE:
                if (effectFrom == null) {
                    throw new PayDayException("Fill effect from", R.string.fill_effect_from);
                }

                if (description.getText().toString().isEmpty()) {
                    throw new PayDayException("Fill description", R.string.fill_description);
                }

                if (currentRate.getText().toString().isEmpty()) {
                    throw new PayDayException("Fill current rate", R.string.fill_current_rate);
                }

                if (newRate.getText().toString().isEmpty()) {
                    throw new PayDayException("Fill new rate", R.string.fill_new_rate);
                }


                break;
            case TYPE_RESIGNATION_VALUE:
                if (effectFrom == null) {
                    throw new PayDayException("Fill effect from", R.string.fill_effect_from);
                }

                break;
        }

    }

    /**
     * Always sets termstype and userName, then only the fields for the selected type, leaving the
     * rest null. For resignation, from holds the last day with pay rather than the effect-from
     * date.
     */
    private MessageForPaydayRequest generateRequest() {
        MessageForPaydayRequest request = new MessageForPaydayRequest();

        request.termstype = selectedType.requestValue;
        request.userName = user.getLogin();

        // Based on type set up values
        switch (selectedType.requestValue) {

            case TYPE_EMPLOYMENT_VALUE:
                request.setFrom(effectFrom.toDate());
                request.description = description.getText().toString();
                break;
            case TYPE_SALARY_VALUE:
                request.setFrom(effectFrom.toDate());
                request.currentRate = currentRate.getText().toString();
                request.newRate = newRate.getText().toString();
                request.description = description.getText().toString();
                // requireAnswer is taken from the checkbox only for salary requests.
                request.requireAnswer = salaryRegulationLetter.isChecked();
                break;
            case TYPE_RESIGNATION_VALUE:
                request.resignationType = selectedCase.requestValue;
                request.setFrom(lastDayWithPay.toDate());
                break;
        }

        return request;
    }


    /**
     * Restores the defaults: the first item of each spinner, empty texts, both dates set to today,
     * and the checkbox unchecked. selectedCase and selectedType are assigned directly rather than
     * left to the spinner callbacks.
     */
    private void resetFields() {
        caseSpinner.setSelection(0);
        typeSpinner.setSelection(0);
        selectedCase = caseAdapter.getItem(0);

        selectedType = typeAdapter.getItem(0);

        clearText(currentRate);
        clearText(newRate);
        clearText(description);
        effectFrom = new LocalDate();
        updateEffectFrom();
        lastDayWithPay = new LocalDate();
        updateLastDayWithPayment();
        salaryRegulationLetter.setChecked(false);
    }

    private void clearText(EditText editText) {
        // setText(null) leaves the field empty, which validate treats as not filled.
        editText.setText(null);
    }



}

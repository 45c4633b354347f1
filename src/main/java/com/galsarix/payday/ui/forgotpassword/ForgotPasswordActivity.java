/*
 * Screen for asking for a password reset by username and birthday. onCreate binds the views, fills
 * the username from the "userName" intent extra and shows the default birthday. Tapping the
 * birthday row opens a date picker whose choice replaces birthday and refreshes its text. The send
 * button opens a dialog with three targets, and each one posts a ResetPasswordRequest as JSON to
 * "/authentication/resetpassword"; the reply is shown in an error dialog.
 */
package com.galsarix.payday.ui.forgotpassword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.ErrorMessage;
import com.galsarix.payday.api.dto.passwordreset.ResetPasswordRequest;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.Header;

import org.joda.time.LocalDate;

public class ForgotPasswordActivity extends PaydayActivity {

    EditText usernameView;

    RelativeLayout birthdayRow;

    TextView birthdayView;

    /**
     * Date the picker first opens on and the value sent with the request until the user picks
     * another one.
     */
    LocalDate birthday = new LocalDate(1995,12,12);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        // Must run before setUsernameText and setBirthdayText, which write into the views bound
        // here; calling them earlier would hit null fields.
        ButterKnife.inject(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setUsernameText();
        setBirthdayText();
    }

    private void setUsernameText(){
        // With no "userName" extra this is null and the field is simply left empty.
        String username = getIntent().getStringExtra("userName");
        usernameView.setText(username);
    }

    public void onClickOnBirthday(){
        showDatePicker(birthday, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based while LocalDate's is one-based, so one is added
                // back, matching the minus one in showDatePicker: December arrives as 11 and is
                // stored as 12.
                birthday = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                setBirthdayText();
            }
        });
    }

    private void setBirthdayText(){
        // Called from onCreate and after each pick, so the label always shows the value that the
        // request will send.
        birthdayView.setText(DateToStringFormater.formatDate(context, birthday.toDate()));
    }

    /**
     * Each button sends the request with a different email target; cancelling the dialog sends
     * nothing.
     */
    public void showTargetEmailDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(R.string.target_email)
                .setCancelable(true);

        dialogBuilder.setPositiveButton(getResources().getString(R.string.work_mail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPasswordResetRequest(ResetPasswordRequest.ResetPasswordEmailTo.WORK_EMAIL);
            }
        });
        dialogBuilder.setNeutralButton(getResources().getString(R.string.private_mail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPasswordResetRequest(ResetPasswordRequest.ResetPasswordEmailTo.PRIVATE_EMAIL);
            }
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.payday), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPasswordResetRequest(ResetPasswordRequest.ResetPasswordEmailTo.PAYDAY);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
    }

    private void sendPasswordResetRequest(ResetPasswordRequest.ResetPasswordEmailTo mailTo){
        // Reads the current text at send time, so edits the user made after the screen opened are
        // used.
        String username = usernameView.getText().toString();
        PaydayAsyncClient.post(this, "/authentication/resetpassword", null, new ResetPasswordRequest(username, birthday, mailTo).convertToJson() , new PaydayHttpResponse(this, new int[]{401}) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                // Decodes the body bytes with the platform default charset before parsing.
                String responseJson = new String(response);
                Logger.debug(responseJson);

                ErrorMessage errorMessage = new Gson().fromJson(responseJson, ErrorMessage.class);

                // An empty body gives no object and a response without a "message" field a null
                // message; either shows the error, or a general one when there is none.
                if(errorMessage == null || errorMessage.message == null || errorMessage.message.isEmpty()){
                    SimpleDialogs.showErrorDialog(ForgotPasswordActivity.this.context, errorMessage != null && errorMessage.error != null ? errorMessage.error : getString(R.string.error_unknown));
                }else{
                    SimpleDialogs.showErrorDialog(ForgotPasswordActivity.this.context, errorMessage.message);
                }
            }

            @Override
            public void onFail(int status, String responseJson, Throwable throwable) {
                // Only a 401 reaches a dialog from this method; any other failing status is left
                // to PaydayHttpResponse.
                if(status == 401){
                    SimpleDialogs.showErrorDialog(ForgotPasswordActivity.this.context, R.string.user_not_found);
                }
            }
        });
    }

    private void showDatePicker(LocalDate initialDate, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // Converts the one-based LocalDate month to the picker's zero-based month.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(onDateSetListener, initialDate.getYear(), initialDate.getMonthOfYear()-1, initialDate.getDayOfMonth());
        datePickerDialog.setVibrate(false);
        datePickerDialog.setOnDateSetListener(onDateSetListener);
        datePickerDialog.show(getSupportFragmentManager(), "Datepicker");
    }
}

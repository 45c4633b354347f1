/*
 * Runs the login screen: it reads the username and password, validates them, records the
 * remember-username flag and last username in the "paydayPreferences" shared preferences, and
 * posts the credentials as JSON to "/authentication". A verified reply sets the session on the API
 * clients and the application role, and starts GPS tracking when a tracking registration exists.
 * The normal path then downloads registration data behind the progress dialog before opening
 * MainActivity. A re-login by the same user after session expiration instead wipes the local
 * database, starts background synchronization and opens MainActivity at once. The sign-in button
 * is disabled for the request and re-enabled through afterLoginStuff on every failure, dismissal
 * or cancel.
 */
package com.galsarix.payday.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galsarix.payday.PaydayApplication;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.LoginResponse;
import com.galsarix.payday.logic.registration.RegistrationBusinessLayer;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.service.GpsTrackService;
import com.galsarix.payday.synchronization.SynchronizationService;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.DepartmentSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.MessageboardSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.ProfileSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.WorkPlanSynchronizer;
import com.galsarix.payday.ui.MainActivity;
import com.galsarix.payday.ui.asynctasks.LoadRegistrationRestOnBackgroundAsyncTask;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.forgotpassword.ForgotPasswordActivity;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A LoginActivity screen that offers login via username/password.
 */
public class LoginActivity extends PaydayActivity implements PopupMenu.OnMenuItemClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Alias for the activity, so the anonymous callbacks below can build intents and reach the
     * application context without LoginActivity.this.
     */
    private Context context = this;

    /**
     * Username last saved to preferences; read in onCreate and again in onResume, and compared
     * with the submitted username to choose the post-login path.
     */
    protected String lastUsedUsername;
    EditText mUsernameView;
    EditText mPasswordView;
    Button signInButton;
    CheckBox mCheckBox;
    View moreMenu;
    /**
     * Snapshot of the two fields taken in attemptLogin; the request body, the API client setup and
     * the username comparison all use these values, not the live field text.
     */
    protected String username;
    protected String password;
    /**
     * True when the launching intent carries a "logout_message" extra; selects the fast re-login
     * path in login.
     */
    private boolean afterSessionExpiration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before the preference restore below, which writes into them.
        ButterKnife.inject(this);
        lastUsedUsername = getLastUsername();
        checkRememberUsernameCheckboxBasedOnSharedPrefs();
        // -1 is the default for a missing extra, so any supplied value, even 0, marks the session
        // as expired.
        int logoutMessage = getIntent().getIntExtra("logout_message", -1);
        if (logoutMessage != -1) {
            afterSessionExpiration = true;
        }
    }

    /**
     * The checkbox follows the stored flag. Prefilling the username and moving focus to the
     * password also needs a non-empty stored name, so a flag with no saved name only ticks the
     * box.
     */
    private void checkRememberUsernameCheckboxBasedOnSharedPrefs() {
        boolean rememberFlag = getRememberFlag();
        if (rememberFlag) {
            mCheckBox.setChecked(true);
        }
        if (rememberFlag && (lastUsedUsername != null) && !lastUsedUsername.equals("")) {
            mUsernameView.setText(lastUsedUsername);
            mPasswordView.requestFocus();
        }
    }

    private boolean getRememberFlag() {
        SharedPreferences sharedPreferences = getSharedPreferences("paydayPreferences", MODE_PRIVATE);
        return sharedPreferences.getBoolean("rememberUsernameFlag", false);
    }

    private String getLastUsername() {
        SharedPreferences sharedPreferences = getSharedPreferences("paydayPreferences", MODE_PRIVATE);
        return sharedPreferences.getString("lastUsedUsername", null);
    }

    /**
     * Returns true only when a login was attempted, telling the TextView the action was handled.
     */
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

        // Only the key-down half of a key event triggers a login, or the action of a soft keyboard,
        // which comes without one; key-up events are ignored, so one press never logs in twice.
        if ((keyEvent == null) || (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // IME_NULL is the action ID reported when Enter is pressed, so both the custom "login"
            // action and Enter submit the form.
            switch (id) {
                case R.id.login:
                case EditorInfo.IME_NULL:
                    attemptLogin();
                    return true;

                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields), the errors are presented
     * and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        hideAllErrors();
        // Store values at the time of the login attempt.
        readUsernameAndPasswordFromView();
        // Runs before validation, so even an attempt with empty fields overwrites the stored flag
        // and username. The username is written whatever the checkbox says; the flag alone decides
        // whether it is prefilled next time.
        saveUsernameIfCheckboxChecked();
        // Both fields are checked so that each empty one gets its own error at once.
        boolean isFormOk = validateInput();
        if (isFormOk) {
            // Prevents a second request while one is in flight; afterLoginStuff turns the button
            // back on.
            disabledSignInButton();
            login();
        }

    }

    /**
     * Pins the screen to whichever of landscape or portrait it is in now.
     */
    private void lockOrientationChange() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The popup is anchored to the more-menu view and reports item clicks back to onMenuItemClick
     * on this activity.
     */
    public void showMoreMenu() {
        PopupMenu popup = new PopupMenu(LoginActivity.this, moreMenu);
        popup.setOnMenuItemClickListener(LoginActivity.this);
        popup.getMenuInflater().inflate(R.menu.login_more_menu, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Whatever is typed in the username field, possibly empty, is passed as "userName" so the
        // next screen can prefill it. This also overwrites the username snapshot.
        if (item.getItemId() == R.id.menu_forget_password) {
            Intent i = new Intent(context, ForgotPasswordActivity.class);
            username = mUsernameView.getText().toString();
            i.putExtra("userName", username);
            this.startActivity(i);
            return true;
        } else
            return false;
    }

    private void readUsernameAndPasswordFromView() {
        username = mUsernameView.getText().toString();
        password = mPasswordView.getText().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the comparison in login uses the value currently in
        // preferences.
        lastUsedUsername = getLastUsername();
    }

    private void login() {

        HttpEntity entity = prepareLoginEntity();
        // The dialog cannot be cancelled by the user, so only this code closes it. Each dismiss
        // also reaches onDismiss, which re-enables the sign-in button.
        final MaterialDialog dialog = new MaterialDialog.Builder(LoginActivity.this)
                .content(R.string.logging_in)
                .progress(true, 0)
                .cancelable(false)
                .dismissListener(this)
                .show();
        PaydayAsyncClient.post(this, "/authentication", null, entity, new PaydayHttpResponse(this, new int[]{401}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The reply body is decoded as a LoginResponse with Gson; new String(bytes) uses
                // the platform's default charset.
                LoginResponse response = decodeJsonResponse(bytes);
                if (response.verified) {
                    // Session and role are set up before any data loading starts, so the
                    // synchronizers and download run as the logged-in user.
                    startTrackingService();
                    setupApiClient(response);
                    setupApplicationLoginInfo(response);
                    Logger.debug("Login verified");
                    // Fast path only when the session had expired and the same username logs in
                    // again; a different user, or any ordinary login, takes the foreground
                    // download.
                    if (afterSessionExpiration && lastUsedUsername.equals(username)) {
                        dialog.dismiss();
                        // The database is emptied before the sync service starts, so it refills a
                        // clean store.
                        DatabaseHelper.deleteAllEntities(getHelper());
                        loadDataOnBackground();
                        openMainActivity();
                        afterLoginStuff();
                    } else {
                        loadDataOnForeground(dialog);
                    }
                } else {
                    dialog.dismiss();
                    onLoginFailed();
                }
            }

            private LoginResponse decodeJsonResponse(byte[] bytes) {
                String temp = new String(bytes);
                Gson gson = new Gson();
                return gson.fromJson(temp, LoginResponse.class);
            }

            @Override
            public void onFail(int statusCode, String response, Throwable e) {
                dialog.dismiss();
                // A throwable means the credentials could not be checked, so the password field is
                // left unmarked and only the error is logged. Without one, the failure is reported
                // as bad credentials.
                if (e != null) {
                    afterLoginStuff();
                    Logger.error(getString(R.string.error_cannot_check_credentials), e);
                } else {
                    onLoginFailed();
                }
            }
        });
    }

    /**
     * Reuses the open dialog with "downloading" text. On success it shows "preparing" and, after
     * 2000 ms, closes the dialog and opens MainActivity. On error it closes the dialog and reports
     * a failed login.
     */
    private void loadDataOnForeground(final MaterialDialog dialog) {
        dialog.setContent(getString(R.string.downloading));
        LoadRegistrationRestOnBackgroundAsyncTask task = new LoadRegistrationRestOnBackgroundAsyncTask(context, new LoadRegistrationRestOnBackgroundAsyncTask.OnDataLoadCompleteCallable() {
            @Override
            public void onFail(Exception e) {
                dialog.dismiss();
                e.printStackTrace();
                onLoginFailed();
            }

            @Override
            public void onDataLoadComplete() {
                // Only updates the text if the dialog is still on screen.
                if (dialog.isShowing()) {
                    dialog.setContent(getString(R.string.preparing));
                }
                runWithDelay(dialog, 2000);

            }
        }, getHelper());
        task.execute();
    }

    /**
     * Seven synchronizer classes are sent as a serializable ArrayList under "synchronize_class"
     * for SynchronizationService to run.
     */
    private void loadDataOnBackground() {
        Intent intent = new Intent(context, SynchronizationService.class);
        ArrayList<Class> arrayList = new ArrayList<>();
        arrayList.add(RegistrationsSynchronizer.class);
        arrayList.add(ProfileSynchronizer.class);
        arrayList.add(DepartmentSynchronizer.class);
        arrayList.add(ColleaguesSynchronizer.class);
        arrayList.add(MessagesSynchronizer.class);
        arrayList.add(WorkPlanSynchronizer.class);
        arrayList.add(MessageboardSynchronizer.class);
        intent.putExtra("synchronize_class", arrayList);
        context.startService(intent);
    }

    /**
     * new Handler() binds to the looper of the thread that calls this method. After mill
     * milliseconds it closes the dialog if still showing, re-enables the button, and opens
     * MainActivity, which finishes this screen.
     */
    private void runWithDelay(final MaterialDialog mProgressDialog, int mill) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                afterLoginStuff();
                openMainActivity();


            }
        }, mill);
    }

    @Deprecated
    private void loadData() {
        // Clears all local entities before starting a sync of six synchronizers;
        // DepartmentSynchronizer is not among them.
        DatabaseHelper.deleteAllEntities(getHelper());
        Intent intent = new Intent(context, SynchronizationService.class);
        ArrayList<Class> arrayList = new ArrayList<>();
        arrayList.add(ColleaguesSynchronizer.class);
        arrayList.add(MessageboardSynchronizer.class);
        arrayList.add(RegistrationsSynchronizer.class);
        arrayList.add(WorkPlanSynchronizer.class);
        arrayList.add(ProfileSynchronizer.class);
        arrayList.add(MessagesSynchronizer.class);
        intent.putExtra("synchronize_class", arrayList);
        context.startService(intent);
    }

    /**
     * GPS tracking only starts when RegistrationBusinessLayer reports an existing tracking
     * registration.
     */
    private void startTrackingService() {
        RegistrationBusinessLayer businessLayer = new RegistrationBusinessLayer(this);
        boolean trackRegistrationExist = businessLayer.existTrackingRegistration();
        if (trackRegistrationExist) {
            startService(new Intent(this, GpsTrackService.class));
        }
    }

    /**
     * The password goes to PaydayApiClient. The session ID and username go to both the async and
     * the blocking client, so later requests through either use the new session.
     */
    private void setupApiClient(LoginResponse response) {
        PaydayApiClient.setPassword(password);
        PaydayAsyncClient.setupLoginInfo(response.sessionId, username);
        PaydayBlockingClient.setupLoginInfo(response.sessionId, username);
    }

    /**
     * Maps the role string to the enum. A role matching none of the three names leaves the
     * application's role unchanged.
     */
    private void setupApplicationLoginInfo(LoginResponse response) {
        PaydayApplication app = (PaydayApplication) context.getApplicationContext();
        if (response.role.equals("SalaryCompanyEmployee")) {
            app.setRole(PaydayApplication.ROLE.SalaryCompanyEmployee);
        } else if (response.role.equals("DepartmentManager")) {
            app.setRole(PaydayApplication.ROLE.DepartmentManager);
        } else if (response.role.equals("Employee")) {
            app.setRole(PaydayApplication.ROLE.Employee);
        }
    }

    /**
     * Shared exit step for failures, dialog dismiss or cancel, and the delayed hand-off to
     * MainActivity; it only re-enables the sign-in button.
     */
    private void afterLoginStuff() {
        signInButton.setEnabled(true);
    }

    /**
     * Returns orientation control to the device sensor.
     */
    private void unlockOrientationChange() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Builds a JSON object with "userName" and "password" keys; serializeNulls keeps a key with a
     * null value. For example, user "anna" with password "x" gives
     * {"userName":"anna","password":"x"}, though key order is not fixed.
     */
    private HttpEntity prepareLoginEntity() {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        Map<String, String> map = new HashMap<>();
        map.put("userName", username);
        map.put("password", password);
        String json = gson.toJson(map);
        return PaydayApiClient.jsonToEntity(json);
    }

    private void disabledSignInButton() {
        signInButton.setEnabled(false);
    }

    private boolean validateInput() {
        boolean allInputOK = true;
        // TextUtils.isEmpty is true for null or "", so a whitespace-only value passes. Password is
        // checked before username, but both are always checked.
        if (TextUtils.isEmpty(password)) {
            showError(mPasswordView, R.string.error_field_required);
            allInputOK = false;
        } else {
            hideError(mPasswordView);
        }
        if (TextUtils.isEmpty(username)) {
            showError(mUsernameView, R.string.error_field_required);
            allInputOK = false;
        } else {
            hideError(mUsernameView);
        }
        return allInputOK;
    }

    private void hideAllErrors() {
        hideError(mUsernameView);
        hideError(mPasswordView);
    }

    /**
     * Removes the error indicator drawable that showError places on the right, and clears the
     * hovered state.
     */
    private void hideError(EditText editText) {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        editText.setHovered(false);
    }

    private void showError(EditText field, int stringResource) {
        // setError shows the message on the field; the third argument puts the indicator icon on
        // the right side.
        field.setError(getString(stringResource));
        field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.indicator_input_error, 0);
    }

    /**
     * Saves the checkbox state and the current username text for the next launch.
     */
    private void saveUsernameIfCheckboxChecked() {
        boolean isRememberUsernameCheckboxChecked = mCheckBox.isChecked();
        saveRememberUsernameFlagToSharedPreferencies(isRememberUsernameCheckboxChecked);
        saveUsernameToSharedPreferencies(mUsernameView.getText().toString());
    }

    /**
     * Re-enables the button and marks the password field with the incorrect-password message.
     */
    private void onLoginFailed() {
        afterLoginStuff();
        showError(mPasswordView, R.string.error_incorrect_password);
    }

    private void saveRememberUsernameFlagToSharedPreferencies(boolean isChecked) {
        SharedPreferences sharedPreferences = getSharedPreferences("paydayPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("rememberUsernameFlag", isChecked);
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    private void saveUsernameToSharedPreferencies(String username) {
        SharedPreferences sharedPreferences = getSharedPreferences("paydayPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUsedUsername", username);
        editor.commit();
    }

    private void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        afterLoginStuff();
    }

    @Override public void onDismiss(DialogInterface dialog) {
        afterLoginStuff();
    }
}

/*
 * Base activity that ties subclasses into shared session handling: on creation it registers a
 * local logout receiver, sets the task description and asks for runtime permissions. On resume it
 * checks the stored username, forcing a logout when none is present and otherwise pinging the
 * authentication endpoint when online. A lazily created OrmLite helper and the logout receiver are
 * released in onDestroy. Back presses first unwind fragment back stacks, including nested child
 * fragments, and at the task root need a second press within two seconds to leave.
 */
package com.galsarix.payday.ui.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.ui.forgotpassword.ForgotPasswordActivity;
import com.galsarix.payday.ui.login.LoginActivity;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public abstract class PaydayActivity extends AppCompatActivity {

    protected Context context;
    private Toolbar toolbar;
    private DatabaseHelper databaseHelper = null;

    private BroadcastReceiver logoutBroadcastReciever;
    /**
     * True during the two-second window after a first back press at the task root; a second press
     * in that window lets the activity close.
     */
    private boolean finish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        registerLogoutReciever();
        Util.setTaskDescription(this);
        checkPermissions();
    }

    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login and forgot-password screens are used without a session, so the session check
        // is skipped for them.
        if (LoginActivity.class != getClass() && ForgotPasswordActivity.class != getClass()) {
            // No stored username means the session is gone, so Util.logout is called with the
            // session_expired message.
            if (PaydayApiClient.getUsername() == null) {
                Util.logout(context, R.string.session_expired);
            } else {
                if(Util.hasInternet(context)) {
                    String username = PaydayAsyncClient.getUsername();
                    // The result of this authentication request is only logged; neither callback
                    // changes state or logs the user out.
                    PaydayAsyncClient.get(context, "/Authentication/" + username, null, new PaydayHttpResponse(context) {

                        @Override
                        public void onFail(int statusCode, String header, Throwable failure) {
                            Logger.debug("User is not logged.");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Logger.debug("User is logged");
                        }
                    });
                }
            }
        }
    }

    private void registerLogoutReciever() {
        // Handles the com.galsarix.payday.ACTION_LOGOUT local broadcast: it clears the stored
        // login info, opens LoginActivity with CLEAR_TOP, forwards the int logout_message extra
        // (-1 when absent) and finishes this activity.
        logoutBroadcastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("Logout in progress");
                PaydayApiClient.setupLoginInfo(null, null);
                Intent mainIntent = new Intent(PaydayActivity.this, LoginActivity.class); //We have to login again...
                mainIntent.putExtra("logout_message", intent.getIntExtra("logout_message", -1));
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galsarix.payday.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReciever, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here; the helper is released only if
        // getHelper obtained it, keeping OrmLite's getHelper and releaseHelper calls paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReciever);
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Returns true once a back-stack entry is popped. It pops from this manager first; if its
     * stack is empty it recurses into the child managers of visible fragments in list order, so
     * the first visible fragment with poppable nested state consumes the press. Returns false for
     * a null manager or when nothing was popped.
     */
    private boolean onBackPressed(FragmentManager fragmentManager) {

        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments != null && fragments.size() > 0){
                for(Fragment fragment : fragments){
                    if(fragment != null){
                        if(fragment.isVisible()){
                            if(onBackPressed(fragment.getChildFragmentManager())){
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (onBackPressed(fragmentManager)) {
            return;
        }

        // Either this is the second press within the window or this is not the task's root
        // activity, so normal back handling closes it.
        if (finish || !isTaskRoot()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.click_again_for_close, Toast.LENGTH_SHORT).show();
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            finish = true;
            // Clears the flag after 2000 ms; for example, presses at 0 s and 1.5 s close the
            // activity, while a second press at 2.5 s only starts the window again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish = false;
                }
            }, 2000);
        }

    }

    /**
     * Created on first use and cached, so one helper reference is held per activity until
     * onDestroy releases it.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;

    }

    private void checkPermissions(){
        // Dexter requests the four permissions together; if any is denied, a dialog with the given
        // title and message is shown.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).withListener(DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(context)
                .withTitle("Permissions required")
                .withMessage("In order to continue using app, you have to grant all the requested permissions")
                .withButtonText(android.R.string.ok)
                .withIcon(R.drawable.ic_launcher)
                .build()).check();
    }

    protected Context getContext() {
        return this;
    }

}

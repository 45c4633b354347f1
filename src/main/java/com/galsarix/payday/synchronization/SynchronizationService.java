/*
 * Runs requested synchronizers one after another on the IntentService worker thread and reports
 * each outcome through a local broadcast. The caller passes a list of Synchronizer classes in the
 * intent. Each class is checked, skipped if any instance of the service is already running it,
 * created through its DatabaseHelper constructor, and run. A static concurrent set holds the
 * classes in progress, and a finally block removes each class once its run ends. On
 * UnauthorizedException the session is refreshed, both API clients get the new session id, and the
 * same instance runs once more; each handled outcome sends one broadcast on ACTION_SYNCHRONIZED.
 */
package com.galsarix.payday.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.LoginResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service responsible for synchronization with server in background thread
 */
public class SynchronizationService extends IntentService {

    /**
     * Extras of the result broadcast: a boolean success flag and, on failure only, the
     * PayDayException describing it.
     */
    public static final String EXTRA_SUCCESSFUL = "synchronize_successful";
    public static final String EXTRA_PAYDAY_EXCEPTION = "synchronize_payday_exception";

    private static final String ACTION_SYNCHRONIZED = "com.galsarix.payday.synchronized";

    /**
     * Receivers register with this filter on LocalBroadcastManager to get the results sent by
     * sendFinished.
     */
    public static IntentFilter intentFilter = new IntentFilter(ACTION_SYNCHRONIZED);
    /**
     * Key used in the request intent, where it holds an ArrayList of classes, and in each result
     * intent, where it holds the single class that finished.
     */
    public static final String SYNCHRONIZER_CLASS = "synchronize_class";
    /**
     * Static, so every instance of the service shares it; backed by a ConcurrentHashMap so adds
     * and removes from different threads don't corrupt the set.
     */
    private static Set<Class<? extends Synchronizer>> currentSynchronizations = Collections.newSetFromMap(new ConcurrentHashMap<Class<? extends Synchronizer>, Boolean>());
    private DatabaseHelper databaseHelper;

    public SynchronizationService() {
        // Name given to the IntentService worker thread.
        super("SynchronizeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time. The extra must be an ArrayList of Class
        // objects; the cast is unchecked, so element types are checked later in
        // checkIfSynchronizerInterfaceIsUsed.
        synchronizeWithServer((ArrayList<Class<? extends Synchronizer>>) intent.getSerializableExtra(SYNCHRONIZER_CLASS));
    }

    /**
     * Synchronizes with server using interfaces
     *
     * @param classes list of classes to use as Synchronizers
     */
    private void synchronizeWithServer(ArrayList<Class<? extends Synchronizer>> classes) {
        // Classes run in list order, and each one finishes and broadcasts before the next starts.
        for (Class<? extends Synchronizer> interfaceClass : classes) {
            // A class that is not a Synchronizer, or one already in progress, is skipped and no
            // broadcast is sent for it.
            if (checkIfSynchronizerInterfaceIsUsed(interfaceClass) || currentSynchronizations.contains(interfaceClass)) {
                continue;
            }
            commitSynchronization(interfaceClass);
        }
    }

    /**
     * Commits synchronization on given Synchronizer class
     *
     * @param interfaceClass class used as Synchronizer
     */
    private void commitSynchronization(Class<? extends Synchronizer> interfaceClass) {
        // Added before the run so a concurrent request for the same class is skipped; the finally
        // below removes it.
        currentSynchronizations.add(interfaceClass);
        Logger.debug("Commit synchronization of " + interfaceClass);

        Synchronizer synch = createInstanceOfClass(interfaceClass);

        try {
            synch.synchronize();
            sendFinished(interfaceClass, true, null);
        } catch (ConnectException e) {
            Logger.error("Connection problem during synchronization", e);
            sendFinished(interfaceClass, false, new PayDayException("Connection problem during synchronization", R.string.error_check_internet));
        } catch (PayDayException e) {
            sendFinished(interfaceClass, false, e);
        } catch (UnauthorizedException e) {
            // The session has expired: refresh it once, install the new session id, then retry the
            // same instance through retrySync.
            LoginResponse loginResponse;
            try {
                loginResponse = PaydayBlockingClient.refreshSession();
            } catch (ConnectException e1) {
                // If the refresh itself cannot connect, failure is reported; the finally still
                // runs after this return.
                sendFinished(interfaceClass, false, new PayDayException(e1));
                return;
            }
            setupLoginInfo(loginResponse);
            retrySync(interfaceClass, synch);
        } finally {
            // Runs after success, after failure and after the early return above.
            currentSynchronizations.remove(interfaceClass);
        }
    }

    /**
     * Keeps the username already held by PaydayAsyncClient and replaces only the session id in
     * both clients, so later blocking and async calls use the new session.
     */
    private void setupLoginInfo(LoginResponse loginResponse) {
        PaydayBlockingClient.setupLoginInfo(loginResponse.sessionId, PaydayAsyncClient.getUsername());
        PaydayAsyncClient.setupLoginInfo(loginResponse.sessionId, PaydayAsyncClient.getUsername());
    }

    /**
     * Second attempt after a session refresh. It handles errors like commitSynchronization, except
     * that a repeated UnauthorizedException is wrapped and reported as failure, so a run gets at
     * most one refresh.
     */
    private void retrySync(Class<? extends Synchronizer> interfaceClass, Synchronizer synch) {
        try {
            synch.synchronize();
            sendFinished(interfaceClass, true, null);
        } catch (ConnectException e) {
            Logger.error("Connection problem during synchronization", e);
            sendFinished(interfaceClass, false, new PayDayException("Connection problem during synchronization", R.string.error_check_internet));
        } catch (PayDayException e) {
            sendFinished(interfaceClass, false, e);
        } catch (UnauthorizedException e) {
            sendFinished(interfaceClass, false, new PayDayException(e));
        }
    }

    /**
     * checks if given interface class extends Synchronizer class
     *
     * @param interfaceClass class to check
     * @return true in case of an error
     */
    private boolean checkIfSynchronizerInterfaceIsUsed(Class interfaceClass) {
        // Needed because the unchecked cast in onHandleIntent does not check element types;
        // passing String.class, for example, logs an error and returns true so the caller skips
        // it.
        if (!Synchronizer.class.isAssignableFrom(interfaceClass)) {
            Logger.error("Trying to synchronize using wrong class: " + interfaceClass.getName());
            return true;
        }
        return false;
    }

    /**
     * Creates instance of given synchronizer
     *
     * @param synchronizerClass class used as Synchronizer
     * @return instance of the synchronizer class
     */
    private Synchronizer createInstanceOfClass(Class<? extends Synchronizer> synchronizerClass) {
        try {
            // Each synchronizer needs a public constructor that takes a DatabaseHelper; any
            // reflection failure is logged and rethrown unchecked.
            return synchronizerClass.getConstructor(DatabaseHelper.class).newInstance(getHelper());
        } catch (Exception e) {
            Logger.error("Constructor of synchronizer not found. Check if you are assigning right class as synchronizer.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetched from OpenHelperManager on the first call and reused for the rest of this service
     * instance's life.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Broadcasts intent on succesful or unsuccessful end of synchronization
     *
     * @param interfaceClass    class used as Synchronizer
     * @param isSuccessful      flag of success
     * @param paydayException   exception thrown during synchronization
     */
    private void sendFinished(Class<? extends Synchronizer> interfaceClass, boolean isSuccessful, PayDayException paydayException) {
        Intent intent = new Intent(ACTION_SYNCHRONIZED);

        // Class is Serializable, so the finished class travels as a serializable extra that
        // receivers can compare with the class they asked for.
        intent.putExtra(SYNCHRONIZER_CLASS, interfaceClass);
        intent.putExtra(EXTRA_SUCCESSFUL, isSuccessful);

        // Left out on success, so receivers should check EXTRA_SUCCESSFUL before reading the
        // exception.
        if (paydayException != null) {
            intent.putExtra(EXTRA_PAYDAY_EXCEPTION, (Parcelable) paydayException);
        }

        // A local broadcast, delivered only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

/*
 * Downloads registrations and then the profile on an AsyncTask worker thread, storing any failure
 * instead of throwing it, and reports back on the UI thread through OnDataLoadCompleteCallable.
 * Only when both synchronizers finish without an exception does onPostExecute hand the other
 * synchronizer classes to SynchronizationService and call onDataLoadComplete; otherwise it calls
 * onFail with the stored exception. The exception field is the only state passed from the worker
 * step to the UI step, and AsyncTask runs doInBackground to completion before onPostExecute reads
 * it.
 */
package com.galsarix.payday.ui.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.synchronization.SynchronizationService;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.DepartmentSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.MessageboardSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.ProfileSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.WorkPlanSynchronizer;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.util.ArrayList;

public class LoadRegistrationRestOnBackgroundAsyncTask extends AsyncTask<Void, String, Void> {

    private final Context context;
    private OnDataLoadCompleteCallable callback;
    private DatabaseHelper databaseHelper = null;
    /**
     * Set by doInBackground and read by onPostExecute; null means both synchronizers completed.
     */
    private Exception exception = null;

    public LoadRegistrationRestOnBackgroundAsyncTask(final Context context, OnDataLoadCompleteCallable callback, DatabaseHelper databaseHelper) {

        this.context = context;
        this.callback = callback;
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            publishProgress("Downloading...");
            // Registrations are synchronized before the profile; if this call throws, the profile
            // step is skipped and control goes to the matching catch.
            new RegistrationsSynchronizer(databaseHelper).synchronize();
            new ProfileSynchronizer(databaseHelper).synchronize();
        }catch (ConnectException e){
            // ConnectException and PayDayException are kept as they are, while
            // UnauthorizedException and any other exception are wrapped in a PayDayException, so
            // onFail receives one of these types.
            this.exception = e;
        } catch (PayDayException e) {
            this.exception = e;
        } catch (UnauthorizedException e) {
            this.exception = new PayDayException(e);
        } catch (Exception e) {
            this.exception = new PayDayException(e);
        }
        return null;
    }

    /**
     * Passes the class list under the same "synchronize_class" extra that
     * SynchronizablePaydayFragment uses. ProfileSynchronizer is listed here again even though
     * doInBackground already ran it.
     */
    private void startSynchronizationServiceForOthers() {
        Intent synchronizationServiceIntent = new Intent(context, SynchronizationService.class);
        ArrayList<Class> synchronizers = new ArrayList<>();
        synchronizers.add(DepartmentSynchronizer.class);
        synchronizers.add(ProfileSynchronizer.class);
        synchronizers.add(ColleaguesSynchronizer.class);
        synchronizers.add(MessagesSynchronizer.class);
        synchronizers.add(WorkPlanSynchronizer.class);
        synchronizers.add(MessageboardSynchronizer.class);

        synchronizationServiceIntent.putExtra("synchronize_class", synchronizers);
        context.startService(synchronizationServiceIntent);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread. On success the service is started before the success callback
        // runs.
        if (exception == null) {
            startSynchronizationServiceForOthers();
            callback.onDataLoadComplete();
        } else {
            callback.onFail(exception);
        }
    }


    /**
     * Implemented by the caller; one of the two methods is called per task run, from
     * onPostExecute.
     */
    public interface OnDataLoadCompleteCallable{
        void onDataLoadComplete();
        void onFail(Exception exception);
    }
}

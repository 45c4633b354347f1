/*
 * Base fragment that asks SynchronizationService to run the synchronizer classes listed in
 * synchronizers and listens for its local broadcasts about them. synchronize sends the list under
 * the "synchronize_class" extra; the receiver reads the finished class, success flag and
 * PayDayException from each broadcast and calls onSynchronizationFinished only for classes in the
 * list. Subclasses override onSynchronizationFinished, whose default does nothing.
 */
package com.galsarix.payday.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galsarix.payday.synchronization.SynchronizationService;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.util.ArrayList;

public abstract class SynchronizablePaydayFragment extends PaydayFragment implements Synchronizable {

    private BroadcastReceiver syncReceiver;
    /**
     * Filled by subclasses; the receiver is set up in onCreate, so the list must be non-empty by
     * then or no broadcasts are received.
     */
    protected ArrayList<Class> synchronizers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so synchronizers must already be populated, for example by a
        // subclass field initializer or constructor.
        registerBroadcastRecieverForReload();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Uses the same condition as registration, so the receiver is unregistered only when the
        // list was non-empty at registration and still is.
        if (synchronizers != null && !synchronizers.isEmpty()) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void synchronize(){
        // Calling this with an empty or null list is treated as a programming error: it is logged
        // and a RuntimeException is thrown.
        if (synchronizers == null || synchronizers.isEmpty()) {
            String message = "Fragment " + toString() + " tries to synchronize without synchronizers set.";
            Logger.error(message);
            throw new RuntimeException(message);
        }

        Intent synchronizationServiceIntent = new Intent(getContext(), SynchronizationService.class);
        synchronizationServiceIntent.putExtra("synchronize_class", synchronizers);
        context.startService(synchronizationServiceIntent);
    }

    /**
     * @param success                 indicates if synchronization was successful.
     * @param synchronizerClass       is done synchronizing.
     * @param payDayException         to detect why synchronization failed.
     */
    @Override
    public void onSynchronizationFinished(boolean success, Class<? extends Synchronizer> synchronizerClass, PayDayException payDayException){

    }

    @Override
    public void registerBroadcastRecieverForReload() {

        if (synchronizers != null && !synchronizers.isEmpty()) {
            syncReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts for synchronizers this fragment did not request are ignored; a
                    // missing success extra counts as failure.
                    Class synchronizerClass = (Class) intent.getSerializableExtra("synchronize_class");
                    if(synchronizers.contains(synchronizerClass)) {
                        onSynchronizationFinished(
                                intent.getBooleanExtra("synchronize_successful", false),
                                synchronizerClass,
                                (PayDayException) intent.getParcelableExtra("synchronize_payday_exception")
                        );
                    }
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, SynchronizationService.intentFilter);
        }

    }

}

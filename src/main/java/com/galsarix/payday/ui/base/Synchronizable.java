package com.galsarix.payday.ui.base;

import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.utils.PayDayException;

/**
 * Contract for screens that start the synchronization service and react to its finish broadcasts.
 */
public interface Synchronizable {
    void synchronize();

    /**
     * When will be data received from backend and synchronized this method will be called
     * if fragment was registered for this class
     */
    void onSynchronizationFinished(boolean success, Class<? extends Synchronizer> synchronizerClass, PayDayException payDayException);

    /**
     * Must run before the screen can receive results; implementations decide when to register.
     */
    public void registerBroadcastRecieverForReload();
}

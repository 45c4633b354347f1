/*
 * Waits for a set of named items and runs the callback once the last of them is reported. Each
 * obtain removes one name, and the method is synchronized so that removals from different threads
 * do not interleave.
 */
package com.galsarix.payday.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Obtain multiple things in asynchronous code style
 */

public class MultiObtainer {

    public interface MultiObtainerCallback {
        public void allObtained();
    }

    private final MultiObtainerCallback callback;

    private Set<String> waitingForList = new HashSet<String>();

    public MultiObtainer(MultiObtainerCallback callback, String... whatCallbackWaitingFor) {
        this.callback = callback;

        Collections.addAll(waitingForList, whatCallbackWaitingFor);
    }

    public synchronized void obtain(String what) {
        waitingForList.remove(what);

        Logger.debug("Obtained " + what + " wait for " + waitingForList);

        // The callback runs on every obtain that finds the set empty; a name that is unknown or
        // already removed changes nothing.
        if (waitingForList.isEmpty()) {
            //Ok, everyone is here, call callback
            callback.allObtained();
        }

    }
}

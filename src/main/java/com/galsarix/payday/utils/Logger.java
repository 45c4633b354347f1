/*
 * Sends debug, error and warning messages to the Android log under the single tag PayDay, so all
 * app output can be filtered together.
 */
package com.galsarix.payday.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "PayDay";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Unlike the other methods, this prints the stack trace instead of writing through Log.
     */
    public static void error(Throwable e) {
        e.printStackTrace();
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void warning(String message, Throwable e) {
        Log.w(TAG, message, e);
    }

}

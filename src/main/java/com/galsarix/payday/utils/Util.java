/*
 * Collects unrelated static helpers: selecting spinner entries by text, setting the app's
 * recent-tasks label, broadcasting a logout, joining strings and checking network state. The
 * Function interface and toStringFunction let joinStrings map any element type to text.
 */
package com.galsarix.payday.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Spinner;

import com.galsarix.payday.R;

import java.util.Collection;

public class Util {

    public static interface Function<F, T> {
        public T extract(F arg);
    }

    /**
     * Returns null for a null element; StringBuilder in joinStrings then appends it as the text
     * null.
     */
    public static Function<Object, String> toStringFunction = new Function<Object, String>() {
        @Override
        public String extract(Object o) {
            return o == null ? null : o.toString();
        }
    };

    /**
     * If this value contains on spinner with same name, select it. Otherwise, the first item is selected if one exists.
     * @param spinner
     * @param value
     */
    public static void selectSpinnerItem(Spinner spinner, String value) {
        int index = spinnerGetIndex(spinner, value);

        if (index >= 0) {
            spinner.setSelection(index);

        } else {
            //Let's show first if one exists
            if (spinner.getCount() > 0) {
                spinner.setSelection(0);
            }
        }
    }

    /**
     * Compares each entry's toString while ignoring case and returns the position of the first
     * match, or -1; a null value is matched as the empty string.
     */
    public static int spinnerGetIndex(Spinner spinner, String value) {
        if (value == null) {
            value = "";
        }

        for (int i = 0; i < spinner.getCount(); i++) {
            String str = spinner.getItemAtPosition(i).toString();
            if (str.equalsIgnoreCase(value)) {
                return i;
            }
        }

        return -1;
    }

    public static void setTaskDescription(Activity activity) {
        // TaskDescription exists only from Lollipop on, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription desc = new ActivityManager.TaskDescription(activity.getString(R.string.app_name),
                    icon,
                    activity.getResources().getColor(R.color.payday_green));

            activity.setTaskDescription(desc);
        }
    }

    //Logout
    public static void logout(Context context, int message) {
        //Show logout event
        Intent intent = new Intent(Constants.ACTION_LOGOUT);
        intent.putExtra(Constants.EXTRA_LOGOUT_MESSAGE, message);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // see ACTION_LOGOUT, with the message resource in EXTRA_LOGOUT_MESSAGE.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //Join
    public static String joinStrings(Collection<String> collection, String splitter) {
        StringBuilder sb = new StringBuilder();
        // The separator starts empty and is set after the first element, so it appears only
        // between elements: a and b with ", " give "a, b".
        String builderSplitter = "";

        for (final String str : collection) {
            sb.append(builderSplitter).append(str);
            builderSplitter = splitter;
        }

        // trim also strips any whitespace at the start of the first element and at the end of the
        // last.
        return sb.toString().trim();
    }

    public static <T> String joinStrings(Collection<T> collection, String splitter, Function<T, String> mapper) {
        StringBuilder sb = new StringBuilder();
        String builderSplitter = "";

        for (final T obj : collection) {
            sb.append(builderSplitter).append(mapper.extract(obj));
            builderSplitter = splitter;
        }

        return sb.toString().trim();
    }

    //Connectivity
    public static boolean hasInternet(Context context) {
        // check for Internet status
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // With no active network, the result is null and so false; a connection that is still
        // connecting counts as online.
        return info != null && info.isConnectedOrConnecting();
    }

}

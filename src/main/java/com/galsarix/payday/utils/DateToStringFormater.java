package com.galsarix.payday.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateToStringFormater {

    /**
     * Locale-formatted date with the year and no time of day.
     */
    public static String formatDate(final Context context, final Date date) {
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatDateWithoutYear(final Context context, final Date date) {
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_YEAR);
    }

    public static String formatTime(final Context context, final Date date) {
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Show the date+time of an event (example: June 1, 3:24pm)
     *
     * @param context The application context
     * @param date  The date to display
     */
    public static String formatDateAndTime(final Context context, final Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Shows the date and time of an event with abbreviated month (Jun 1, 3:24pm).
     *
     * @param context The application context
     * @param date      The date to display
     */
    public static String formatDateAndTimeShort(final Context context, final Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Formats in UTC, so millis read as a duration are not shifted by the device's zone offset.
     */
    public static String formatTimeDuration(Long millis) {
         /* Always formatted as 24 hour HH:mm.
          */
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(millis);
    }
}

package com.galsarix.payday.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses the date and time texts of the Payday API; null stays null.
 */
public class PaydayApiDateFormater {
    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm";

    public static Date parsePaydayDate(String value) {
        return parse(value, DATE_TIME);
    }

    /**
     * Reads only the date part; a time after it is ignored.
     */
    public static Date parsePaydaySimpleDate(String value) {
        return parse(value, DATE);
    }

    public static String formatDate(Date date) {
        return format(date, DATE);
    }

    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME);
    }

    public static String formatInterval(Date time) {
        return format(time, TIME);
    }

    /**
     * A length of time in milliseconds, such as a break, as hours and minutes.
     */
    public static String formatInterval(Long millis) {
        return millis == null ? null : DateToStringFormater.formatTimeDuration(millis);
    }

    private static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            Logger.warning("Cannot parse date " + value, e);
            return null;
        }
    }
}

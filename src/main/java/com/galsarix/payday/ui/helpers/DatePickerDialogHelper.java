/*
 * Shows a date picker fragment opened on a stored date. The manager, start date and listener are
 * fixed at construction, and each show call builds a new dialog from them; current is never
 * updated, so repeated calls reopen on the same date.
 */
package com.galsarix.payday.ui.helpers;

import android.support.v4.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDate;

public class DatePickerDialogHelper {

    public static final String DATEPICKER_TAG = "datepicker";

    FragmentManager fragmentManager;
    DatePickerDialog.OnDateSetListener onDateSetListener;
    LocalDate current;

    public DatePickerDialogHelper(FragmentManager fragmentManager, LocalDate current, DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.fragmentManager = fragmentManager;
        this.current = current;
        this.onDateSetListener = onDateSetListener;
    }

    public void show() {
        // The picker takes a zero-based month, so LocalDate's one-based month is reduced by one:
        // December 12 is passed as month 11.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(onDateSetListener, current.getYear(), current.getMonthOfYear()-1, current.getDayOfMonth());
        datePickerDialog.setVibrate(false);
        datePickerDialog.setOnDateSetListener(onDateSetListener);
        datePickerDialog.show(fragmentManager, DATEPICKER_TAG);
    }
}

package com.galsarix.payday.ui.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The platform time picker dialog used for break times.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}

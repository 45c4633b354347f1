/*
 * Lets the user pick a month and a year in a dialog and keeps the current choice. The constructor
 * seeds the choice from a date and builds the month labels and the year labels, which run from
 * FIRST_YEAR through the current year. displayDialog then shows two wheels bound to those lists,
 * and their change listeners write the picked values back into month and year. Read the getters
 * from the positive-button callback; until a wheel changes, they return the constructor's date.
 */
package com.galsarix.payday.utils.monthyearpicker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsarix.payday.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MonthYearPicker {

    /**
     * Earliest year offered, so a starting date before it has no entry in the year list.
     */
    private static final int FIRST_YEAR = 2012;
    protected final Context context;

    protected NumberPicker monthsView;
    protected NumberPicker yearsView;

    protected List<String> months = new ArrayList<>();
    protected List<String> years = new ArrayList<>();

    /**
     * These hold the current selection. month runs 1 to 12, as Joda's getMonthOfYear does, so it
     * is also the month wheel's value.
     */
    protected Integer year;
    protected Integer month;

    public MonthYearPicker(Context context, LocalDate localDate) {
        this.context = context;
        this.year = localDate.getYear();
        this.month = localDate.getMonthOfYear();

        generateMonths();
        generateYears();
    }

    /**
     * The callback runs when the choose button is pressed, and the returned dialog is already
     * showing.
     */
    public MaterialDialog displayDialog(MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.month_year_picker, true)
                .positiveText(R.string.choose)
                .onPositive(callback)
                .show();

        View view = dialog.getCustomView();
        monthsView = (NumberPicker) view.findViewById(R.id.months);
        yearsView = (NumberPicker) view.findViewById(R.id.years);

        preparePicker(monthsView, getValuesArray(months));
        // Month wheel values run 1 to 12 like month, so no offset is needed: March is value 3 and
        // shows months.get(2).
        monthsView.setValue(month);
        monthsView.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                month = newValue;
            }
        });

        preparePicker(yearsView, getValuesArray(years));
        int yearIndex = findIndexByValue(years, year);
        // Picker values are 1-based while the years list is 0-based, hence the +1. If the start
        // year is before 2012 or after this year, the index is -1 and this sets 0, below the
        // minimum value of 1, so the year is taken back from the clamped wheel.
        yearsView.setValue(yearIndex + 1);
        year = Integer.parseInt(findValueByIndex(years, yearsView.getValue()));
        yearsView.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // newValue is the 1-based picker value, so it is mapped back to the year string at
                // newValue - 1 and parsed.
                year = Integer.parseInt(findValueByIndex(years, newValue));
            }
        });

        return dialog;
    }

    /**
     * Takes a 1-based picker value, so 0 or a value above the list size throws
     * IndexOutOfBoundsException.
     */
    private String findValueByIndex(List<String> list, int position) {
        return list.get(position - 1);
    }

    /**
     * Compares against val's decimal string and returns the 0-based index of the first match, or
     * -1 if none. With years starting at 2012, the value 2014 gives 2.
     */
    private int findIndexByValue(List<String> list, Integer val) {
        for (int i = 0; i < list.size(); i++) {
            String string = list.get(i);
            if (string.equals(val.toString())) {
                return i;
            }
        }

        return -1;
    }

    public Integer getSelectedYear() {
        return year;
    }

    public Integer getSelectedMonth() {
        return month;
    }

    /**
     * Limits the wheel to 1..array.length showing the given strings, stops it at both ends, and
     * keeps its inner text field from taking focus.
     */
    private void preparePicker(NumberPicker p, String[] array) {
        p.setMinValue(1);
        p.setMaxValue(array.length);
        p.setDisplayedValues(array);
        p.setWrapSelectorWheel(false);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private String[] getValuesArray(List<String> list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }


    private void generateMonths(){
        for (int m = 1; m <= 12; m++) {
            // The year 2010 is only a carrier, and day 1 exists in every month. "MMM" prints the
            // short month name in the default locale, such as Jan for month 1 in English.
            LocalDate date = new LocalDate(2010, m, 1);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM");
            months.add(fmt.print(date));
        }
    }

    private void generateYears() {
        int year = LocalDate.now().getYear();
        // If the device clock reads a year before 2012, the list is empty and the year wheel's
        // maximum becomes 0.
        for (int i = FIRST_YEAR; i <= year; i++) {
            years.add(i + "");
        }
    }
}

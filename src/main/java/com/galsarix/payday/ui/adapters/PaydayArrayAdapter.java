/*
 * ArrayAdapter that renders its closed state with simple_spinner_item and its open dropdown with
 * simple_spinner_dropdown_item, whichever constructor is used. The constructors mirror
 * ArrayAdapter's for empty, array-backed and list-backed content.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galsarix.payday.R;

import java.util.List;

public class PaydayArrayAdapter<T> extends ArrayAdapter<T>{

    public PaydayArrayAdapter(Context context) {
        super(context, R.layout.simple_spinner_item );
        // Each constructor repeats this call because each one goes through a different super
        // constructor.
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Here resource is passed to ArrayAdapter as the TextView id inside simple_spinner_item, not
     * as a layout.
     */
    public PaydayArrayAdapter(Context context, int resource) {
        super(context, R.layout.simple_spinner_item, resource);
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    public PaydayArrayAdapter(Context context, T[] objects) {
        super(context, R.layout.simple_spinner_item, objects);
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    public PaydayArrayAdapter(Context context, int resource, T[] objects) {
        super(context, R.layout.simple_spinner_item, resource, objects);
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    public PaydayArrayAdapter(Context context, List<T> objects) {
        super(context, R.layout.simple_spinner_item, objects);
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    public PaydayArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, R.layout.simple_spinner_item, resource, objects);
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }



}

/*
 * Base ArrayAdapter that inflates a row layout once for each new view and keeps a subclass-built
 * holder in that view's tag. Subclasses supply initializeView to bind the holder and fillValues to
 * put an item into it. The final getView calls them in that order, and skips initializeView when a
 * view is reused.
 */
package com.galsarix.payday.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galsarix.payday.R;

import java.util.List;

public abstract class AbstractAdapter<T> extends ArrayAdapter<T> {

    /**
     * Row layout that getView inflates. The first constructor still gives the ArrayAdapter
     * superclass simple_spinner_item, whatever template is passed.
     */
    int template;

    public AbstractAdapter(final Context context, int template) {
        super(context, R.layout.simple_spinner_item);

        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        this.template = template;
    }

    public AbstractAdapter(Context context, List<T> objects, int template) {
        super(context, template, objects);

        this.template = template;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        // A new row gets its holder built once and stored in the tag. A reused row already carries
        // that holder, so the tag is cast instead of finding the views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(template, parent, false);

            holder = initializeView(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillValues(holder, getItem(position));

        return convertView;
    }

    protected abstract void fillValues(ViewHolder holder, T item);

    protected abstract ViewHolder initializeView(View convertView);

    public static abstract class ViewHolder {
    }
}

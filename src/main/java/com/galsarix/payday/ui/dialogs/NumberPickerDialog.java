/*
 * Shows a modal dialog holding a NumberPicker bounded by minValue and maxValue. The value shown
 * when OK is tapped goes to the listener, while Cancel closes the dialog without calling it.
 * Because the dialog is not cancelable, back and outside taps do not close it; only the buttons
 * do.
 */
package com.galsarix.payday.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.galsarix.payday.R;

public class NumberPickerDialog {
    public static void show(final Context context, int minValue, int maxValue,
                            final NumberPickerResultListener listener) {

        final RelativeLayout rLayout = new RelativeLayout(context);
        final NumberPicker np = new NumberPicker(context);
        np.setMaxValue(maxValue);
        np.setMinValue(minValue);

        // The wrapper gets a fixed 50 by 50 pixel size, while the picker keeps its own size and is
        // centred horizontally within it.
        RelativeLayout.LayoutParams rLayoutParam1 = new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams rLayoutParam2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rLayoutParam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rLayout.setLayoutParams(rLayoutParam1);
        rLayout.addView(np, rLayoutParam2);

        AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(context);
        myDialogBuilder.setTitle(context.getText(R.string.select_number));
        myDialogBuilder.setView(rLayout);

        myDialogBuilder
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The value is read at click time, so the listener gets exactly
                                // what the picker shows.
                                listener.onSelectedNewValue(np.getValue());
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog without notifying the listener.
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = myDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Receives the picked value, which lies within the bounds given to show.
     */
    public interface NumberPickerResultListener {
        void onSelectedNewValue(int value);
    }
}

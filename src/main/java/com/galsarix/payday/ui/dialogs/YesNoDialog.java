package com.galsarix.payday.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Yes/No question as a DialogFragment; the result goes to the receiver set with setResultReciever.
 */
public class YesNoDialog extends DialogFragment {

    public interface OnYesNoResultListener {
        void onYesNoDialogResult(boolean result);
    }

    OnYesNoResultListener resultReciever;
    String                question;
    String                header;

    /**
     * Header and question are only kept in fields, so a recreated fragment, which needs an empty
     * constructor, cannot get them back.
     */
    public YesNoDialog(String header, String question) {
        this.header = header;
        this.question = question;
    }

    public void setResultReciever(OnYesNoResultListener reciever) {
        resultReciever = reciever;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With a null header the dialog shows no title.
        if (header != null) builder.setTitle(header);
        builder.setMessage(question)
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Needs setResultReciever to have been called, or this throws
                       // NullPointerException.
                       resultReciever.onYesNoDialogResult(true);
                   }
               })
               .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       resultReciever.onYesNoDialogResult(false);
                       // User declined
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

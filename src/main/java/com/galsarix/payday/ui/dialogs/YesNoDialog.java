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
     * Used when the fragment is recreated; header and question then come back from the arguments.
     */
    public YesNoDialog() {
    }

    /**
     * Header and question are kept in the arguments too, so a recreated fragment gets them back.
     */
    public YesNoDialog(String header, String question) {
        this.header = header;
        this.question = question;
        Bundle arguments = new Bundle();
        arguments.putString("header", header);
        arguments.putString("question", question);
        setArguments(arguments);
    }

    public void setResultReciever(OnYesNoResultListener reciever) {
        resultReciever = reciever;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (getArguments() != null) {
            header = getArguments().getString("header");
            question = getArguments().getString("question");
        }
        // With a null header the dialog shows no title.
        if (header != null) builder.setTitle(header);
        builder.setMessage(question)
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // A recreated dialog has no receiver and only closes.
                       if (resultReciever != null) {
                           resultReciever.onYesNoDialogResult(true);
                       }
                   }
               })
               .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (resultReciever != null) {
                           resultReciever.onYesNoDialogResult(false);
                       }
                       // User declined
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

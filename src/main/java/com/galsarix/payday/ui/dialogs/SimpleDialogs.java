/*
 * Static helpers that build, show and return a dialog in one call, so callers keep a handle to
 * dismiss it later. OK dialogs and the loading dialog are not cancelable. Error dialogs are
 * cancelable, and yes/no dialogs are cancelable unless the caller passes false.
 */
package com.galsarix.payday.ui.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galsarix.payday.R;

public class SimpleDialogs {

    /**
     * Message-only OK dialog with no title. The empty listener means the button only closes the
     * dialog, since AlertDialog buttons dismiss it on click.
     */
    public static AlertDialog showOkDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Same as the string version, but the title and message are string resource ids.
     */
    public static AlertDialog showOkDialog(Context context, int titleResId, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId)
               .setMessage(messageResId)
               .setCancelable(false)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    public static AlertDialog showErrorDialog(Context context, int messageResId) {
        // A null message sends the private overload down its resource-id branch.
        return showErrorDialog(context, messageResId, null);
    }

    public static AlertDialog showErrorDialog(Context context, String message) {
        // The -1 id is never used here, because a non-null message takes precedence in the private
        // overload.
        return showErrorDialog(context, -1, message);
    }

    private static AlertDialog showErrorDialog(Context context,
                                               int messageResId,
                                               String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error)
               .setNeutralButton(R.string.ok, null);
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setMessage(messageResId);
        }
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Back and outside taps cannot close this dialog, so the caller must dismiss the returned
     * ProgressDialog when loading ends.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();
        return progressDialog;
    }

    public static AlertDialog showYesNoDialog(Context context,
                                              int titleResId,
                                              int messageResId,
                                              DialogInterface.OnClickListener listener) {
        // Cancelable by default. A back or outside dismissal calls neither button's listener.
        return showYesNoDialog(context, titleResId, messageResId, listener, true);
    }

    public static AlertDialog showYesNoDialog(Context context,
                                              int titleResId,
                                              int messageResId,
                                              DialogInterface.OnClickListener listener,
                                              boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setCancelable(cancelable);

        // One listener serves both buttons, so it tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE). The negative button is labelled with the cancel
        // string, not "no".
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }
}

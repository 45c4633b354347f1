/*
 * An exception that can carry a string resource id for a message to show the user, and that can be
 * passed between components as a Parcelable. The id -1 means there is none, and getUiMessage then
 * falls back to the resource the caller passes.
 */
package com.galsarix.payday.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class PayDayException extends Exception implements Parcelable {

    /**
     * Lets the platform rebuild the exception from a Parcel through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public PayDayException createFromParcel(Parcel parcel) {
            return new PayDayException(parcel);
        }

        @Override
        public PayDayException[] newArray(int i) {
            return new PayDayException[i];
        }
    };

    private int resUiMessage = -1;

    public PayDayException(String message, int resUiMessage, Throwable cause) {
        super(message, cause);
        this.resUiMessage = resUiMessage;
    }

    public PayDayException(Parcel parcel) {
        // Reads in the order writeToParcel writes, message then id; the cause is not written, so
        // it comes back null.
        this(parcel.readString(), parcel.readInt(), null);
    }

    public PayDayException(String message, int resUiMessage) {
        this(message, resUiMessage, null);
    }

    public PayDayException(String message) {
        this(message, -1, null);
    }

    public PayDayException(Throwable cause) {
        this(cause.getMessage(), -1, cause);
    }

    public String getUiMessage(Context context, int defaultResUnknownUiError) {
        if (resUiMessage != -1) {
            return context.getString(resUiMessage);

        } else {
            return context.getString(defaultResUnknownUiError);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getMessage());
        parcel.writeInt(resUiMessage);
    }

}

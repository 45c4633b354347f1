/*
 * Reads an error body returned as JSON into an object that holds its message, and tells whether
 * that message is the break-time clock code. Both fromJson variants always return an object, never
 * null.
 */
package com.galsarix.payday.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PaydayError {
    private static String BREAK_TIME_ERROR = "BreakTimeClock";

    private String message;

    /**
     * Decodes the bytes with the platform default charset before parsing; null input gives an
     * error whose message is null.
     */
    public static PaydayError fromJson(byte[] input) {
        if (input == null) {
            return new PaydayError();
        }

        return fromJson(new String(input));
    }

    /**
     * Malformed JSON, or input that Gson maps to null, gives an empty error instead of an
     * exception.
     */
    public static PaydayError fromJson(String input) {
        try {
            Gson gson = new GsonBuilder().create();
            PaydayError o = gson.fromJson(input, PaydayError.class);

            if (o == null) {
                return new PaydayError();
            }

            return o;
        } catch (Exception e) {
            return new PaydayError();
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Calling equals on the constant means a null message simply returns false.
     */
    public boolean isBreakError() {
        return BREAK_TIME_ERROR.equals(message);
    }
}

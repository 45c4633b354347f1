/*
 * Holds the fields of a payday request and serializes them into a UTF-8 JSON body for the HTTP
 * client. Field names become JSON keys as they are written. Fields left null are omitted, so only
 * the values set for the chosen type are sent.
 */
package com.galsarix.payday.ui.messageforpayday;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PaydayApiDateFormater;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class MessageForPaydayRequest {

    String termstype;

    String from;

    String currentRate;

    String newRate;

    Boolean withRetroactiveEffect;

    String description;

    Boolean requireAnswer;

    String userName;

    String resignationType;

    /**
     * Stores the date as a string in the API's date format rather than as a Date.
     */
    public void setFrom(Date date) {
        this.from = PaydayApiDateFormater.formatDate(date);
    }

    public ByteArrayEntity toJson() {
        final Gson gson = new GsonBuilder().create();

        // A default Gson instance uses field names as keys and skips null fields.
        final String json = gson.toJson(this);

        Logger.debug("Registration serialized: " + json);

        try {
            return new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8. The checked exception is wrapped so callers
            // need no handler.
            throw new RuntimeException(e);
        }
    }
}

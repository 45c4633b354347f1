/*
 * Builds the password-reset request from the user name, the birthday as a compact string and where
 * the reset mail should go, encoded as a UTF-8 JSON byte entity.
 */
package com.galsarix.payday.api.dto.passwordreset;

import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

public class ResetPasswordRequest {
    public String username;
    public String birthday;
    public ResetPasswordEmailTo emailTo;
    
    /**
     * Leaves every field null, so convertToJson throws unless emailTo is assigned first.
     */
    public ResetPasswordRequest() {
    }
    
    public ResetPasswordRequest(String username, LocalDate birthday, ResetPasswordEmailTo emailTo) {
        super();
        this.username = username;
        this.birthday = formatDate(birthday);
        this.emailTo = emailTo;
    }
    
    /**
     * Concatenates the day, month and year numbers with no separators or zero padding; date must
     * be non-null.
     */
    private String formatDate(LocalDate date){
    	return "" + date.getDayOfMonth() + date.getMonthOfYear() + date.getYear();
    }
    
    public ByteArrayEntity convertToJson(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", username);
        map.put("birthday", birthday);
        // emailTo is sent as its ordinal: WORK_EMAIL is 0, PRIVATE_EMAIL 1 and PAYDAY 2.
        // Reordering the constants changes what is sent, and a null emailTo throws here.
        map.put("emailTo", emailTo.ordinal());
        String json = new GsonBuilder().serializeNulls().create().toJson(map);
        try {
            return new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static enum ResetPasswordEmailTo{
    	WORK_EMAIL, PRIVATE_EMAIL, PAYDAY
    }
}

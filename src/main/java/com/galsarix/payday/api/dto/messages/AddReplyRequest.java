/*
 * Builds the JSON body for adding a reply, with the reply text and an id, sent as a UTF-8 byte
 * entity.
 */
package com.galsarix.payday.api.dto.messages;

import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AddReplyRequest {
    public String body;
    public String id;

    /**
     * id must be non-null because toString is called on it; it is stored and sent as a string, so
     * Long 42 goes out as "42".
     */
    public AddReplyRequest(String body, Long id) {
        this.body = body;
        this.id = id.toString();
    }

    public ByteArrayEntity toJsonEntity() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("body", body);
        map.put("id", id);
        // serializeNulls keeps a null body in the output as "body":null instead of dropping the
        // key.
        String json = new GsonBuilder().serializeNulls().create().toJson(map);
        try {
            return new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

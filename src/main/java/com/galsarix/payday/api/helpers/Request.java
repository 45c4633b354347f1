/*
 * Holds the base URL that subclasses prefix to each sub-URL, and a header map where a repeated
 * setHeader name replaces the old value.
 */
package com.galsarix.payday.api.helpers;

import java.util.HashMap;
import java.util.Map;

public abstract class Request {

    protected String url;

    protected Map<String, String> headers = new HashMap<String, String>();

    public Request(String url) {
        this.url = url;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}

/*
 * Sends an HTTP POST to the base URL plus a sub-URL, with an optional UTF-8 JSON body set through
 * setJsonBody and the headers collected by Request. Callers set the body and headers first and
 * then call sendReqest, which maps the response status as its javadoc describes.
 */
package com.galsarix.payday.api.helpers;

import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.Map;

public class PostRequest extends Request {

    /**
     * Null means the POST is sent without an entity.
     */
    protected String json;

    public PostRequest(String url) {
        super(url);
    }


    /**
     * Returns the body of a 200 answer and null for a 204; any other status or I/O failure
     * throws ConnectException.
     */
    public InputStream sendReqest(String subUrl) throws ConnectException {
        // A new client is made for each call, so no connection state is shared between requests.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(url + subUrl);
        try {
            if (json != null) {
                httpRequest.setEntity(new StringEntity(json, "UTF-8"));
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 returns the response stream; 204 returns null.
            if (statusCode == 204) {
                return null;
            } else if (statusCode == 200) {
                return httpResponse.getEntity().getContent();
            } else {
                Logger.warning("Error " + statusCode + " for URL " + url);

                // Thrown inside the try, so the catch aborts the request and rethrows this same
                // exception.
                throw new ConnectException("Connection error: " + statusCode + " - " + url + subUrl);
            }
        } catch (IOException e) {
            httpRequest.abort();
            Logger.warning("Error for URL " + url, e);
            // Clearing the body after a failure means a retry without another setJsonBody sends no
            // body; after a success the body stays for the next call.
            json = null;
            throw e instanceof ConnectException ? (ConnectException) e : new ConnectException("Connection error: " + url + subUrl);
        }
    }


    public void setJsonBody(String json) {
        this.json = json;
    }
}

package com.galsarix.payday.api.helpers;

import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.Map;

/**
 * Sends an HTTP DELETE to the base url plus a sub-path, with every stored header applied to the
 * request.
 */
public class DeleteRequest extends Request {

    public DeleteRequest(String url) {
        super(url);
    }


    /**
     * Returns the body of a 200 answer and null for a 204; any other status or I/O failure
     * throws ConnectException.
     */
    public InputStream sendRequest(String subUrl) throws ConnectException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpDelete httpRequest = new HttpDelete(url + subUrl);
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 204) {
                return null;
            } else if (statusCode == 200) {
                return httpResponse.getEntity().getContent();
            } else {
                Logger.warning("Error " + statusCode + " for URL " + url);

                // Thrown inside the try so the catch below aborts the request, logs it and throws
                // it on.
                throw new ConnectException("Connection error: " + statusCode + " - " + url + subUrl);
            }
        } catch (IOException e) {
            httpRequest.abort();
            Logger.warning("Error for URL " + url, e);
            throw e instanceof ConnectException ? (ConnectException) e : new ConnectException("Connection error: " + url + subUrl);
        }
    }
}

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


    public InputStream sendRequest(String subUrl) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpDelete httpRequest = new HttpDelete(url + subUrl);
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A 204 and any I/O failure both yield null, so callers cannot tell "no content" from
            // "failed" by the return value alone.
            if (statusCode == 204) {
                return null;
            } else if (statusCode == 200) {
                return httpResponse.getEntity().getContent();
            } else {
                Logger.warning("Error " + statusCode + " for URL " + url);

                // Thrown inside the try so the catch below aborts the request, logs it and falls
                // through to return null.
                throw new ConnectException("Connection error: " + statusCode + " - " + url + subUrl);
            }
        } catch (IOException e) {
            httpRequest.abort();
            Logger.warning("Error for URL " + url, e);
        }
        return null;
    }
}

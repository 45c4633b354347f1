/*
 * Sends one GET to the base url joined with the sub-path, carrying the inherited headers, and
 * turns the answer into either the open body stream or an exception. Each call builds its own
 * client. Only status 200 yields a stream; every other outcome aborts the request before throwing,
 * with 401 split out as UnauthorizedException.
 */
package com.galsarix.payday.api.helpers;

import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.Map;

/**
 * Sends an HTTP GET to the base url plus a sub-path, with every stored header applied to the
 * request.
 */
public class GetRequest extends Request {

    public GetRequest(String url) {
        super(url);
    }

    /**
     * Returns the body of a 200 answer; a 401 throws UnauthorizedException, any other status or
     * I/O failure throws ConnectException.
     */
    public InputStream sendRequest(String subUrl) throws ConnectException, UnauthorizedException {
        // A fresh client for every call, so no connection state is shared between requests.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpRequest = new HttpGet(url + subUrl);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        int statusCode;
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpRequest);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // The request is not aborted on this path, so the stream stays readable; the
                // caller owns it.
                return httpResponse.getEntity().getContent();
            }
        } catch (IOException e) {
            httpRequest.abort();
            Logger.warning("Error for URL " + url, e);
            throw new ConnectException("Connection error: " + url + subUrl);
        }
        // Only 200 counts as success. A 204 or a 404 both end here; for example, 404 gives
        // "Connection error: 404 - " followed by the full url.
        httpRequest.abort();
        Logger.warning("Error " + statusCode + " for URL " + url);
        if (statusCode == 401) {
            throw new UnauthorizedException("Unauthorized: " + url + subUrl);
        }
        throw new ConnectException("Connection error: " + statusCode + " - " + url + subUrl);
    }
}

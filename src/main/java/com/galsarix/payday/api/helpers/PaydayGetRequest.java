/*
 * Builds a GET request for PaydayApiClient's base URL and copies each header from
 * PaydayApiClient.getPaydayHeaders into it.
 */
package com.galsarix.payday.api.helpers;

import com.galsarix.payday.api.PaydayApiClient;

import java.util.Map;

public class PaydayGetRequest extends GetRequest {
    public PaydayGetRequest() {
        super(PaydayApiClient.getBaseUrl());
        for (Map.Entry<String, String> header : PaydayApiClient.getPaydayHeaders().entrySet()) {
            setHeader(header.getKey(), header.getValue());
        }

    }
}

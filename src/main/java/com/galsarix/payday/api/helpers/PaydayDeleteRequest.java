/*
 * Builds a DELETE request aimed at PaydayApiClient's base URL, copying each header from
 * PaydayApiClient.getPaydayHeaders at construction.
 */
package com.galsarix.payday.api.helpers;

import com.galsarix.payday.api.PaydayApiClient;

import java.util.Map;

public class PaydayDeleteRequest extends DeleteRequest {
    public PaydayDeleteRequest() {
        super(PaydayApiClient.getBaseUrl());
        for (Map.Entry<String, String> header : PaydayApiClient.getPaydayHeaders().entrySet()) {
            setHeader(header.getKey(), header.getValue());
        }

    }
}

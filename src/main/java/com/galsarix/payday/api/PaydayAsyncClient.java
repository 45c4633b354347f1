/*
 * Non-blocking HTTP wrapper around one shared AsyncHttpClient. Each verb copies paydayHeaders onto
 * the client, resolves the path against baseUrl and hands the caller's handler to the library. The
 * headers are added to the shared client, so they also apply to every later request. Requests
 * retry up to 2 times with a 5000 ms timeout.
 */
package com.galsarix.payday.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.Map;
import java.util.Scanner;

public class PaydayAsyncClient extends PaydayApiClient {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setMaxRetriesAndTimeout(2,5000);
	}


	public static void get(Context context, String url, RequestParams params, PaydayHttpResponse responseHandler) {
		addCommonHeaders();
		Logger.debug("Sending GET to " + url + " headers: " + paydayHeaders.keySet());
		client.get(context, getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * params is not used; only the entity is sent, with content type application/json.
	 */
	public static void post(Context context, String url, RequestParams params, HttpEntity entity, PaydayHttpResponse responseHandler) {
		addCommonHeaders();
		Logger.debug("Sending POST to " + url);
		client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
	}

	public static void put(Context context, String url, RequestParams params, HttpEntity entity, PaydayHttpResponse responseHandler) {
		addCommonHeaders();
		// Reads the entity content so the body can be logged before it is sent.
		String body = convertStreamToString(entity);
		Logger.debug("Sending PUT to " + url + " BODY: " + body);
		client.put(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
	}

	public static void delete(Context context, String url, PaydayHttpResponse responseHandler) {
		addCommonHeaders();
		Logger.debug("Sending DELETE to " + url);
		client.delete(context, getAbsoluteUrl(url), responseHandler);
	}

	private static String convertStreamToString(HttpEntity entity) {
		// A null entity logs as an empty body.
		if (entity == null) return "";

		// "\\A" makes the whole content a single token
		Scanner s = null;
		try {
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// content as one token.
			s = new Scanner(entity.getContent()).useDelimiter("\\A");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Content with no characters has no token, so the result is an empty string.
		return s.hasNext() ? s.next() : "";
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}

	/**
	 * addHeader is applied to the shared client, so these headers build up there across calls
	 * instead of being set per request.
	 */
	private static void addCommonHeaders() {
		for (Map.Entry<String, String> entry : paydayHeaders.entrySet()) {
			client.addHeader(entry.getKey(), entry.getValue());
		}
	}
}

/*
 * Static state shared by the API clients: the base URL, one mutable header map, the credentials
 * and an organisation code that other classes set. setupLoginInfo adds the session header to the
 * same map that createDownloadManager copies into each download request. Downloads enqueued before
 * login therefore carry no session header. Subclasses read the protected fields directly.
 */
package com.galsarix.payday.api;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public abstract class PaydayApiClient {

	protected static final boolean isProduction = true;

	/**
	 * Set by the system property payday.baseUrl, for example to point a run at a local server.
	 */
	protected static final String baseUrl = System.getProperty("payday.baseUrl", "https://portal.wageservice.example/api");

	public static String getBaseUrl(){
		return baseUrl;
	}

	public static void setPassword(String password) {
		PaydayApiClient.password = password;
	}

	protected static final String apiKey = "YOUR_API_KEY";

	/**
	 * One shared map that getPaydayHeaders returns as is, so a change made through it reaches
	 * every client that copies these headers.
	 */
	protected static final Map<String, String> paydayHeaders = new HashMap<>();

	static {
		paydayHeaders.put("Content-Type", "application/json");
		paydayHeaders.put("Accept", "application/json");
		paydayHeaders.put("X-Api-Key", apiKey);
		paydayHeaders.put("X-Culture", "en-US");
	}

	public static Map<String, String> getPaydayHeaders() {
		return paydayHeaders;
	}
	protected static String username;

	protected static String password;
	protected static String organizationCode;

	public static String getUsername() {
		return username;
	}

	/**
	 * Wraps the JSON text in a body entity encoded as UTF-8.
	 */
	public static HttpEntity jsonToEntity(String arg) {
		return new StringEntity(arg, "UTF-8");
	}


	public static void setupLoginInfo(String sessionId, String username) {
		// put replaces any earlier session id, so a session refresh only needs to call this again.
		paydayHeaders.put("X-ApiSession-Id", sessionId);
		PaydayApiClient.username = username;
	}

	/**
	 * Joins baseUrl and url by plain concatenation, so url has to bring its own leading separator,
	 * for example "/file". Returns the id that DownloadManager assigns to the queued download.
	 */
	public static long createDownloadManager(Context context, String url) {
		DownloadManager manager;
		Uri Download_Uri;
		manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Download_Uri = Uri.parse(baseUrl + url);
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		// Keeps the download out of the system downloads list.
		request.setVisibleInDownloadsUi(false);
		for (Map.Entry<String, String> entry : paydayHeaders.entrySet()) {
			request.addRequestHeader(entry.getKey(), entry.getValue());
		}
		return manager.enqueue(request);
	}


	/**
	 * Returns a Volley HTTP stack that adds only the API key before delegating. Other entries of
	 * paydayHeaders, such as the session id, are not added here.
	 */
	public static HurlStack getHurlStack() {
		return new HurlStack() {
			@Override
			public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
				// every Volley request carries the API key
				headers.put("X-Api-Key", apiKey);
				return super.performRequest(request, headers);
			}
		};
	}

	public static String getPassword() {
		return password;
	}

	public static String getOrganizationCode() {
		return organizationCode;
	}

	public static void setOrganizationCode(String organizationCode) {
		PaydayApiClient.organizationCode = organizationCode;
	}
}

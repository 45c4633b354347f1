/*
 * Base handler for async requests that turns failures into dialogs and a single onFail callback
 * for subclasses. onFailure first checks the body for a break-time error. Unless the status is in
 * the ignored list, it then handles 401 by posting the stored credentials to the authentication
 * endpoint and shows a connection or generic error for other codes. A successful re-login updates
 * the session in both the async and the blocking client, and a failed one logs the user out. The
 * 401 path returns early, so the original handler's onFail is not called and the request is not
 * sent again.
 */
package com.galsarix.payday.api;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.LoginResponse;
import com.galsarix.payday.model.PaydayError;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class PaydayHttpResponse extends AsyncHttpResponseHandler {

	/**
	 * Status codes that get no dialog and no re-login. The field stays null when the Looper
	 * constructor is used, which ignoreCode treats as an empty list.
	 */
	private int[] ignoredErrorCodes;
	private static final String ERROR_INVALID_SESSION = "Invalid SessionId";

	private final Context context;


	public PaydayHttpResponse(Context c, int... ignoredErrorCodes) {
		this.context = c;
		this.ignoredErrorCodes = ignoredErrorCodes;
	}

	public PaydayHttpResponse(Context context, Looper looper) {
		super(looper);
		this.context = context;

	}


	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The raw bytes, which may be null, go to PaydayError.fromJson; this string is used for
		// the log and onFail.
		String response = responseBody == null ? null : new String(responseBody);

		// The break-time check comes before the ignore list, so its dialog shows even for ignored
		// codes.
		if (PaydayError.fromJson(responseBody).isBreakError()) {

			SimpleDialogs.showErrorDialog(context, R.string.error_break_time);

		} else if(!ignoreCode(statusCode)){
			// Examples: a 401 that is not ignored starts login and returns; 0 shows the
			// check-internet dialog; 500 shows the unknown-error dialog and then reaches onFail.
			if (statusCode == 401) {
				login();
				return;
			} else

				if (statusCode == 0) {
					SimpleDialogs.showErrorDialog(context, R.string.error_check_internet);
				} else
					SimpleDialogs.showErrorDialog(context, R.string.error_unknown);
		}

		Logger.error("Error during communication with server. Status:" + statusCode + ". Response:" +
				response, error);
		onFail(statusCode, response, error);
	}

	private boolean ignoreCode(int statusCode) {
		if(ignoredErrorCodes != null){
			for (int i : ignoredErrorCodes) {
				if(statusCode == i)
					return true;
			}
		}
		return false;
	}

	private void login() {
		Logger.debug("Refreshing session...");
		HttpEntity entity = prepareLoginEntity();
		// This handler ignores 401 itself, so a rejected login goes to its onFail and logs out
		// instead of calling login again.
		PaydayAsyncClient.post(context, "/authentication", null, entity, new PaydayHttpResponse(context, 401) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] b) {
				Logger.debug("Session refreshed...");
				LoginResponse response = decodeJsonResponse(b);
				// A successful HTTP reply with verified false still counts as a failure and leads
				// to logout.
				if (!response.verified) {
					onFail(statusCode, new String(b), null);
					return;
				}
				// Both clients get the new session id: the async one through the shared header
				// map, the blocking one through its helpers as well.
				PaydayAsyncClient.setupLoginInfo(response.sessionId, PaydayAsyncClient.getUsername());
				PaydayBlockingClient.setupLoginInfo(response.sessionId, PaydayAsyncClient.getUsername());
			}

			private LoginResponse decodeJsonResponse(byte[] b) {

				String s = new String(b);
				Gson gson = new Gson();
				return gson.fromJson(s, LoginResponse.class);
			}

			@Override
			public void onFail(int statusCode, String response, Throwable error) {
				Logger.debug("Failed to refresh session ... logging out");
				// Uses the context of the outer handler that started the re-login.
				Util.logout(PaydayHttpResponse.this.context, R.string.session_expired);
			}
		});
	}

	/**
	 * serializeNulls writes a missing username or password as an explicit JSON null instead of
	 * leaving the key out.
	 */
	private HttpEntity prepareLoginEntity() {
		Map<String, String> p = new HashMap<>();
		p.put("userName", PaydayAsyncClient.getUsername());
		p.put("password", PaydayAsyncClient.getPassword());

		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.serializeNulls().create();

		String gsonString = gson.toJson(p);

		try {
			return new ByteArrayEntity(gsonString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called after logging for every failure except a 401 that leads to re-login.
	 */
	public abstract void onFail(int statusCode, String response, Throwable error);

}

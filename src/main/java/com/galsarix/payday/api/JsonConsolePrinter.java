/*
 * Reads a stream into one string, logs it at info level and returns a new in-memory stream over
 * the same text, so the caller can still parse the data.
 */
package com.galsarix.payday.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonConsolePrinter {

	public static InputStream printJson(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder out = null;
		try {
			out = new StringBuilder(300);
			String line;

			// readLine strips line breaks, so the logged text and the returned stream contain no
			// newlines.
			while ((line = reader.readLine()) != null) {
				out.append(line);
			}

			reader.close();
			Log.i("PUT BREAKPOINT HERE AND READ VARIABLE (logcat limit ~4000)", out.toString());

			// getBytes uses the platform default charset.
			return new ByteArrayInputStream(out.toString().getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
}

/*
 * Test helper that talks to the API stub server over HTTP. call signs in as the user, whose
 * password is the user name plus "1" ("employee" gives "employee1"), reads sessionId from the
 * answer, and sends the actual request with that session. Each call opens a new session.
 */
package com.galsarix.payday;

import com.galsarix.payday.host.PaydayHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Calls the API stand-in directly, as the given user, to set up and read its state. */
public final class StubCalls {

    private StubCalls() {
    }

    public static JsonElement call(String user, String method, String path, String body) {
        String session = send("POST", "/authentication", null, "{\"userName\":\"" + user + "\",\"password\":\"" + user + "1\"}")
                .getAsJsonObject().get("sessionId").getAsString();
        return send(method, path, session, body);
    }

    private static JsonElement send(String method, String path, String session, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PaydayHost.apiStub().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("X-Api-Key", "test");
            // The sign-in request itself goes out without a session header.
            if (session != null) {
                c.setRequestProperty("X-ApiSession-Id", session);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on an error status, and that surfaces as IllegalStateException
            // below, so a failed call never returns quietly.
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

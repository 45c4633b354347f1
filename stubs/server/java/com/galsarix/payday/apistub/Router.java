// Stand-in for the Payday API server (the real one cannot be had): routes a call by method and a
// case-insensitive path pattern with {params}, checks the session and writes the answer as JSON.
package com.galsarix.payday.apistub;

import com.galsarix.payday.apistub.State.Emp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router implements HttpHandler {

	interface Handler {
		Object handle(Call c) throws Exception;
	}

	static final class Call {
		final State state;
		final Emp user;
		final String session;
		final Map<String, String> params = new HashMap<>();
		final Map<String, String> query = new HashMap<>();
		JsonObject body = new JsonObject();

		Call(State state, Emp user, String session) {
			this.state = state;
			this.user = user;
			this.session = session;
		}

		String p(String name) {
			return params.get(name);
		}

		long id(String name) {
			try {
				return Long.parseLong(params.get(name));
			} catch (NumberFormatException e) {
				throw new Fail(404, "Unknown id " + params.get(name));
			}
		}

		String q(String name) {
			return query.get(name.toLowerCase());
		}

		String str(String key) {
			return State.str(body, key);
		}

		Long num(String key) {
			return State.num(body, key);
		}

		JsonArray arr(String key) {
			JsonElement e = State.get(body, key);
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
		}
	}

	/** An answer that is not JSON, such as a file or a picture. */
	static final class Raw {
		final String type;
		final byte[] bytes;
		final String fileName;

		Raw(String type, byte[] bytes, String fileName) {
			this.type = type;
			this.bytes = bytes;
			this.fileName = fileName;
		}
	}

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final List<String> names = new ArrayList<>();
		final boolean open;
		final Handler handler;

		Route(String method, String path, boolean open, Handler handler) {
			StringBuilder regex = new StringBuilder();
			for (String part : path.substring(1).split("/")) {
				if (part.startsWith("{")) {
					names.add(part.substring(1, part.length() - 1));
					regex.append("/([^/]+)");
				} else {
					regex.append('/').append(Pattern.quote(part));
				}
			}
			this.method = method;
			this.pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
			this.open = open;
			this.handler = handler;
		}
	}

	private final List<Route> routes = new ArrayList<>();
	private final State state;

	Router(State state) {
		this.state = state;
	}

	/** A route that needs a known X-ApiSession-Id. */
	void add(String method, String path, Handler handler) {
		routes.add(new Route(method, path, false, handler));
	}

	/** A route that answers without a session. */
	void open(String method, String path, Handler handler) {
		routes.add(new Route(method, path, true, handler));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Object result = dispatch(ex);
			if (result instanceof Raw) {
				Raw raw = (Raw) result;
				type = raw.type;
				out = raw.bytes;
				if (raw.fileName != null) {
					ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + raw.fileName + "\"");
				}
			} else {
				out = State.OUT.toJson(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			out = error(f.status == 401 ? "Unauthorized" : "Error", f.getMessage());
		} catch (Exception e) {
			status = 500;
			out = error(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private static byte[] error(String error, String message) {
		return State.OUT.toJson(State.obj("error", error, "message", message)).getBytes(StandardCharsets.UTF_8);
	}

	private Object dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath().substring("/api".length()).replaceAll("/+$", "");
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(path);
			if (!route.method.equalsIgnoreCase(ex.getRequestMethod()) || !m.matches()) {
				continue;
			}
			// Any non-empty X-Api-Key is accepted, because this stub never compares the key with a
			// known value.
			String key = ex.getRequestHeaders().getFirst("X-Api-Key");
			if (key == null || key.isEmpty()) {
				throw new Fail(403, "Missing X-Api-Key");
			}
			String session = ex.getRequestHeaders().getFirst("X-ApiSession-Id");
			Emp user = state.userOf(session);
			if (user == null && !route.open) {
				throw new Fail(401, "Invalid SessionId");
			}
			Call c = new Call(state, user, session);
			for (int i = 0; i < route.names.size(); i++) {
				c.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
			}
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					c.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8).toLowerCase(),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (!text.isEmpty()) {
				try {
					JsonElement body = new JsonParser().parse(text);
					if (body.isJsonObject()) {
						c.body = body.getAsJsonObject();
					}
				} catch (JsonParseException e) {
					throw new Fail(400, "Body is not JSON: " + e.getMessage());
				}
			}
			return route.handler.handle(c);
		}
		throw new Fail(404, "No such resource: " + ex.getRequestMethod() + " " + path);
	}
}

// Stand-in for the Payday API server, because the real one cannot be had: a plain HTTP server on
// 127.0.0.1 under /api that answers every call the app makes from in-memory state loaded from a
// seed file (stubs/server/seed.json).
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.apistub.State.Emp;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PaydayApiStub {

	private final HttpServer server;
	private final State state;

	private PaydayApiStub(HttpServer server, State state) {
		this.server = server;
		this.state = state;
	}

	/** Port 0 takes any free port. */
	public static PaydayApiStub start(int port, Path seedFile) {
		try {
			State state = State.load(seedFile);
			Router router = new Router(state);
			AuthApi.register(router, state);
			RegistrationApi.register(router, state);
			MessageApi.register(router, state);
			WorkScheduleApi.register(router, state);
			ManagerApi.register(router, state);
			StatisticsApi.register(router, state);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/api", router);
			server.start();
			// A path on this server: the app puts the base url's scheme and authority before it.
			for (Emp e : state.employees) {
				e.largeImageUrl = "/api/Employee/" + e.id + "/photo";
				e.smallImageUrl = e.largeImageUrl;
			}
			return new PaydayApiStub(server, state);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	/** Every session becomes unknown, so the app's next call gets 401 and signs in again. */
	public void forgetSessions() {
		state.sessions.clear();
	}

	/** The password is changed elsewhere, so signing in with the old one fails. */
	public void changePassword(String userName, String password) {
		state.emp(userName).password = password;
	}

	/** The messages stored now, for tests to read. */
	public List<MessageItemResponse> messages() {
		return new ArrayList<>(state.messages);
	}

	public static void main(String[] args) {
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
		PaydayApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, seed);
		System.out.println(stub.baseUrl());
	}
}

/*
 * Synchronous API calls built on one shared GET helper and one shared POST helper. Each method
 * requests a path under the logged-in username or a given employee id and parses the JSON reply
 * with one shared Gson instance. setupLoginInfo has to run first so that both helpers and the
 * inherited header map carry the session id. getProfile records the organisation code that
 * getDepartments later puts into its path. refreshSession posts the stored username and password
 * to the authentication endpoint.
 */
package com.galsarix.payday.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.api.dto.LoginResponse;
import com.galsarix.payday.api.dto.messageboard.MessageBoardDto;
import com.galsarix.payday.api.dto.messageboard.MessageBoardResponse;
import com.galsarix.payday.api.dto.messages.MessageResponse;
import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.api.dto.registrations.registrationtypes.RegistrationTypeResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleResponse;
import com.galsarix.payday.api.helpers.GetRequest;
import com.galsarix.payday.api.helpers.PaydayGetRequest;
import com.galsarix.payday.api.helpers.PaydayPostRequest;
import com.galsarix.payday.api.helpers.PostRequest;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaydayBlockingClient extends PaydayApiClient{

	/**
	 * The helpers keep their own headers apart from paydayHeaders, which is why setupLoginInfo
	 * sets the session id on each of them.
	 */
	private static GetRequest get = new PaydayGetRequest();
	private static PostRequest post = new PaydayPostRequest();


	private static Gson gson = new Gson();

	/**
	 * Hides the parent method. It puts the session header on both helpers, then calls the parent
	 * to update the shared map and the username.
	 */
	public static void setupLoginInfo(String sessionId, String username) {
		post.setHeader("X-ApiSession-Id", sessionId);
		get.setHeader("X-ApiSession-Id", sessionId);
		PaydayApiClient.setupLoginInfo(sessionId,username);
	}

	/**
	 * Posts userName and password as JSON and parses the reply as a LoginResponse. Nothing from
	 * the reply is stored here, so the caller must pass its session id to setupLoginInfo.
	 */
	public static LoginResponse refreshSession() throws ConnectException {
		Map<String, String> p = new HashMap<>();
		p.put("userName", getUsername());
		p.put("password", getPassword());
		post.setJsonBody(gson.toJson(p));
		InputStream is = post.sendReqest("/authentication");
		InputStreamReader in = new InputStreamReader(is);
		return gson.fromJson(in, LoginResponse.class);
	}

	public static List<MessageBoardDto> getMessageBoardItems() throws ConnectException, UnauthorizedException {
		// Uses the stored username as the employee id; it is null before setupLoginInfo runs.
		return getMessageBoardItems(username);
	}

	public static List<MessageBoardDto> getMessageBoardItems(String employeeId) throws ConnectException, UnauthorizedException {
		InputStream is = get.sendRequest("/Bulletinboard/" + employeeId);
		InputStreamReader in = new InputStreamReader(is);
		MessageBoardResponse response = gson.fromJson(in, MessageBoardResponse.class);
		// Returns only the items list taken from the wrapper object.
		return response.items;
	}

	public static List<RegistrationTypeResponse> getRegistrationTypes(String employeeId) throws ConnectException, UnauthorizedException{
		InputStream is = get.sendRequest("/RegistrationType/" + employeeId);
		InputStreamReader in = new InputStreamReader(is);
		// The anonymous TypeToken subclass keeps the List element type, so Gson builds
		// RegistrationTypeResponse objects rather than generic maps.
		Type type = new TypeToken<List<RegistrationTypeResponse>>() {
		}.getType();
		return gson.fromJson(in, type);
	}

	public static List<RegistrationTypeResponse> getRegistrationTypes() throws ConnectException, UnauthorizedException{
		return getRegistrationTypes(username);
	}

	public static List<RegistrationResponse> getRegistrations() throws ConnectException, UnauthorizedException {
		return getRegistrations(username);
	}




	public static List<RegistrationResponse> getRegistrations(String employeeId) throws ConnectException, UnauthorizedException {
		InputStream is = get.sendRequest("/Registration/" + employeeId);
		InputStreamReader in = new InputStreamReader(is);
		Type type = new TypeToken<List<RegistrationResponse>>() {
		}.getType();
		return gson.fromJson(in, type);
	}

	public static EmployeeResponse getProfile() throws ConnectException, UnauthorizedException {
		return getProfile(username);
	}

	public static EmployeeResponse getProfile(String employeeId) throws ConnectException, UnauthorizedException {
		InputStream is = get.sendRequest("/Profile/" + employeeId);
		InputStreamReader in = new InputStreamReader(is);
		EmployeeResponse response = gson.fromJson(in, EmployeeResponse.class);
		// Side effect: stores the organisation code in the shared static field that getDepartments
		// reads. A profile without a department or organisation throws NullPointerException here.
		organizationCode = response.department.organization.organizationCode;
		return response;
	}


	public static List<EmployeeResponse> getColleagues() throws ConnectException, UnauthorizedException{
		InputStream is = get.sendRequest("/Colleague/" + username + "?take=1000000");
		InputStreamReader in = new InputStreamReader(is);
		Type type = new TypeToken<List<EmployeeResponse>>() {
		}.getType();
		return gson.fromJson(in, type);
	}


	public static WorkScheduleResponse getWorkschedule() throws ConnectException, UnauthorizedException {
		InputStream is = get.sendRequest("/workschedule/" + username);
		InputStreamReader in = new InputStreamReader(is);
		// Parsed as a single object rather than as a list.
		return gson.fromJson(in, WorkScheduleResponse.class);
	}


	public static MessageResponse getMessages() throws ConnectException, UnauthorizedException {
		InputStream is = get.sendRequest("/Message/" + username + "?take=1000000");
		InputStreamReader in = new InputStreamReader(is);
		// Parsed as one MessageResponse object, while getMessageTypes parses a list.
		return gson.fromJson(in, MessageResponse.class);
	}

	public static List<MessageTypeResponse> getMessageTypes() throws ConnectException, UnauthorizedException {
		InputStream is = get.sendRequest("/MessageType/" + username);
		InputStreamReader in = new InputStreamReader(is);
		Type type = new TypeToken<List<MessageTypeResponse>>() {}.getType();
		return gson.fromJson(in, type);
	}

	public static List<DepartmentResponse> getDepartments() throws ConnectException, UnauthorizedException {
		// Uses the organisation code from the last getProfile call. If none has run, the path
		// contains the text "null".
		InputStream is = get.sendRequest("/department/"+getUsername()+"/byaccess/"+organizationCode);
		InputStreamReader in = new InputStreamReader(is);
		Type type = new TypeToken<List<DepartmentResponse>>() {}.getType();
		return gson.fromJson(in, type);
	}
}

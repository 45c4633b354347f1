/*
 * Login reply with the session id and role; verified is a Boolean, so it can be null.
 */
package com.galsarix.payday.api.dto;

public class LoginResponse {
	public String sessionId;
	public String role;
	public Boolean verified;
}

/*
 * Error reply from the API, pairing an error field with message text.
 */
package com.galsarix.payday.api.dto;

public class ErrorMessage {
	public String error;
	public String message;
}

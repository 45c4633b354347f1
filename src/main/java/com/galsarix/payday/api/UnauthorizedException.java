/*
 * Checked exception that carries only a message; the blocking client's calls declare it.
 */
package com.galsarix.payday.api;

public class UnauthorizedException extends Exception {
	public UnauthorizedException(String detailMessage) {
		super(detailMessage);
	}
}

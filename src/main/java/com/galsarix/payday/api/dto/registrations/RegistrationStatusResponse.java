/*
 * Three status flags of a registration, mapped one field per JSON key.
 */
package com.galsarix.payday.api.dto.registrations;

public class RegistrationStatusResponse {
    public boolean done;
    public boolean partial;
    public boolean isApproved;
}

/*
 * Reply to a password reset, holding an Error text and a message.
 */
package com.galsarix.payday.api.dto.passwordreset;

public class ResetPasswordResponse {
    public String Error;
    public String message;


}

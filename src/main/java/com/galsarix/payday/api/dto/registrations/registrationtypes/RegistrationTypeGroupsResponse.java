package com.galsarix.payday.api.dto.registrations.registrationtypes;

import com.google.gson.annotations.SerializedName;

/**
 * Flags for the groups a registration type belongs to; several may be true at once.
 */
public class RegistrationTypeGroupsResponse {

    /**
     * Prefixed with an underscore because break is a Java keyword; read from the "break" key.
     */
    @SerializedName("break")
    public boolean _break;
    public boolean absence;
    public boolean commision;
    public boolean time;
    public boolean timeWithBreak;
    public boolean workTimeAdjustment;
}

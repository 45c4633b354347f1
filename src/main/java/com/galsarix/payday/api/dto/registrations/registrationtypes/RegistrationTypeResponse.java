/*
 * Describes a registration type: its code, whether a comment or note is required, display texts, a
 * salary per unit kept as a string, and the group flags in typeGroup.
 */
package com.galsarix.payday.api.dto.registrations.registrationtypes;

import com.google.gson.annotations.JsonAdapter;
import com.galsarix.payday.api.dto.PayDayApiTime;

public class RegistrationTypeResponse {

    public long id;
    public String description;
    public boolean requireComment;
    public boolean requireNote;
    public String registrationTypeCode;
    public String salaryPerUnit;
    public RegistrationTypeGroupsResponse typeGroup;
    public String friendlyCommentText;
    public String friendlyNoteText;
    public String friendlyText;
    public String friendlyUnitText;
    public boolean showInQuickRegistration;

    /**
     * Unlike the time fields in RegistrationResponse, this field has no initial value, so it stays
     * null when the JSON omits it.
     */
    @JsonAdapter(PayDayApiTime.class)
    public PayDayApiTime defaultBreakTime;
}

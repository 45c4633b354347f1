/*
 * Holds shared keys and fixed values: preference file and entry names, Intent extra keys, the
 * logout broadcast action and a seconds-per-hour figure.
 */
package com.galsarix.payday.utils;

import java.math.BigDecimal;

public class Constants {

    public static final String PAYDAY_PREFERENCES = "paydayPreferences";
    public static final String LAST_USED_USERNAME = "lastUsedUsername";
    public static final String REMEMBER_USERNAME = "rememberUsernameFlag";
    public static final String LAST_USED_REG_NUMBER = "lastUsedRegNumber";

    public static final String EXTRA_REGISTRATION_OBJECT = "com.galsarix.payday.ui.registrations.registrationobject";
    public static final String EXTRA_PERSON = "person";
    public static final String EXTRA_PEOPLE = "people";

    /**
     * Key under which WorkScheduleEditActivity reads the WorkScheduleItem it edits from its
     * Intent.
     */
    public static final String EXTRA_SCHEDULE_OBJECT = "workplan";

    public static final String EXTRA_LOGOUT_MESSAGE = "logout_message";
    public static final String EXTRA_EMPLOYEE_OBJECT = "employee";

    /**
     * Kept as a BigDecimal for decimal arithmetic; for example, 5400 seconds divided by it gives
     * 1.5 hours.
     */
    public static final BigDecimal SECONDS_PER_HOUR = BigDecimal.valueOf(3600L);

    public static final String EXTRA_SEARCH_PERSON = "search_person";
    public static final String EXTRA_SEARCH_PEOPLE = "search_people";

    /**
     * Broadcast action used to log the user out
     */
    public static final String ACTION_LOGOUT = "com.galsarix.payday.ACTION_LOGOUT";

}

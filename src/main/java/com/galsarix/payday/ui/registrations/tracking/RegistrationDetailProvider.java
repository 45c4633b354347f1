/*
 * Supplies the tracking registration to fragments hosted by an activity.
 */
package com.galsarix.payday.ui.registrations.tracking;

import com.galsarix.payday.model.registrations.TrackRegistration;

public interface RegistrationDetailProvider {
    TrackRegistration getTrackingRegistration();
}

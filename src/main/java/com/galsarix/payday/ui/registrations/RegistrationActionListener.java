/*
 * Callback that a host implements to delete the given registration.
 */
package com.galsarix.payday.ui.registrations;

import com.galsarix.payday.model.registrations.Registration;

public interface RegistrationActionListener {
   void deleteRegistration(Registration registration);
}

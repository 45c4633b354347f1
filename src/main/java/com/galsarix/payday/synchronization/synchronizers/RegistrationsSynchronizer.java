/*
 * Refreshes registration types and then registrations in one synchronize call, with both steps
 * adding splits to the inherited timings logger. Each step downloads, passes its table to
 * deleteEntity, and then stores each response through the model's storeFromDto. Storage errors are
 * caught and logged inside the save methods, so synchronize declares only ConnectException and
 * UnauthorizedException. A storage failure therefore still lets synchronize return normally, and
 * the service reports success.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.api.dto.registrations.registrationtypes.RegistrationTypeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;
import java.util.List;

public class RegistrationsSynchronizer extends AbstractSynchronizer implements Synchronizer {

    protected String logTitle = "Registrations";

    public RegistrationsSynchronizer(DatabaseHelper dh) {
        super(dh);
    }

    @Override
    public void synchronize() throws ConnectException, UnauthorizedException {
        timings = new TimingLogger("PAYDAY", logTitle);

        // Types run first; if their download throws, the registrations are not touched.
        synchronizeRegistrationTypes();
        synchronizeRegistrations();

        timings.dumpToLog();
    }

    protected void synchronizeRegistrationTypes() throws ConnectException, UnauthorizedException {
        List<RegistrationTypeResponse> types = PaydayBlockingClient.getRegistrationTypes();
        timings.addSplit("Downloading registration types.");

        deleteEntity(getHelper().<RegistrationType, Long>getDaoWithRuntimeException(RegistrationType.class));
        timings.addSplit("deleting registration type records");

        saveTypesToDatabase(types);
        timings.addSplit("Saving registration types to database");
    }

    protected void saveTypesToDatabase(List<RegistrationTypeResponse> types) {
        // The try wraps the whole loop, so the first PayDayException ends it: later types are not
        // stored, and the error is only logged.
        try {
            for (RegistrationTypeResponse dto : types) {
                RegistrationType.storeFromDto(dto, getHelper());
            }
        } catch (PayDayException e) {
            Logger.error(e);
        }
    }

    protected void synchronizeRegistrations() throws ConnectException, UnauthorizedException {
        List<RegistrationResponse> registrations = PaydayBlockingClient.getRegistrations();
        timings.addSplit("Downloading registrations.");

        // Cleared only after the download returns, so a failed download keeps the previous
        // registrations.
        deleteEntity(getHelper().<Registration, Long>getDaoWithRuntimeException(Registration.class));
        timings.addSplit("deleting registration records");

        saveRegistrationsToDatabase(registrations);
        timings.addSplit("Saving registrations to database");
    }

    protected void saveRegistrationsToDatabase(List<RegistrationResponse> registrations) {
        // As with types, the first PayDayException ends the loop, later registrations are skipped,
        // and the error is only logged.
        try {
            for (RegistrationResponse dto : registrations) {
                Registration.storeFromDto(dto, getHelper());
            }
        } catch (PayDayException e) {
            Logger.error(e);
        }
    }
}

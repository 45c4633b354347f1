/*
 * Downloads the current user's profile and stores it through Profile.storeFromDto, adding timing
 * splits for the download and the save. Unlike the list synchronizers, it clears no table before
 * storing.
 */
package com.galsarix.payday.synchronization.synchronizers;

import android.util.TimingLogger;

import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.api.PaydayBlockingClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;

public class ProfileSynchronizer extends AbstractSynchronizer implements Synchronizer {

    final Dao<Profile, Long> profileDao;
    protected String logTitle = "Profile";

    public ProfileSynchronizer(DatabaseHelper dh) {
        super(dh);
        profileDao = getHelper().getDaoWithRuntimeException(Profile.class);
    }

    @Override
    public void synchronize() throws ConnectException, PayDayException, UnauthorizedException {
        timings = new TimingLogger("PAYDAY", logTitle);

        EmployeeResponse profile = PaydayBlockingClient.getProfile();
        timings.addSplit("Downloading profile");

        saveToDatabase(profile);
        timings.addSplit("Saving profile to database");

        timings.dumpToLog();
    }

    protected void saveToDatabase(EmployeeResponse dto) throws PayDayException {
        // The downloaded DTO's id is forced to 1 before storing, so whatever id the server sends,
        // storeFromDto always receives the profile with id 1.
        dto.id = 1L;
        Profile.storeFromDto(dto, getHelper());
    }
}

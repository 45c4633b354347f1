/*
 * Static database access for track registrations, where any count other than one is logged as an
 * error. It picks the registration to use, tells whether any exists, and wipes all registration,
 * track and point rows. Read errors are logged and turned into null or false, while delete errors
 * are rethrown as PayDayException.
 */
package com.galsarix.payday.logic.registration;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class TrackingRegistrationRepository {

    /**
     * No rows gives null, and a single row is returned even without tracks. With several rows,
     * those without tracks are dropped and the first remaining is returned, or null if none
     * remain. Example: three registrations with 0, 2 and 5 tracks leave two, an error is logged,
     * and the one with 2 tracks is returned.
     */
    public static TrackRegistration getTrackingRegistration(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Dao<TrackRegistration, Long> trackRegDao = databaseHelper.getDaoWithRuntimeException(TrackRegistration.class);

        List<TrackRegistration> trackRegistrationsList;
        try {
            trackRegistrationsList = trackRegDao.queryForAll();
            // There should be just one TrackRegistration; otherwise log an error and prefer one with tracks.
            if (trackRegistrationsList.size() != 1) {
                Logger.error("There must be just one TrackRegistration, but there are " + trackRegistrationsList.size());
                if (!trackRegistrationsList.isEmpty()) {
                    Iterator<TrackRegistration> iterator = trackRegistrationsList.iterator();
                    while (iterator.hasNext()) {
                        TrackRegistration next = iterator.next();
                        if (!next.getTracks().isEmpty()) {
                            continue;
                        }
                        // Removing through the iterator filters the list in place without a
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                    if (trackRegistrationsList.isEmpty()) {
                        Logger.error("There are more registrations, but anyone has tracks");
                        return null;
                    }
                    if (trackRegistrationsList.size() > 1) {
                        Logger.error("There are more registration with tracks " + trackRegistrationsList.size() + " the first one will be used.");
                    }
                } else {
                    return null;
                }
            }
        } catch (SQLException e) {
            Logger.error("Cannot load trackRegistration.", e);
            // To callers, a load failure looks the same as having no registration.
            return null;
        }

        return trackRegistrationsList.get(0);
    }

    public static boolean existTrackingRegistration(Context context) {
        try {
            // countOf counts every row, with or without tracks; an SQL error reads as none.
            return OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(TrackRegistration.class).countOf() > 0L;
        } catch (SQLException e) {
            Logger.error("Cannot get number of TrackRegistrations ", e);
            return false;
        }
    }

    public static void deleteTrackingRegistrationWithTracks(DatabaseHelper databaseHelper) throws PayDayException {
        try {
            // None of the delete builders has a where clause, so every row of each table goes.
            // Points are removed before tracks, and tracks before registrations, so children go
            // ahead of the rows they belong to.
            databaseHelper.getDao(TrackPoint.class).deleteBuilder().delete();
            databaseHelper.getDao(Track.class).deleteBuilder().delete();
            databaseHelper.getDao(TrackRegistration.class).deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.error("TrackingRegistration was not delete from db.", e);
            throw new PayDayException("TrackingRegistration was not delete from db.", R.string.error_sql, e);
        }
    }
}

package com.galsarix.payday.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.logic.registration.RegistrationBusinessLayer;
import com.galsarix.payday.logic.registration.TrackingRegistrationRepository;
import com.galsarix.payday.model.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the GPS tracking tests: no tracking data, simulated fixes, the service's notification. */
public final class TrackingSetup {
    private static long nanos;

    private TrackingSetup() {
    }

    /** Clears tracking data and broadcast receivers; fixes start again at the same time. */
    public static void clear() throws Exception {
        // receivers of earlier tests' screens stay in the app-wide instance otherwise
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // a new process: an earlier test's service is gone without its onDestroy
        ReflectionHelpers.setStaticField(GpsTrackService.class, "trackingStatus", null);
        TrackingRegistrationRepository.deleteTrackingRegistrationWithTracks(helper());
        nanos = 1_000_000_000_000L;
    }

    public static void stopService() {
        new RegistrationBusinessLayer(app()).stopGpsTrackingService();
        PaydayHost.settle(2);
    }

    /** A GPS fix at the latitude, 30 s after the one before. */
    public static void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(12.5);
        location.setTime(System.currentTimeMillis());
        nanos += 30_000_000_000L;
        location.setElapsedRealtimeNanos(nanos);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        PaydayHost.settle(2);
    }

    public static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    public static DatabaseHelper helper() {
        return OpenHelperManager.getHelper(app(), DatabaseHelper.class);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}

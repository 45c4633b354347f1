/*
 * Robolectric tests of the GPS tracking service, driven the way the app drives it. The service is
 * started by intent and receives pause and finish requests by local broadcast. Fixes are simulated
 * through TrackingSetup. Results are read back from the service's GPS_RESULT broadcasts, from the
 * database and from its notification. Each test starts from cleared tracking data, and the service
 * is stopped after each test.
 */
package com.galsarix.payday.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.service.GpsTrackService.GPS_REQUEST;
import com.galsarix.payday.service.GpsTrackService.GPS_RESULT;
import com.galsarix.payday.ui.registrations.tracking.FinishTrackingRegistrationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.galsarix.payday.service.TrackingSetup.app;
import static com.galsarix.payday.service.TrackingSetup.fix;
import static com.galsarix.payday.service.TrackingSetup.helper;
import static com.galsarix.payday.service.TrackingSetup.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackServiceTest {
    /**
     * Every result broadcast of the current test, in arrival order; the tests only check
     * membership.
     */
    private final List<GPS_RESULT> results = new ArrayList<>();

    @Before
    public void listen() throws Exception {
        TrackingSetup.clear();
        // Registered after clear, which resets the app-wide broadcast manager, so only this test's
        // receiver is collecting.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add((GPS_RESULT) intent.getSerializableExtra(GpsTrackService.EXTRA_GPS_RESULT));
            }
        }, new IntentFilter(GpsTrackService.ACTION_GPS_RESULT));
    }

    @After
    public void stopService() {
        TrackingSetup.stopService();
    }

    @Test
    public void signInWithTrackingRegistrationStartsServiceAgain() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Registrations");
        main.findViewById(R.id.fab).performClick();
        PaydayHost.awaitActivity(main).findViewById(R.id.gps_start).performClick();
        // Tracking began from the UI, which gave the registration its first track.
        assertTrue(PaydayHost.settle(GpsTrackService::isTracking));
        stopService(); // the app's process ends, its data stays
        assertNull(PaydayHost.runningService(GpsTrackService.class));

        // Signing in again finds the stored tracking registration and brings the service back. It
        // comes back waiting rather than tracking, with an unpause action in its notification.
        PaydayHost.signedIn("employee", "employee1");
        assertNotNull(PaydayHost.runningService(GpsTrackService.class));
        assertTrue(GpsTrackService.isWaiting());
        assertEquals(app().getString(R.string.gps_unpause), notification().actions[0].title.toString());
        // Firing the notification action resumes tracking and adds a second track; the single fix
        // afterwards is the only stored point.
        notification().actions[0].actionIntent.send();
        PaydayHost.settle(3);
        assertTrue(GpsTrackService.isTracking());
        fix(55.0);
        assertEquals(2, helper().getDao(TrackRegistration.class).queryForAll().get(0).getTracks().size());
        assertEquals(1, helper().getDao(TrackPoint.class).countOf());
    }

    @Test
    public void pauseWaitsForOneMoreFixAndFinishFromWaitingIsImmediate() throws Exception {
        start();
        fix(55.0);
        fix(55.01);
        // Pause does not answer at once: the service stops counting as tracking but keeps
        // listening for one more fix.
        request(GPS_REQUEST.PAUSE);
        assertFalse(results.contains(GPS_RESULT.PAUSED));
        assertFalse(GpsTrackService.isTracking());
        // That fix is stored as the third point, and only then is PAUSED sent and the service
        // waiting.
        fix(55.02);
        assertTrue(results.contains(GPS_RESULT.PAUSED));
        assertTrue(GpsTrackService.isWaiting());
        assertEquals(3, helper().getDao(TrackPoint.class).countOf());
        assertEquals(app().getString(R.string.gps_unpause), notification().actions[0].title.toString());
        fix(55.03); // no longer listening
        assertEquals(3, helper().getDao(TrackPoint.class).countOf());

        // Finishing from waiting needs no further fix: FINISHED arrives and the finish screen is
        // opened.
        request(GPS_REQUEST.FINISH);
        PaydayHost.settle(() -> results.contains(GPS_RESULT.FINISHED));
        assertTrue(results.contains(GPS_RESULT.FINISHED));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FinishTrackingRegistrationActivity.class.getName(), opened.getComponent().getClassName());
        // Expected distance for three fixes on one longitude. There are two steps of 0.01 degree
        // of latitude, each 6371 times pi/180 times 0.01, which is about 1.112, so about 2.224 in
        // all, with a tolerance of 0.001. The ignored 55.03 fix would have added a third step.
        assertEquals(2 * 6371 * Math.PI / 180 * 0.01, helper().getDao(TrackRegistration.class).queryForAll().get(0).getUnit(), 0.001);
    }

    @Test
    public void startWhileTrackingAnswersAlreadyTrackingAndKillEndsService() throws Exception {
        start();
        // A second start while tracking is answered with ALREADY_TRACKING and creates no second
        // Track.
        request(GPS_REQUEST.START);
        assertTrue(results.contains(GPS_RESULT.ALREADY_TRACKING));
        assertEquals(1, helper().getDao(Track.class).countOf());
        stopService();
        // Stopping sends DESTROYED, ends the service and removes its notification.
        assertTrue(results.contains(GPS_RESULT.DESTROYED));
        assertNull(PaydayHost.runningService(GpsTrackService.class));
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    private void start() throws Exception {
        // The registration row that the service's tracks and computed unit end up on, as the
        // finish test reads back.
        helper().getDao(TrackRegistration.class).create(new TrackRegistration());
        app().startService(new Intent(app(), GpsTrackService.class).putExtra(GpsTrackService.EXTRA_GPS_REQUEST, GPS_REQUEST.START));
        assertTrue(PaydayHost.settle(() -> results.contains(GPS_RESULT.STARTED)));
        assertTrue(GpsTrackService.isTracking());
    }

    private void request(GPS_REQUEST request) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent(GpsTrackService.ACTION_GPS_REQUEST).putExtra(GpsTrackService.EXTRA_GPS_REQUEST, request));
        // settle(2) lets the service react before the caller asserts.
        PaydayHost.settle(2);
    }
}

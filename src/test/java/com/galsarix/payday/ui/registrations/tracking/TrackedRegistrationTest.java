/*
 * Tests the GPS mileage flow from start to saved registration, including service status broadcasts
 * and the address lookup. Geocoder is shadowed for the whole class, so each place name comes from
 * latitude alone. Before each test TrackingSetup clears stored tracking data, and after it the
 * service is stopped. Fixes are fed through TrackingSetup.fix and notification actions are fired
 * directly. The test then reads the local database through helper() and the backend through
 * StubCalls.
 */
package com.galsarix.payday.ui.registrations.tracking;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.service.GpsTrackService;
import com.galsarix.payday.service.TrackingSetup;
import com.galsarix.payday.utils.GetAddressTask;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
@Config(shadows = TrackedRegistrationTest.PlaceGeocoder.class)
public class TrackedRegistrationTest {
    /**
     * Kilometres in a hundredth of a degree along a 6371 km sphere, 6371 × π / 180 × 0.01 ≈ 1.112
     * km, which is the step between successive test fixes.
     */
    private static final double KM_PER_HUNDREDTH = 6371 * Math.PI / 180 * 0.01;
    /**
     * PlaceGeocoder returns Copenhagen, DK below latitude 55.25 and Malmo, SE above it, so a track
     * from 55.00 to 55.5x produces this note.
     */
    private static final String NOTE = "From: Copenhagen, DK - To: Malmo, SE";

    @Before
    public void noTrackingData() throws Exception {
        // Runs before each test so that track rows and points left by an earlier test cannot
        // change the counts asserted below.
        TrackingSetup.clear();
    }

    @After
    public void stopService() {
        // Runs after each test, so a test that fails while tracking still leaves no service
        // running for the next one.
        TrackingSetup.stopService();
    }

    @Test
    public void trackedRegistrationFromStartToServer() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        Activity add = addMileage(main);
        add.findViewById(R.id.gps_start).performClick();
        assertTrue(PaydayHost.settle(add::isFinishing));
        // Passes the add screen's result back to main, and only then does tracking start and one
        // TrackRegistration row exist.
        shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(GpsTrackService.isTracking());
        assertEquals(1, helper().getDao(TrackRegistration.class).countOf());

        fix(55.00);
        fix(55.01);
        fix(55.02);
        // Each fix taken while tracking is stored, so the three fixes give three points.
        assertEquals(3, points().size());
        tapNotification(0); // pause
        // Although tracking is paused, this fix is still stored: the later checks count seven
        // points and markers.
        fix(55.03);
        assertTrue(GpsTrackService.isWaiting());
        tapNotification(0); // unpause: a second track
        PaydayHost.settle(3);
        fix(55.50);
        fix(55.51);
        tapNotification(1); // finish
        // This fix arrives after finish, yet the marker count shows it is kept as the seventh
        // point.
        fix(55.52);
        FinishTrackingRegistrationActivity finish = (FinishTrackingRegistrationActivity) PaydayHost.awaitActivity(main);
        PaydayHost.settle(5);
        // Expected 5 hundredths is 55.00 to 55.03 on the first track plus 55.50 to 55.52 on the
        // second; the jump between the two tracks is not counted.
        assertEquals(5 * KM_PER_HUNDREDTH, unit(finish), 0.001);
        assertEquals(NOTE, ((EditText) finish.findViewById(R.id.note)).getText().toString());

        shadowOf(finish).clickMenuItem(R.id.map);
        PaydayHost.settle(3);
        GoogleMap map = map(finish);
        // Seven points give seven markers, and each of the two tracks gives one polyline.
        assertEquals(7, map.getMarkers().size());
        assertEquals(2, map.getPolylines().size());
        // Markers come in point order, so index 6 is the fix at 55.52; dragging it to 55.53 makes
        // the second track 3 hundredths long.
        Marker last = map.getMarkers().get(6);
        last.setPosition(new LatLng(55.53, 12.5));
        map.getOnMarkerDragListener().onMarkerDragEnd(last);
        // The drag-end listener writes the new position back into the stored point.
        assertEquals(55.53, points().get(6).getLatitude(), 1e-9);
        shadowOf(finish).clickMenuItem(R.id.detail);
        PaydayHost.settle(5);
        // Going back to the detail view recomputes the distance: 3 + 3 = 6 hundredths, about 6.67
        // km.
        assertEquals(6 * KM_PER_HUNDREDTH, unit(finish), 0.001);

        ((EditText) finish.findViewById(R.id.unit)).setText("");
        // With the unit empty, done must keep the screen open and store nothing, and the field is
        // refilled with the tracked distance.
        shadowOf(finish).clickMenuItem(R.id.done); // a mileage needs a positive unit
        PaydayHost.settle(3);
        assertFalse(finish.isFinishing());
        assertNull(storedWithNote(NOTE));
        assertEquals(6 * KM_PER_HUNDREDTH, unit(finish), 0.001);
        ((EditText) finish.findViewById(R.id.unit)).setText(String.format(Locale.GERMANY, "%.4f", 6 * KM_PER_HUNDREDTH));
        // The German format writes a decimal comma, as in 6,6717, and the test expects done to
        // accept that form.
        shadowOf(finish).clickMenuItem(R.id.done);
        assertTrue(PaydayHost.settle(finish::isFinishing));
        PaydayHost.settle(3);
        // Once saved, the service must have stopped and the local track registration must be
        // removed.
        assertNull(PaydayHost.runningService(GpsTrackService.class));
        assertEquals(0, helper().getDao(TrackRegistration.class).countOf());
        JsonObject stored = storedWithNote(NOTE);
        assertEquals(6 * KM_PER_HUNDREDTH, stored.get("units").getAsDouble(), 0.001);
        ListAdapter rows = ((StickyListHeadersListView) main.findViewById(R.id.registrationsList)).getAdapter();
        boolean shown = false;
        // Scans every row of the registrations list in main, because the saved row's position is
        // not known.
        for (int i = 0; i < rows.getCount(); i++) {
            shown |= NOTE.equals(((Registration) rows.getItem(i)).getNote());
        }
        assertTrue(shown);
    }

    @Test
    public void startAgainAfterATrackingErrorTakesEachStatusOnce() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        Activity add = addMileage(main);
        add.findViewById(R.id.gps_start).performClick();
        // Stands in for the service's reply with an ERROR status, then starts again on the same
        // screen.
        status(add, GpsTrackService.GPS_RESULT.ERROR);
        add.findViewById(R.id.gps_start).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        status(add, GpsTrackService.GPS_RESULT.ALREADY_TRACKING);
        // The second status must add exactly one dialog, so starting again must not make a status
        // be handled twice.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** The service's status broadcast, in place of the service's own answer to the start. */
    private static void status(Activity to, GpsTrackService.GPS_RESULT result) {
        // Clears the record of services the app has started before sending the broadcast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearStartedServices();
        LocalBroadcastManager.getInstance(to).sendBroadcast(new Intent("com.galsarix.payday.GPS_result").putExtra("gps_status", result));
        // Idling the main looper delivers the broadcast to its receivers before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapNotification(int action) throws Exception {
        // Fires the PendingIntent of the notification action at that index; in the tests 0 toggles
        // pause and 1 finishes.
        notification().actions[action].actionIntent.send();
        PaydayHost.settle(2);
    }

    /** The employee's registration with the note, as the stand-in answers it. */
    private static JsonObject storedWithNote(String note) throws Exception {
        for (JsonElement e : StubCalls.call("employee", "GET", "/registration/employee", null).getAsJsonArray()) {
            // Checks has first, because get returns null for a missing key and calling getAsString
            // on null would throw.
            if (e.getAsJsonObject().has("note") && note.equals(e.getAsJsonObject().get("note").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static float unit(Activity finish) {
        // Float.parseFloat reads only a dot decimal and throws on empty text, so each call also
        // requires the screen to show the unit in that form.
        return Float.parseFloat(((EditText) finish.findViewById(R.id.unit)).getText().toString());
    }

    private static GoogleMap map(FinishTrackingRegistrationActivity finish) {
        // A one-element array lets the callback lambda hand the map out, since a lambda cannot
        // assign a local variable.
        final GoogleMap[] map = new GoogleMap[1];
        finish.mapFragment.getMapAsync(m -> map[0] = m);
        // The callback fires during the settle, and the assertion fails the test if no map
        // arrived.
        PaydayHost.settle(1);
        assertNotNull(map[0]);
        return map[0];
    }

    /** Geocoder answers by latitude, as a place lookup would; with a street set, as one address line. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so it is shared by every Geocoder in the class; a test that sets it must reset
         * it.
         */
        static String street;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The address takes the default locale, and its address line is filled only when
            // street is set.
            Address address = new Address(Locale.getDefault());
            if (street != null) {
                address.setAddressLine(0, street);
            }
            // The split at 55.25 lies between the first track (55.00 to 55.03) and the second
            // (55.50 and above).
            address.setLocality(latitude < 55.25 ? "Copenhagen" : "Malmo");
            address.setCountryCode(latitude < 55.25 ? "DK" : "SE");
            return Collections.singletonList(address);
        }
    }

    private static List<TrackPoint> points() throws Exception {
        // Ordered by ascending id, so list index matches the order the fixes arrived in.
        return helper().getDao(TrackPoint.class).queryBuilder().orderBy("id", true).query();
    }

    @Test
    public void singleAddressLineIsShown() throws Exception {
        // The finally below sets street back to null so the other tests see addresses without a
        // street line.
        PlaceGeocoder.street = "Vesterbrogade 1";
        try {
            TrackPoint point = new TrackPoint(null, 55.0, 12.5, new Date());
            // At latitude 55.0 the shadow returns the street with Copenhagen and DK, and the task
            // joins the three parts with commas into one string.
            assertEquals(Collections.singletonList("Vesterbrogade 1, Copenhagen, DK"),
                    new GetAddressTask(TrackingSetup.app()).execute(point).get());
        } finally {
            PlaceGeocoder.street = null;
        }
    }

    /** Opens a new registration from the list and chooses the mileage type, which is tracked. */
    private static Activity addMileage(Activity main) {
        PaydayHost.openDrawerEntry(main, "Registrations");
        main.findViewById(R.id.fab).performClick();
        Activity add = PaydayHost.awaitActivity(main);
        Spinner types = add.findViewById(R.id.registrationTypeSpinner);
        // The loop does not break, so if several entries have the code KM10 the last one is
        // selected; if none has it, the selection is left unchanged.
        for (int i = 0; i < types.getCount(); i++) {
            if ("KM10".equals(((RegistrationType) types.getItemAtPosition(i)).getRegistrationTypeCode())) {
                types.setSelection(i);
            }
        }
        return add;
    }
}

/*
 * Exercises the registrations feature under Robolectric: the list and its date window, the detail
 * pane, adding with extra ticked days, editing, deleting, quick registration, tracking rows and a
 * status broadcast. Set-up and checks go to the server through StubCalls.call as the employee
 * user, while the screens run signed in through PaydayHost; the static helpers here are also
 * imported by RegistrationRulesTest. Helpers that open dialogs or screens wait with
 * PaydayHost.settle around each action, and results from closed screens are handed back with
 * returnTo because they are not delivered on their own.
 */
package com.galsarix.payday.ui.registrations;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.service.GpsTrackService;
import com.galsarix.payday.utils.DateToStringFormater;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationsTest {

    /**
     * Fetches the employee's registrations afresh on every call, so callers see the state after
     * the app's requests.
     */
    static JsonArray stored() {
        return StubCalls.call("employee", "GET", "/registration/employee", null).getAsJsonArray();
    }

    /**
     * Returns the first stored registration whose field, read as a string, equals value; absent or
     * JSON-null fields are skipped, and null means no match, which the delete test relies on.
     */
    static JsonObject storedWith(String field, String value) {
        for (JsonElement e : stored()) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Picks the registration with the largest id, taken as the most recently added; an empty list
     * gives null.
     */
    static JsonObject newest() {
        JsonObject newest = null;
        for (JsonElement e : stored()) {
            if (newest == null || e.getAsJsonObject().get("id").getAsLong() > newest.get("id").getAsLong()) {
                newest = e.getAsJsonObject();
            }
        }
        return newest;
    }

    /**
     * Posts one registration for a single day from 08:00 to 12:00 with a 00:45 break and returns
     * the id of the first entry in the array the server answers with.
     */
    static long create(String typeId, String day, String comment) {
        String json = "{\"registrationTypeId\":" + typeId + ",\"departmentId\":10,\"comment\":\"" + comment + "\",\"dates\":[\"" + day + "T00:00:00\"],\"startTime\":\"08:00\",\"endTime\":\"12:00\",\"breakTime\":\"00:45\"}";
        return StubCalls.call("employee", "POST", "/registration/employee", json).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
    }

    static Activity registrations() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Registrations");
        return main;
    }

    static StickyListHeadersListView list(Activity main) {
        return main.findViewById(R.id.registrationsList);
    }

    /**
     * Copies the adapter's items in order; indexes here exclude list header views.
     */
    static List<Registration> rows(Activity main) {
        List<Registration> rows = new ArrayList<>();
        ListAdapter adapter = list(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((Registration) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Returns the row index of the registration with this id, or -1 when it is not in the list.
     */
    static int rowOf(Activity main, long id) {
        List<Registration> rows = rows(main);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    static void tapRow(Activity main, long id) {
        ListView inner = list(main).getWrappedList();
        // performItemClick on the wrapped ListView counts header views, so they are added to the
        // adapter index.
        int position = rowOf(main, id) + inner.getHeaderViewsCount();
        inner.performItemClick(null, position, id);
        PaydayHost.settle(5);
    }

    /**
     * The detail or list fragment sits in the child fragment manager of the first top-level
     * fragment, under the R.id.left container.
     */
    static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.left);
    }

    /** Sets one column of the locally stored registration, as an older or partial copy may hold it. */
    static void setLocal(Activity main, long id, String column, Object value) throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        Dao<Registration, Long> registrations = db.getDao(Registration.class);
        UpdateBuilder<Registration, Long> update = registrations.updateBuilder();
        // Updates only the row with this id; value may be null to clear the column.
        update.updateColumnValue(column, value).where().idEq(id);
        update.update();
        OpenHelperManager.releaseHelper();
    }

    static void pickDate(FragmentActivity activity, android.support.v4.app.FragmentManager fm, LocalDate day) {
        PaydayHost.settle(2);
        DatePickerDialog picker = (DatePickerDialog) fm.findFragmentByTag("datepicker");
        // Joda months run 1 to 12 while the picker takes a zero-based month, so January is passed
        // as 0.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        // The date only takes effect when done is pressed, after which settle lets the screen
        // react.
        picker.getView().findViewById(R.id.done).performClick();
        PaydayHost.settle(5);
    }

    static void tick(CaldroidFragment caldroid, LocalDate day) {
        // Converts to Caldroid's date type so it can be found in each page's list of grid cells.
        hirondelle.date4j.DateTime wanted = CalendarHelper.convertDateToDateTime(day.toDate());
        for (CaldroidGridAdapter page : caldroid.getDatePagerAdapters()) {
            int at = page.getDatetimeList().indexOf(wanted);
            // A date may also appear on a neighbouring month's page as a spill-over cell; cell 15
            // lies in a grid's third week, which always falls in the page's own month, so only the
            // page for the current month is accepted.
            if (at >= 0 && page.getDatetimeList().get(15).getMonth() == new LocalDate().getMonthOfYear()) {
                // Clicks through Caldroid's own listener with the cell index, which toggles the
                // day.
                caldroid.getDateItemClickListener().onItemClick(null, null, at, at);
                return;
            }
        }
        throw new AssertionError("day not shown " + day);
    }

    static void select(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches by registration type code, not by displayed text; an unknown code fails the
            // test naming it.
            if (code.equals(((RegistrationType) spinner.getItemAtPosition(i)).getRegistrationTypeCode())) {
                spinner.setSelection(i);
                PaydayHost.settle(2);
                return;
            }
        }
        throw new AssertionError(code);
    }

    static Activity addScreen(Activity main) {
        main.findViewById(R.id.fab).performClick();
        return PaydayHost.awaitActivity(main);
    }

    static void done(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        // Waits until the screen is finishing; after a failed validation the screen stays open, as
        // the add test checks.
        PaydayHost.settle(() -> screen.isFinishing());
    }

    /** Hands the closed screen's result back to main, as the system does. */
    static void returnTo(Activity main, Activity screen) {
        // Must follow done, since the result code and intent are read from the finished screen.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        PaydayHost.settle(5);
    }

    @Test
    public void listShowsOwnRegistrationsAndAnotherMonth() {
        Activity main = registrations();
        PaydayHost.settle(() -> list(main).getAdapter().getCount() > 0);
        // Before any date change the list holds every stored registration and the to date is
        // today.
        assertEquals(stored().size(), rows(main).size());
        assertEquals(new LocalDate().toString("MMMM dd, yyyy"), ((TextView) main.findViewById(R.id.registrationTo)).getText().toString());

        LocalDate to = new LocalDate().minusDays(35);
        main.findViewById(R.id.registrationToRow).performClick();
        Fragment listFragment = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.left);
        // Moving the to date 35 days back makes the from date one month before it, and only the
        // registration commented Old flu is expected inside that window.
        pickDate((FragmentActivity) main, listFragment.getChildFragmentManager(), to);
        PaydayHost.settle(() -> rows(main).size() != stored().size());
        assertEquals(to.minusMonths(1).toString("MMMM dd, yyyy"), ((TextView) main.findViewById(R.id.registrationFrom)).getText().toString());
        assertEquals(1, rows(main).size());
        assertEquals("Old flu", rows(main).get(0).getComment());
    }

    @Test
    public void detailShowsTheRowsOfItsType() {
        Activity main = registrations();
        tapRow(main, 202);
        // Opening registration 202 must show its type name, the break row and its note while
        // hiding the comment and unit rows.
        assertEquals("Hours worked", ((TextView) main.findViewById(R.id.type)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pause_row).getVisibility());
        assertEquals("Delivery came late", ((TextView) main.findViewById(R.id.note)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.comment_row).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.unit_row).getVisibility());
    }

    @Test
    public void addForTheDateAndTickedDays() {
        Activity main = registrations();
        Activity add = addScreen(main);
        select(add.findViewById(R.id.registrationTypeSpinner), "OVERTIME");
        // A first save without a note must be refused with Required on the note field and leave
        // the screen open.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        PaydayHost.settle(5);
        assertFalse(add.isFinishing());
        assertEquals("Required", ((TextView) add.findViewById(R.id.note)).getError().toString());

        ((TextView) add.findViewById(R.id.note)).setText("Stock count");
        add.findViewById(R.id.starttime_row).performClick();
        PaydayHost.settle(2);
        // Finds the time picker by its tag, sets 09:15 on its radial layout directly and confirms
        // with its done button.
        DialogFragment time = (DialogFragment) ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("timepicker");
        ((RadialPickerLayout) time.getView().findViewById(R.id.time_picker)).setTime(9, 15);
        time.getView().findViewById(R.id.done_button).performClick();
        add.findViewById(R.id.register_for_other_dates_row).performClick();
        PaydayHost.settle(3);
        CaldroidFragment caldroid = (CaldroidFragment) ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("otherdayspicker");
        LocalDate today = new LocalDate();
        tick(caldroid, today.plusDays(1));
        tick(caldroid, today.plusDays(2));
        assertEquals("2", ((TextView) add.findViewById(R.id.registerForOtherDates)).getText().toString());
        done(add);

        List<String> days = new ArrayList<>();
        for (JsonElement e : stored()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("note") && "Stock count".equals(o.get("note").getAsString())) {
                assertEquals("SHOP", o.get("department").getAsJsonObject().get("departmentCode").getAsString());
                // In an ISO startTime of the form yyyy-MM-ddTHH:mm:ss, characters 11 to 15 are the
                // HH:mm part and 0 to 9 the date.
                assertEquals("09:15", o.get("startTime").getAsString().substring(11, 16));
                days.add(o.get("startTime").getAsString().substring(0, 10));
            }
        }
        // Three registrations: today's chosen date plus the two ticked days today+1 and today+2.
        assertEquals(3, days.size());
        assertTrue(days.contains(today.toString()) && days.contains(today.plusDays(2).toString()));
        // Hands the add screen's result back before counting the list's rows with this note.
        returnTo(main, add);
        int shown = 0;
        for (Registration r : rows(main)) {
            shown += "Stock count".equals(r.getNote()) ? 1 : 0;
        }
        assertEquals(3, shown);
    }

    @Test
    public void editChangesAndDeleteRemoves() {
        long id = create("102", new LocalDate().minusDays(4).toString(), "Cold");
        Activity main = registrations();
        tapRow(main, id);
        Fragment detail = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.left);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Activity edit = PaydayHost.awaitActivity(main);
        ((TextView) edit.findViewById(R.id.comment)).setText("Fever");
        done(edit);
        assertEquals(id, storedWith("comment", "Fever").get("id").getAsLong());
        // The edit must keep the registration's date, four days back.
        assertTrue(storedWith("comment", "Fever").get("startTime").getAsString().startsWith(new LocalDate().minusDays(4).toString()));
        returnTo(main, edit);
        assertEquals("Fever", ((TextView) main.findViewById(R.id.comment)).getText().toString());

        main.onBackPressed();
        PaydayHost.settle(5);
        int position = rowOf(main, id);
        // Builds the row view straight from the adapter to reach its delete button, then confirms
        // the alert's positive button.
        View row = list(main).getAdapter().getView(position, null, list(main).getWrappedList());
        row.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server no longer has the registration, then checks the list dropped it
        // as well.
        PaydayHost.settle(() -> storedWith("comment", "Fever") == null);
        assertNull(storedWith("comment", "Fever"));
        assertEquals(-1, rowOf(main, id));
    }

    @Test
    public void quickRegistrationRegistersTheMarkedType() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        int before = stored().size();
        PaydayHost.openDrawerEntry(main, "Quick registration");
        Fragment quick = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is switched only around the save and restored in finally, so later
        // tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        try {
            quick.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        } finally {
            TimeZone.setDefault(zone);
        }
        PaydayHost.settle(() -> stored().size() > before);
        JsonObject added = newest();
        // 30 minutes is 1,800,000 ms; the quick entry is expected to be a partial WORK
        // registration with this break.
        assertEquals(30 * 60000L, added.get("breakTime").getAsJsonObject().get("value").getAsJsonObject().get("totalMilliseconds").getAsLong());
        assertEquals("WORK", added.get("type").getAsJsonObject().get("registrationTypeCode").getAsString());
        assertTrue(added.get("isPartial").getAsBoolean());
        PaydayHost.openDrawerEntry(main, "Registrations");
        assertTrue(rowOf(main, added.get("id").getAsLong()) >= 0);
    }

    @Test
    public void detailShowsRowsAnEditFilledAndACommissionWithoutUnit() throws Exception {
        // Created with an empty comment, so the detail must hide the comment row until the edit
        // fills it.
        long id = create("100", new LocalDate().minusDays(7).toString(), "");
        Activity main = registrations();
        tapRow(main, id);
        assertEquals(View.GONE, main.findViewById(R.id.comment_row).getVisibility());
        shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Activity edit = PaydayHost.awaitActivity(main);
        ((TextView) edit.findViewById(R.id.comment)).setText("Late bus");
        ((TextView) edit.findViewById(R.id.note)).setText("Gate 4");
        ((TextView) edit.findViewById(R.id.caseNumber)).setText("C-17");
        done(edit);
        returnTo(main, edit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.comment_row).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.note_row).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.casenumber_row).getVisibility());
        assertEquals("C-17", ((TextView) main.findViewById(R.id.case_number)).getText().toString());

        main.onBackPressed();
        PaydayHost.settle(5);
        // Clears the unit of registration 210 locally, and its detail must then hide the unit row
        // instead of showing an empty value.
        setLocal(main, 210, "unit", null);
        tapRow(main, 210);
        assertEquals("Sales of the day", ((TextView) main.findViewById(R.id.type)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.unit_row).getVisibility());
    }

    @Test
    public void recycledTrackRowShowsTimesAgain() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        Dao<TrackRegistration, Long> tracks = db.getDao(TrackRegistration.class);
        TrackRegistration track = new TrackRegistration();
        // A partial track registration of type KM10 for the first department is stored locally and
        // removed in finally.
        track.setRegistrationType(db.getDao(RegistrationType.class).queryForEq("registrationTypeCode", "KM10").get(0));
        track.setDepartment(db.getDao(Department.class).queryForAll().get(0));
        track.setStartTime(new Date());
        track.setPartial(true);
        tracks.create(track);
        try {
            PaydayHost.openDrawerEntry(main, "Registrations");
            // The test expects the new track at row 0, where the times and status area is hidden.
            View row = list(main).getAdapter().getView(0, null, list(main).getWrappedList());
            assertEquals(View.GONE, row.findViewById(R.id.times_and_status).getVisibility());
            // Passes the track row's view back as convertView for registration 202, so the adapter
            // must make the hidden area visible again on a reused view.
            row = list(main).getAdapter().getView(rowOf(main, 202), row, list(main).getWrappedList());
            assertEquals(View.VISIBLE, row.findViewById(R.id.times_and_status).getVisibility());
        } finally {
            tracks.delete(track);
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void listTakesATrackingStatusOnceAfterShowingADetail() {
        // receivers of earlier tests' screens stay in the app-wide instance otherwise
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Activity main = registrations();
        tapRow(main, 202);
        main.onBackPressed();
        PaydayHost.settle(5);
        // Counts dialogs shown so far so exactly one more can be expected after the
        // ALREADY_TRACKING broadcast reaches the list.
        int dialogs = ShadowDialog.getShownDialogs().size();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.galsarix.payday.GPS_result")
                .putExtra("gps_status", GpsTrackService.GPS_RESULT.ALREADY_TRACKING));
        PaydayHost.settle(2);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void quickRegistrationWithoutDepartmentsSendsNothing() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Quick registration");
        DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        // Deletes every department locally, then leaves and reopens quick registration so the
        // screen reloads with none.
        db.getDao(Department.class).deleteBuilder().delete();
        OpenHelperManager.releaseHelper();
        int before = stored().size();
        PaydayHost.openDrawerEntry(main, "Registrations");
        PaydayHost.openDrawerEntry(main, "Quick registration");
        assertEquals(0, ((Spinner) main.findViewById(R.id.departmentSpinner)).getCount());
        Fragment quick = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        quick.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        PaydayHost.settle(3);
        // With no department nothing is sent, and the list's first item is disabled.
        assertEquals(before, stored().size());
        assertFalse(((ListView) main.findViewById(R.id.quickregistration_list)).getAdapter().isEnabled(0));
    }

    @Test
    public void breakIsShownAsADurationOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        try {
            // Formatting a duration as a clock time in a zone ahead of UTC would shift it by the
            // zone's offset; 30 × 60000 ms must read 00:30 in Copenhagen as well.
            assertEquals("00:30", DateToStringFormater.formatTimeDuration(30 * 60000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

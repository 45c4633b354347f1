/*
 * Checks the rules of the registration add, edit and list screens: which fields each registration
 * type shows, how unit input is validated and parsed, how the from date sets the list window,
 * which dates an add sends, what an edit keeps, state across recreation, and when the drawer
 * offers quick registration. It reuses the static helpers of RegistrationsTest to sign in, open
 * screens, pick dates, tick calendar days and read stored registrations back from the server. Some
 * tests change the local ORMLite database directly to set up a case before reopening a screen.
 */
package com.galsarix.payday.ui.registrations;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.ui.MainActivity;
import com.galsarix.payday.ui.dialogs.CustomTimePickerDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.roomorama.caldroid.CaldroidFragment;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.galsarix.payday.ui.registrations.RegistrationsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    @Test
    public void typeDecidesFieldsAndUnitsAreChecked() {
        // Counts server registrations first so the rejected saves below can be shown to store
        // nothing.
        Activity add = addScreen(registrations());
        int before = stored().size();
        select(add.findViewById(R.id.registrationTypeSpinner), "SICK");
        assertEquals(View.GONE, add.findViewById(R.id.times_layout).getVisibility());
        select(add.findViewById(R.id.registrationTypeSpinner), "KM10");
        assertEquals(View.VISIBLE, add.findViewById(R.id.gps_start).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.register_for_other_dates_row).getVisibility());
        select(add.findViewById(R.id.registrationTypeSpinner), "SALE");
        assertEquals(View.VISIBLE, add.findViewById(R.id.unit_row).getVisibility());
        assertEquals("Sales amount", ((TextView) add.findViewById(R.id.unit_label)).getText().toString());
        TextView unit = add.findViewById(R.id.unit);
        // A non-numeric value and then a negative one must each set an error on the field and keep
        // anything from being stored.
        unit.setText("12a");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Must be a number", unit.getError().toString());
        unit.setText("-3");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Must be positive", unit.getError().toString());
        PaydayHost.settle(5);
        assertEquals(before, stored().size());
        // A space as thousands separator and a comma as decimal mark must both be accepted: "1
        // 234,5" is stored as 1234.5 units.
        unit.setText("1 234,5");
        done(add);
        assertEquals(1234.5, newest().get("units").getAsDouble(), 0.001);
    }

    @Test
    public void fromDateGivesAOneMonthWindow() {
        Activity main = registrations();
        main.findViewById(R.id.registrationFromRow).performClick();
        Fragment listFragment = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.left);
        // The date picker lives in the child fragment manager of the list fragment, so that
        // manager is searched for it. Picking January 31 as the from date must move the to date
        // one month on; February has no 31st, so it lands on February 28.
        pickDate((FragmentActivity) main, listFragment.getChildFragmentManager(), new LocalDate(2025, 1, 31));
        assertEquals("February 28, 2025", ((TextView) main.findViewById(R.id.registrationTo)).getText().toString());
        // No registrations are expected in that window, so the list is awaited until empty.
        PaydayHost.settle(() -> rows(main).isEmpty());
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void datesSentAreTheChosenDateAndTheTickedDays() {
        Activity add = addScreen(registrations());
        select(add.findViewById(R.id.registrationTypeSpinner), "SICK");
        ((TextView) add.findViewById(R.id.comment)).setText("Dates rule");
        LocalDate today = new LocalDate();
        add.findViewById(R.id.registrationDateRow).performClick();
        pickDate((FragmentActivity) add, ((FragmentActivity) add).getSupportFragmentManager(), today.plusDays(3));
        add.findViewById(R.id.register_for_other_dates_row).performClick();
        PaydayHost.settle(3);
        CaldroidFragment caldroid = (CaldroidFragment) ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("otherdayspicker");
        // Ticking the same day again untoggles it: today+1, today+2, today+1 leaves only today+2,
        // so the count reads 1.
        tick(caldroid, today.plusDays(1));
        tick(caldroid, today.plusDays(2));
        tick(caldroid, today.plusDays(1));
        assertEquals("1", ((TextView) add.findViewById(R.id.registerForOtherDates)).getText().toString());
        done(add);
        // Collects the yyyy-MM-dd part of each saved startTime with this comment; the expected
        // result is the chosen date today+3 plus the one ticked day today+2, sorted so the order
        // of saving does not matter.
        List<String> days = new ArrayList<>();
        for (JsonElement e : stored()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("comment") && "Dates rule".equals(o.get("comment").getAsString())) {
                days.add(o.get("startTime").getAsString().substring(0, 10));
            }
        }
        days.sort(null);
        assertEquals(List.of(today.plusDays(2).toString(), today.plusDays(3).toString()), days);
    }

    @Test
    public void editKeepsDateAndBreakAndHidesBreakForAbsence() {
        String day = new LocalDate().minusDays(6).toString();
        // create stores 08:00 to 12:00 with a 00:45 break, which the edit below must keep
        // unchanged.
        long id = create("100", day, "Shift kept");
        Activity main = registrations();
        tapRow(main, id);
        Fragment detail = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.left);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Activity edit = PaydayHost.awaitActivity(main);
        ((TextView) edit.findViewById(R.id.note)).setText("Edited");
        done(edit);
        JsonObject saved = storedWith("note", "Edited");
        assertEquals(id, saved.get("id").getAsLong());
        assertTrue(saved.get("startTime").getAsString().startsWith(day + "T08:00"));
        // 45 minutes is 45 × 60000 = 2,700,000 ms, the break sent by create.
        assertEquals(45 * 60000L, saved.get("breakTime").getAsJsonObject().get("value").getAsJsonObject().get("totalMilliseconds").getAsLong());

        main.onBackPressed();
        PaydayHost.settle(5);
        // Registration 203 is opened only to check that its edit screen hides the break row.
        tapRow(main, 203);
        detail = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.left);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        edit = PaydayHost.awaitActivity(main);
        assertEquals(View.GONE, edit.findViewById(R.id.breaktime_row).getVisibility());
    }

    @Test
    public void editOfARegistrationWithoutBreakOpensTheBreakPicker() throws Exception {
        long id = create("100", new LocalDate().minusDays(8).toString(), "No break");
        Activity main = registrations();
        // Clears breakTime in the local database only, so the edit screen opens a registration
        // that has no break value.
        setLocal(main, id, "breakTime", null);
        tapRow(main, id);
        shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Activity edit = PaydayHost.awaitActivity(main);
        edit.findViewById(R.id.breaktime_row).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomTimePickerDialog);
    }

    @Test
    public void chosenDateOutlastsARotation() {
        registrations();
        ActivityController<RegistrationAddActivity> add = Robolectric.buildActivity(RegistrationAddActivity.class).setup();
        LocalDate day = new LocalDate().plusDays(3);
        add.get().findViewById(R.id.registrationDateRow).performClick();
        pickDate(add.get(), add.get().getSupportFragmentManager(), day);
        // recreate destroys and rebuilds the activity as a rotation does, so the chosen date must
        // come back from saved state; the other-dates count stays 0 because none were ticked.
        add.recreate();
        assertEquals(day.toString("MMMM dd, yyyy"), ((TextView) add.get().findViewById(R.id.registrationDate)).getText().toString());
        assertEquals("0", ((TextView) add.get().findViewById(R.id.registerForOtherDates)).getText().toString());
    }

    @Test
    public void quickEntryOnlyWhenATypeIsMarked() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        assertTrue(drawer(main).contains("Quick registration"));
        DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        Dao<RegistrationType, Long> types = db.getDao(RegistrationType.class);
        // An update builder with no where clause unmarks every registration type, after which a
        // freshly built MainActivity must drop the quick entry but keep Registrations.
        UpdateBuilder<RegistrationType, Long> unmark = types.updateBuilder();
        unmark.updateColumnValue("showInQuickRegistration", false);
        unmark.update();
        // Each getHelper is paired with releaseHelper, as ORMLite counts the users of its helper.
        OpenHelperManager.releaseHelper();
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(drawer(again).contains("Quick registration"));
        assertTrue(drawer(again).contains("Registrations"));
    }

    /**
     * Reads the drawer's titles by asking the adapter for a fresh view of every item, so items
     * outside the visible area are included too.
     */
    static List<String> drawer(Activity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }
}

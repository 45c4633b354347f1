/*
 * Drives the manager's approval screen end to end and checks each action against the backend
 * through StubCalls. Registrations are created as anna through the same backend, so they reach the
 * manager's list. The screen is opened from the signed-in main activity and the test waits until
 * its sticky list has rows. Rows are found by registration id and clicked through views built
 * fresh from the adapter. Each UI action is followed by PaydayHost.settle, either for a fixed
 * count or until a condition holds, before the backend or the adapter is checked.
 */
package com.galsarix.payday.ui.registrations.approval;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.ui.adapters.ApprovalAdapter;
import com.google.gson.JsonElement;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    /**
     * Posts one registration for a single day as anna and returns its id; the day's ISO date gets
     * a midnight time appended, while the type and department ids are sent exactly as written.
     */
    static long register(LocalDate day, String start, String end) {
        String json = "{\"registrationTypeId\":100,\"departmentId\":10,\"dates\":[\"" + day + "T00:00:00\"],\"startTime\":\"" + start
                + "\",\"endTime\":\"" + end + "\",\"breakTime\":\"00:30\"}";
        // The response is an array, and the id is read from its first element, so a response
        // holding several registrations still yields only the first one.
        return StubCalls.call("anna", "POST", "/registration/anna", json).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
    }

    /** The stand-in's registration of anna with this id on that day, or null when it is gone. */
    static JsonElement stored(LocalDate day, long id) {
        // Asks for anna's history from the day to the same day and scans it linearly for the id;
        // null means the registration no longer exists.
        for (JsonElement e : StubCalls.call("anna", "GET", "/registration/anna/history/" + day + "/" + day, null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Requires the registration to still exist, because a null from stored would fail on
     * getAsJsonObject.
     */
    static boolean approved(LocalDate day, long id) {
        return stored(day, id).getAsJsonObject().getAsJsonObject("status").get("isApproved").getAsBoolean();
    }

    static StickyListHeadersListView open(Activity main) {
        PaydayHost.openDrawerEntry(main, "Approval");
        StickyListHeadersListView list = main.findViewById(R.id.stickyList);
        // Waits for the adapter to fill, so a manager with nothing awaiting fails here rather than
        // at a later count.
        assertTrue(PaydayHost.settle(() -> list.getAdapter().getCount() > 0));
        return list;
    }

    /**
     * Returns -1 when no row carries the id, and the tests use that as their check that a row has
     * left the list.
     */
    static int position(StickyListHeadersListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    static void tapRowButton(StickyListHeadersListView list, long id, int button) {
        // Builds a new row with a null convertView and clicks the button on it, relying on getView
        // to attach the click listener; an id that is not shown passes -1 to getView.
        list.getAdapter().getView(position(list, id), null, list.getWrappedList()).findViewById(button).performClick();
    }

    static void yes() {
        // Confirms the most recent platform AlertDialog, which the delete and approve-all actions
        // raise before they act.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PaydayHost.settle(2);
    }

    @Test
    public void listsAwaitingRegistrationsAndOpensOne() {
        LocalDate today = new LocalDate();
        Activity main = PaydayHost.signedIn("manager", "manager1");
        StickyListHeadersListView list = open(main);
        // Queries the SHOP department over the month back to today, so the assertion ties the
        // screen's first list to exactly that range and department.
        int awaiting = StubCalls.call("manager", "GET", "/registration/manager/approval/SHOP/" + today.minusMonths(1) + "/" + today, null)
                .getAsJsonArray().size();
        assertEquals(awaiting, list.getAdapter().getCount());
        ApprovalAdapter adapter = (ApprovalAdapter) list.getAdapter();
        String friendly = adapter.getItem(0).getRegistrationType().getFriendlyText();
        // Clicking row 0 should open its detail screen, whose type field must show the same
        // friendly text as the row's registration type.
        list.getWrappedList().performItemClick(null, 0, adapter.getItemId(0));
        PaydayHost.settle(5);
        assertEquals(friendly, ((TextView) main.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void approveOneAndDeleteOne() {
        LocalDate day = new LocalDate().minusDays(20);
        // The two registrations fall on the same day and do not overlap, so both appear as
        // separate rows for the manager.
        long first = register(day, "08:00", "12:00"), second = register(day, "13:00", "15:00");
        Activity main = PaydayHost.signedIn("manager", "manager1");
        StickyListHeadersListView list = open(main);
        int shown = list.getAdapter().getCount();
        // Approve acts without a confirmation, so the row can vanish straight away, whereas delete
        // below needs yes() first.
        tapRowButton(list, first, R.id.btn_approve);
        assertTrue(PaydayHost.settle(() -> position(list, first) < 0));
        assertTrue(approved(day, first));
        tapRowButton(list, second, R.id.btn_delete);
        yes();
        assertTrue(PaydayHost.settle(() -> position(list, second) < 0));
        assertEquals(null, stored(day, second));
        assertEquals("Registration deleted", ShadowToast.getTextOfLatestToast());
        // The adapter count falls by exactly two, so no other row may be dropped or added by the
        // refreshes.
        assertEquals(shown - 2, list.getAdapter().getCount());
    }

    public static void pickDate(Fragment screen, int label, LocalDate day) {
        screen.getView().findViewById(label).performClick();
        PaydayHost.settle(2);
        DatePickerDialog picker = (DatePickerDialog) screen.getChildFragmentManager().findFragmentByTag("datepicker");
        // Joda months run from 1 but the picker takes them from 0, so month 6 is passed as 5.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getView().findViewById(R.id.done).performClick();
        // The settle after Done gives the screen time to reload its list for the new date.
        PaydayHost.settle(5);
    }

    @Test
    public void irregularityThresholdHidesAndSparesIrregularOnApproveAll() {
        LocalDate day = new LocalDate().minusDays(22);
        // Sets anna's planned shift for the day, from 09:00 to 17:00 with a 30 minute break, which
        // the irregularity filter compares against.
        StubCalls.call("anna", "POST", "/workschedule/anna", "{\"items\":[{\"date\":\"" + day
                + "T00:00:00\",\"startTime\":\"09:00\",\"endTime\":\"17:00\",\"break\":\"00:30\"}]}");
        // near differs from the plan by 5 minutes at the start and 20 at the end, while far
        // differs by 60 at each end.
        long near = register(day, "09:05", "17:20"), far = register(day, "10:00", "18:00");
        Activity main = PaydayHost.signedIn("manager", "manager1");
        StickyListHeadersListView list = open(main);
        Fragment screen = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.left);
        // After both pickers the range covers only that one day, so just the two new registrations
        // are listed.
        pickDate(screen, R.id.to, day);
        pickDate(screen, R.id.from, day);
        assertTrue(PaydayHost.settle(() -> list.getAdapter().getCount() == 2));

        main.findViewById(R.id.irregularity).performClick();
        // The number picker is the first child of the first child of the dialog's custom frame,
        // and this test depends on that layout nesting.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0)).setValue(10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PaydayHost.settle(2);
        assertEquals("10 min irregularity", ((TextView) main.findViewById(R.id.irregularity)).getText().toString());
        // With a threshold of 10 minutes the list keeps only near and hides far.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(near, list.getAdapter().getItemId(0));

        shadowOf(main).clickMenuItem(R.id.approve_all);
        yes();
        assertTrue(PaydayHost.settle(() -> list.getAdapter().getCount() == 0));
        assertTrue(approved(day, near));
        // Approve all acts only on the rows still shown, so far is left unapproved.
        assertFalse(approved(day, far));
    }
}

/*
 * Drives the manager's wishes screen end to end under Robolectric and checks one adapter rule
 * directly. Wishes are created as employee "anna" through StubCalls, then a manager signs in
 * through PaydayHost, opens the Wishes drawer entry and picks the day. The UI result is then
 * checked against the list adapter, the toast, and the status the backend returns for the same
 * day. Each test writes to its own day in the future, so items made by the other tests in this
 * class never show up in its list.
 */
package com.galsarix.payday.ui.wishes;

import org.robolectric.RuntimeEnvironment;
import com.galsarix.payday.ui.adapters.WishesAdapter;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.registrations.approval.ApprovalTest;
import com.google.gson.JsonElement;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WishesTest {

    /**
     * Posts one 10:00–18:00 work-plan item for anna on the given day with the given status string.
     * It answers the first id from the response's "newIds" array.
     */
    static long wish(LocalDate day, String status) {
        return StubCalls.call("anna", "POST", "/workschedule/anna", "{\"items\":[{\"date\":\"" + day + "T00:00:00\",\"startTime\":\"10:00\","
                + "\"endTime\":\"18:00\",\"break\":\"00:30\",\"status\":\"" + status + "\"}]}")
                .getAsJsonObject().getAsJsonArray("newIds").get(0).getAsLong();
    }

    /**
     * Reads the manager's SHOP day view and scans the first fields entry of each employee for the
     * item id. It answers that item's status, or null when no employee row holds the id.
     */
    static String storedStatus(LocalDate day, long id) {
        for (JsonElement row : StubCalls.call("manager", "GET", "/workschedule/manager/day/SHOP/" + day, null).getAsJsonObject().getAsJsonArray("employees")) {
            for (JsonElement item : row.getAsJsonObject().getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").getAsLong() == id) {
                    return item.getAsJsonObject().get("status").getAsString();
                }
            }
        }
        return null;
    }

    /** Opens the wishes and picks the given day. */
    static ListView openOn(Activity main, LocalDate day) {
        PaydayHost.openDrawerEntry(main, "Wishes");
        SwipeRefreshLayout loading = main.findViewById(R.id.swipe_container);
        // Waits for the first load to finish before the date is picked, so the picked day is not
        // covered by a load that is still running.
        PaydayHost.settle(() -> !loading.isRefreshing());
        ApprovalTest.pickDate(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame), R.id.date, day);
        return main.findViewById(R.id.stickyList);
    }

    /**
     * Collects the status of every adapter row in order. The result mirrors what the filter left
     * visible, not what is stored.
     */
    static List<String> shownStatuses(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((WorkScheduleItem) list.getAdapter().getItem(i)).getStatus());
        }
        return shown;
    }

    @Test
    public void approvingAWishShowsItApproved() {
        // Day 40 is used only by this test, so the count of 1 below sees just this wish.
        LocalDate day = new LocalDate().plusDays(40);
        long id = wish(day, "canwork,awaitingManager");
        Activity main = PaydayHost.signedIn("manager", "manager1");
        ListView list = openOn(main, day);
        assertTrue(PaydayHost.settle(() -> list.getAdapter().getCount() == 1));
        View approve = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_approve);
        assertEquals(View.VISIBLE, approve.getVisibility());
        // Approving is expected to strip ",awaitingManager" from "canwork,awaitingManager" in both
        // the list and the backend, and to hide the approve button.
        approve.performClick();
        assertTrue(PaydayHost.settle(() -> "canwork".equals(shownStatuses(list).get(0))));
        assertEquals("canwork", storedStatus(day, id));
        assertEquals("Wish approved", ShadowToast.getTextOfLatestToast());
        // A fresh view is built for row 0, so the visibility reflects the updated item and not the
        // view clicked above.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_approve).getVisibility());
    }

    @Test
    public void typeFilterShowsWishesOfTheChosenType() {
        LocalDate day = new LocalDate().plusDays(41);
        wish(day, "canwork");
        wish(day, "cantwork");
        wish(day, "vacation,awaitingManager");
        wish(day, "assigned");
        Activity main = PaydayHost.signedIn("manager", "manager1");
        ListView list = openOn(main, day);
        // Four items are stored but only three are listed; the "assigned" item is not a wish.
        assertTrue(PaydayHost.settle(() -> list.getAdapter().getCount() == 3));
        Spinner filter = main.findViewById(R.id.filterSpinner);
        // Slot 0 is a placeholder that the loop never reads, so expected[i] pairs with spinner
        // position i. Each filter is expected to leave exactly one row, so the "|" join yields a
        // single status.
        String[] expected = {null, "canwork", "cantwork", "vacation,awaitingManager"};
        for (int type = 1; type < expected.length; type++) {
            filter.setSelection(type);
            // Waits a fixed two rounds for the selection listener to refilter; no condition is
            // checked here.
            PaydayHost.settle(2);
            assertEquals(expected[type], String.join("|", shownStatuses(list)));
        }
    }

    @Test
    public void itemsGivenBeforeAnyFilterShowTheWishes() {
        WorkScheduleItem wish = new WorkScheduleItem(), assigned = new WorkScheduleItem();
        wish.setStatus("canwork");
        assigned.setStatus("assigned");
        // The adapter is built with a null second argument and filled through replaceItems before
        // any filter is set. The "assigned" item is still dropped, leaving a count of 1.
        WishesAdapter adapter = new WishesAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.replaceItems(List.of(wish, assigned));
        assertEquals(1, adapter.getCount());
    }
}

/*
 * Exercises the employee's work plan list, its row swipe actions and the screen for adding plan
 * items, under Robolectric. Most tests sign in as "employee", open the Work plan drawer entry and
 * act on rows found by status, and afterwards read the stored items back through StubCalls. A row
 * action is confirmed in two places: the backend copy, through stored or storedAt, and the
 * refreshed list, through shown or row. The add screen tests call preparePostEntity directly, so
 * they can check the request being built without saving it.
 */
package com.galsarix.payday.ui.workplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemSaveRequest;
import com.galsarix.payday.api.dto.workplan.WorkScheduleSaveRequest;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest {

    /** The employee's plan item with the given id as the stand-in stores it, or null. */
    static JsonObject stored(long id) {
        // Walks the employee's full plan from the backend and compares ids. A null result means
        // the item is gone, and the delete check relies on that.
        for (JsonElement e : StubCalls.call("employee", "GET", "/workschedule/employee", null).getAsJsonObject().getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static StickyListHeadersListView openPlan(Activity main) {
        PaydayHost.openDrawerEntry(main, "Work plan");
        StickyListHeadersListView list = main.findViewById(R.id.colleagues_list);
        // The wait ends once at least one row has loaded; later rows may still be arriving.
        PaydayHost.settle(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Scrolls to the first row whose status holds the given word and answers its holder. */
    static WorkPlanItemViewHolder row(StickyListHeadersListView list, String status) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            WorkScheduleItem item = (WorkScheduleItem) list.getAdapter().getItem(p);
            if (item.getStatus().contains(status)) {
                // Scrolls the row into view so that its view exists. Child index and adapter
                // position differ after scrolling, so children are matched by the id of the item
                // their holder carries.
                list.setSelection(p);
                PaydayHost.settle(2);
                ListView rows = list.getWrappedList();
                // Only views currently on screen are searched. If the matching row is still not
                // visible, the search goes on with later positions and can end with null.
                for (int c = 0; c < rows.getChildCount(); c++) {
                    View swipe = rows.getChildAt(c).findViewById(R.id.swipe);
                    if (swipe != null && ((WorkPlanItemViewHolder) swipe.getTag()).getWorkscheduleItem().getId() == item.getId()) {
                        return (WorkPlanItemViewHolder) swipe.getTag();
                    }
                }
            }
        }
        return null;
    }

    static WorkScheduleItem shown(StickyListHeadersListView list, long id) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Looks rows up through getItemId, so this relies on the adapter returning item ids as
            // row ids.
            if (list.getAdapter().getItemId(p) == id) {
                return (WorkScheduleItem) list.getAdapter().getItem(p);
            }
        }
        return null;
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listGroupsItemsByDateUnderWeekHeaders() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        StickyListHeadersListView list = openPlan(main);
        assertEquals(StubCalls.call("employee", "GET", "/workschedule/employee", null).getAsJsonObject().getAsJsonArray("items").size(), list.getAdapter().getCount());
        // Starts at 1 because row 0 always opens the first header; each change of week then adds
        // one.
        int headers = 1;
        for (int p = 1; p < list.getAdapter().getCount(); p++) {
            WorkScheduleItem before = (WorkScheduleItem) list.getAdapter().getItem(p - 1);
            WorkScheduleItem item = (WorkScheduleItem) list.getAdapter().getItem(p);
            assertFalse(item.getDate().before(before.getDate()));
            // Only week-of-weekyear numbers are compared, and the header ids are expected to
            // change exactly where that number changes.
            boolean sameWeek = new LocalDate(item.getDate()).getWeekOfWeekyear() == new LocalDate(before.getDate()).getWeekOfWeekyear();
            assertEquals(sameWeek, list.getAdapter().getHeaderId(p) == list.getAdapter().getHeaderId(p - 1));
            headers += sameWeek ? 0 : 1;
        }
        // The employee's data must span at least two weeks for the header grouping to be tested at
        // all.
        assertTrue(headers >= 2);
        View header = list.getAdapter().getHeaderView(0, null, list);
        assertEquals("Week " + ((WorkScheduleItem) list.getAdapter().getItem(0)).getWeek(),
                ((TextView) header.findViewById(R.id.week)).getText().toString());
    }

    @Test
    public void rowActionsApproveOfferAndDelete() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        StickyListHeadersListView list = openPlan(main);

        WorkPlanItemViewHolder awaiting = row(list, "awaitingEmployee");
        long id = awaiting.getWorkscheduleItem().getId();
        assertEquals(View.VISIBLE, awaiting.approveButton.getVisibility());
        // Rows awaiting the employee open from the left edge, where the approve button sits. The
        // assigned and wish rows below open from the right.
        awaiting.swipeLayout.open();
        assertEquals(SwipeLayout.DragEdge.Left, awaiting.swipeLayout.getOpenEdge());
        awaiting.approveButton.performClick();
        // Success is reported in an alert dialog, not a toast, so the wait is for that message.
        PaydayHost.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Work plan item approved".equals(dialogMessage()));
        assertFalse(stored(id).get("status").getAsString().contains("awaitingEmployee"));
        PaydayHost.settle(() -> !shown(list, id).getStatus().contains("awaitingEmployee"));
        assertTrue(shown(list, id).getStatus().contains("approved"));

        WorkPlanItemViewHolder assigned = row(list, "assigned");
        long shifted = assigned.getWorkscheduleItem().getId();
        assertEquals(View.VISIBLE, assigned.shiftButton.getVisibility());
        assertEquals(View.GONE, assigned.deleteButton.getVisibility());
        assigned.swipeLayout.open();
        assertEquals(SwipeLayout.DragEdge.Right, assigned.swipeLayout.getOpenEdge());
        assigned.shiftButton.performClick();
        // Offering a shift is expected to add "shiftReplacement" to the stored status; the row
        // label then reads "Shift offered".
        PaydayHost.settle(() -> stored(shifted).get("status").getAsString().contains("shiftReplacement"));
        PaydayHost.settle(() -> row(list, "shiftReplacement") != null);
        assertTrue(row(list, "shiftReplacement").status.getText().toString().contains("Shift offered"));

        WorkPlanItemViewHolder wish = row(list, "canwork");
        long wishId = wish.getWorkscheduleItem().getId();
        assertEquals(View.VISIBLE, wish.deleteButton.getVisibility());
        wish.swipeLayout.open();
        assertEquals(SwipeLayout.DragEdge.Right, wish.swipeLayout.getOpenEdge());
        wish.deleteButton.performClick();
        PaydayHost.settle(2);
        // The negative button cancels the delete. The check after the wait shows the item is still
        // stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PaydayHost.settle(5);
        assertNotNull(stored(wishId));
        // A second tap asks again; this time the positive button confirms the delete.
        wish.deleteButton.performClick();
        PaydayHost.settle(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PaydayHost.settle(() -> "Work plan item deleted".equals(dialogMessage()));
        assertNull(stored(wishId));
        assertNull(shown(list, wishId));
    }

    @Test
    public void approvalTheStandInRefusesShowsFailure() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        StickyListHeadersListView list = openPlan(main);
        WorkPlanItemViewHolder awaiting = row(list, "awaitingEmployee");
        long id = awaiting.getWorkscheduleItem().getId();
        // Approves the item through StubCalls first. The button's own approve request is then
        // expected to fail and show the failure toast.
        StubCalls.call("employee", "PUT", "/workschedule/employee/" + id + "/approve", null);
        awaiting.approveButton.performClick();
        PaydayHost.settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to approve the work plan item", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the stored "canwork" items whose date starts with the day and whose start time starts
     * with the given prefix. The counts taken before and after a save show how many items one save
     * added per day.
     */
    static int storedAt(LocalDate day, String start) {
        int n = 0;
        for (JsonElement e : StubCalls.call("employee", "GET", "/workschedule/employee", null).getAsJsonObject().getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            n += o.get("date").getAsString().startsWith(day.toString()) && o.get("startTime").getAsString().startsWith(start)
                    && o.get("status").getAsString().equals("canwork") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void addRepeatingEntryStoresOneItemADay() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        StickyListHeadersListView list = openPlan(main);
        int before = list.getAdapter().getCount();
        main.findViewById(R.id.fab).performClick();
        AddWorkPlanActivity add = (AddWorkPlanActivity) PaydayHost.awaitActivity(main);
        add.startTimeRow.performClick();
        PaydayHost.settle(2);
        TimePickerDialog time = (TimePickerDialog) add.getSupportFragmentManager().findFragmentByTag(AddWorkPlanActivity.TIMEPICKER_TAG);
        ((RadialPickerLayout) time.getView().findViewById(R.id.time_picker)).setTime(9, 30);
        time.getView().findViewById(R.id.done_button).performClick();
        add.periodicLabel.performClick();
        // With today+13, if today is a Monday the expected days are today, +1 (Tue), +3 (Thu), +8
        // (Tue) and +10 (Thu), five items in all.
        LocalDate until = new LocalDate().plusDays(13);
        add.untilDateView.performClick();
        PaydayHost.settle(2);
        DatePickerDialog date = (DatePickerDialog) add.getSupportFragmentManager().findFragmentByTag(AddWorkPlanActivity.DATEPICKER_TAG);
        // Joda months run from 1 while the picker takes them from 0, hence the minus one.
        date.onDayOfMonthSelected(until.getYear(), until.getMonthOfYear() - 1, until.getDayOfMonth());
        date.getView().findViewById(R.id.done).performClick();
        add.toggleTuesday.performClick();
        add.toggleThursday.performClick();
        // Today is always the first expected day, whatever its weekday. The loop then adds every
        // Tuesday (2) and Thursday (4) after today up to and including the until date.
        List<LocalDate> days = new ArrayList<>(Arrays.asList(new LocalDate()));
        for (LocalDate d = new LocalDate().plusDays(1); !d.isAfter(until); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == 2 || d.getDayOfWeek() == 4) {
                days.add(d);
            }
        }
        // Counts are taken before saving, so items that other tests left on the same days do not
        // break the "one more per day" check.
        int[] stored = new int[days.size()];
        for (int i = 0; i < days.size(); i++) {
            stored[i] = storedAt(days.get(i), "09:30");
        }

        shadowOf(add).clickMenuItem(R.id.save);
        PaydayHost.settle(add::isFinishing);
        // Robolectric does not deliver activity results on its own, so the result is handed to the
        // main activity by hand, which triggers the list reload.
        shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        PaydayHost.settle(() -> list.getAdapter().getCount() == before + days.size());
        assertEquals(before + days.size(), list.getAdapter().getCount());
        for (int i = 0; i < days.size(); i++) {
            assertEquals(days.get(i).toString(), stored[i] + 1, storedAt(days.get(i), "09:30"));
        }
    }

    /**
     * Pulls the date string of every item in the request, in the order preparePostEntity built
     * them.
     */
    static List<String> dates(WorkScheduleSaveRequest request) {
        List<String> dates = new ArrayList<>();
        for (WorkScheduleItemSaveRequest item : request.getSaveDto()) {
            dates.add(item.date);
        }
        return dates;
    }

    static AddWorkPlanActivity addScreen() {
        PaydayHost.signedIn("employee", "employee1");
        // Builds the add screen on its own, without the main activity, after a user is signed in.
        AddWorkPlanActivity add = Robolectric.buildActivity(AddWorkPlanActivity.class).setup().get();
        PaydayHost.settle(2);
        return add;
    }

    @Test
    public void periodicPanelYieldsChosenWeekdaysOfChosenWeeksUpToUntil() {
        AddWorkPlanActivity add = addScreen();
        add.setDateText(new LocalDate(2026, 3, 2));
        add.setUntilDateText(new LocalDate(2026, 3, 15));
        // While the periodic panel is closed, only the start date is sent, even though an until
        // date is set.
        assertEquals(Arrays.asList("2026-03-02"), dates(add.preparePostEntity()));
        add.periodicLabel.performClick();
        add.toggleMonday.performClick();
        add.toggleSunday.performClick();
        add.evenWeek.performClick();
        // 2 March is a Monday of week 10; week 11 is the only odd week up to the 15th
        assertEquals(Arrays.asList("2026-03-02", "2026-03-09", "2026-03-15"), dates(add.preparePostEntity()));
        // Choosing type position 2 hides the periodic panel. The request then holds only the start
        // date and no start time, although the weekday toggles are still set.
        add.typeSpinner.setSelection(2);
        PaydayHost.settle(2);
        WorkScheduleSaveRequest vacation = add.preparePostEntity();
        assertEquals(Arrays.asList("2026-03-02"), dates(vacation));
        assertEquals(View.GONE, add.periodicPanel.getVisibility());
        assertNull(vacation.getSaveDto().get(0).startTime);
        assertEquals(Integer.valueOf(4 + 64), vacation.getSaveDto().get(0).status);
    }

    @Test
    public void openPeriodicPanelStaysOpenWhenTheScreenIsRecreated() {
        PaydayHost.signedIn("employee", "employee1");
        ActivityController<AddWorkPlanActivity> screen = Robolectric.buildActivity(AddWorkPlanActivity.class).setup();
        screen.get().periodicLabel.performClick();
        // Recreating the screen the way a rotation does must restore the open panel. The following
        // click must then close it, so the restored state and the toggle agree.
        AddWorkPlanActivity add = screen.recreate().get();
        PaydayHost.settle(2);
        assertEquals(View.VISIBLE, add.periodicPanel.getVisibility());
        add.periodicLabel.performClick();
        assertEquals(View.GONE, add.periodicPanel.getVisibility());
    }

    @Test
    public void typeDecidesWhichTimesAreSent() {
        AddWorkPlanActivity add = addScreen();
        WorkScheduleItemSaveRequest canWork = add.preparePostEntity().getSaveDto().get(0);
        // Before any change, the defaults sent are 08:00 to 17:00 with a 00:30 break.
        assertEquals(Arrays.asList("08:00", "17:00", "00:30"), Arrays.asList(canWork.startTime, canWork.endTime, canWork._break));
        add.typeSpinner.setSelection(1);
        PaydayHost.settle(2);
        // Type position 1 hides the break row. Start and end times are still sent, but the break
        // is sent as null.
        assertEquals(View.GONE, add.breakTimeRow.getVisibility());
        WorkScheduleItemSaveRequest cantWork = add.preparePostEntity().getSaveDto().get(0);
        assertEquals(Arrays.asList("08:00", "17:00", null, 2), Arrays.asList(cantWork.startTime, cantWork.endTime, cantWork._break, cantWork.status));
    }
}

/*
 * Drives the manager's Duty schedule screen under Robolectric, in both its portrait day list and
 * its landscape week table, along with the add and edit activities it starts. Items are created
 * and read back through StubCalls on the SHOP department's days, mostly today. After a tap on the
 * UI, each test waits with PaydayHost.settle until both the backend and the screen reflect the
 * change. When a child activity finishes, finished hands its result to the parent by hand, and
 * that result triggers the reload the assertions depend on. Several tests recreate the activity to
 * check that the screen's state and dialogs survive.
 */
package com.galsarix.payday.ui.workplan.dutyschedule;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.galsarix.payday.ui.MainActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.ui.adapters.DepartmentAdapter;
import com.galsarix.payday.ui.registrations.approval.ApprovalTest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DutyScheduleTest {

    /** The stored item of today's SHOP day for the user ("open" for open duties) with the id or start time, or null. */
    static JsonObject stored(String user, Long id, String start) {
        JsonObject day = StubCalls.call("manager", "GET", "/workschedule/manager/day/SHOP/" + new LocalDate(), null).getAsJsonObject();
        // Starts from the open shifts and switches to a user's items only when an employee row has
        // that userName. Passing "open", or any name without a row, searches the open shifts.
        Iterable<JsonElement> items = day.getAsJsonArray("openShifts");
        for (JsonElement row : day.getAsJsonArray("employees")) {
            if (user.equals(row.getAsJsonObject().get("userName").getAsString())) {
                items = row.getAsJsonObject().getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonArray("items");
            }
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            // When an id is given, only the id is compared and the start prefix is ignored.
            if (id != null ? o.get("id").getAsLong() == id : o.get("startTime").getAsString().startsWith(start)) {
                return o;
            }
        }
        return null;
    }

    static Activity openSchedule() {
        Activity main = PaydayHost.signedIn("manager", "manager1");
        PaydayHost.openDrawerEntry(main, "Duty schedule");
        return main;
    }

    static ListView list(Activity main) {
        // The view is looked up inside the portrait container, because the same id can exist in
        // other layouts.
        ListView list = main.findViewById(R.id.portrait).findViewById(R.id.stickyList);
        PaydayHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static int position(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((WorkScheduleItem) list.getAdapter().getItem(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the result of a finished activity back to the one that started it, as the system does. */
    static void finished(Activity from, Activity started) {
        assertTrue(started.isFinishing());
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        // The fixed wait gives the parent time to handle the result and reload.
        PaydayHost.settle(10);
    }

    @Test
    public void dayListShowsDepartmentDayWithSummary() {
        Activity main = openSchedule();
        View portrait = main.findViewById(R.id.portrait);
        Spinner departments = portrait.findViewById(R.id.departmentSpinner);
        departments.setSelection(((DepartmentAdapter) departments.getAdapter()).getPositionById(11));
        // Waiting on the hours text confirms that the chosen department's day has loaded before
        // the other totals are read.
        assertTrue(PaydayHost.settle(() -> text(portrait, R.id.total_hours).equals("7.50")));
        assertEquals("1125.00", text(portrait, R.id.total_kr_cost));
        assertEquals("1/0", text(portrait, R.id.open_shifts));
        assertEquals(2, list(main).getAdapter().getCount());
        // the screen loads the day more than once; a later answer for today would cover tomorrow's
        PaydayHost.settle(10);

        portrait.findViewById(R.id.right_arrow).performClick();
        assertTrue(PaydayHost.settle(() -> text(portrait, R.id.open_shifts).equals("0/0")));
        // The date label uses the pattern "E MMM d", and the same pattern is used to find week
        // headers in weekTotal.
        assertEquals(new LocalDate().plusDays(1).toString("E MMM d"), text(portrait, R.id.date));
        assertTrue(((WorkScheduleItem) list(main).getAdapter().getItem(0)).getStatus().startsWith("vacation"));
    }

    static View cell(TableFixHeaders table, String user, String start) {
        // Only cells now laid out in the table are searched. A cell matches on today's date and
        // its start time, and on its user name, with holders that have no username counted as
        // "open".
        for (int i = 0; i < table.getChildCount(); i++) {
            Object tag = table.getChildAt(i).getTag(R.id.tag_viewholder);
            if (tag instanceof DutyScheduleItemWithoutDateViewHolder) {
                DutyScheduleItemWithoutDateViewHolder holder = (DutyScheduleItemWithoutDateViewHolder) tag;
                WorkScheduleItem item = holder.getWorkscheduleItem();
                if (item != null && holder.getDate().equals(new LocalDate()) && start.equals(item.getStartTime())
                        && user.equals(holder.getEmployee().getUsername() == null ? "open" : holder.getEmployee().getUsername())) {
                    return table.getChildAt(i);
                }
            }
        }
        return null;
    }

    static MaterialDialog dialogWithTitle(String title) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog, and answers it only while it is showing and titled as
        // asked; otherwise null, which the settle waits retry on.
        return latest instanceof MaterialDialog && latest.isShowing() && title.contentEquals(((MaterialDialog) latest).getTitleView().getText())
                ? (MaterialDialog) latest : null;
    }

    @Test
    @Config(qualifiers = "land")
    public void weekTableAssignsOfferedPersonToOpenDuty() {
        Activity main = openSchedule();
        TableFixHeaders table = main.findViewById(R.id.landscape).findViewById(R.id.table);
        assertTrue(PaydayHost.settle(() -> cell(table, "open", "14:00") != null));
        assertNotNull(cell(table, "anna", "09:00"));

        cell(table, "anna", "09:00").performClick();
        assertTrue(PaydayHost.settle(() -> dialogWithTitle(main.getString(R.string.choose_action)) != null));
        // Tapping an assigned person's cell offers a choice of actions. The positive action opens
        // the edit screen on that item.
        dialogWithTitle(main.getString(R.string.choose_action)).getActionButton(DialogAction.POSITIVE).performClick();
        WorkScheduleEditActivity edit = (WorkScheduleEditActivity) PaydayHost.awaitActivity(main);
        assertEquals("09:00", text(edit, R.id.start_time));

        cell(table, "open", "14:00").performClick();
        assertTrue(PaydayHost.settle(() -> dialogWithTitle(main.getString(R.string.assign_person)) != null));
        RecyclerView names = dialogWithTitle(main.getString(R.string.assign_person)).getRecyclerView();
        PaydayHost.settle(() -> names.getChildCount() > 0);
        // Every row showing "Anna Holm" is clicked, since the loop does not stop at the first
        // match.
        for (int i = 0; i < names.getChildCount(); i++) {
            if ("Anna Holm".contentEquals(((TextView) names.getChildAt(i).findViewById(R.id.md_title)).getText())) {
                names.getChildAt(i).performClick();
            }
        }

        assertTrue(PaydayHost.settle(() -> cell(table, "anna", "14:00") != null));
        assertNull(stored("open", null, "14:00"));
        // Assigning moves the duty out of the open shifts and into anna's items, where it waits
        // for her to accept.
        assertTrue(stored("anna", null, "14:00").get("status").getAsString().contains("awaitingEmployee"));
    }

    @Test
    public void addDutyForPickedColleagueAndOpenDuty() {
        Activity main = openSchedule();
        list(main);
        main.findViewById(R.id.portrait).findViewById(R.id.fab).performClick();
        WorkScheduleAddActivity add = (WorkScheduleAddActivity) PaydayHost.awaitActivity(main);
        shadowOf(add).clickMenuItem(R.id.done);
        // Saving with no user chosen shows the toast and keeps the screen open.
        assertEquals(add.getString(R.string.select_user_first), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add.findViewById(R.id.user).performClick();
        Activity picker = PaydayHost.awaitActivity(add);
        StickyListHeadersListView colleagues = picker.findViewById(R.id.stickyList);
        PaydayHost.settle(() -> colleagues.getAdapter().getCount() > 0);
        for (int i = 0; i < colleagues.getAdapter().getCount(); i++) {
            if ("anna".equals(((Employee) colleagues.getAdapter().getItem(i)).getUserName())) {
                // The item click goes to the wrapped list with a null view. The picker is expected
                // to finish with the chosen employee as its result.
                colleagues.getWrappedList().performItemClick(null, i, 0);
            }
        }
        finished(add, picker);
        assertTrue(text(add, R.id.user).startsWith("Anna Holm"));
        shadowOf(add).clickMenuItem(R.id.done);
        PaydayHost.settle(add::isFinishing);
        finished(main, add);
        // Nothing but the user was changed, so the default times were saved: start 08:00, end
        // stored as "17:00:00".
        JsonObject added = stored("anna", null, "08:00");
        assertEquals("17:00:00", added.get("endTime").getAsString());
        assertTrue(PaydayHost.settle(() -> position(list(main), added.get("id").getAsLong()) >= 0));

        main.findViewById(R.id.portrait).findViewById(R.id.fab).performClick();
        WorkScheduleAddActivity open = (WorkScheduleAddActivity) PaydayHost.awaitActivity(main);
        ((android.widget.CheckBox) open.findViewById(R.id.schedule_type)).setChecked(true);
        shadowOf(open).clickMenuItem(R.id.done);
        PaydayHost.settle(open::isFinishing);
        finished(main, open);
        JsonObject openDuty = stored("open", null, "08:00");
        assertEquals("onOffer", openDuty.get("status").getAsString());
        assertTrue(PaydayHost.settle(() -> position(list(main), openDuty.get("id").getAsLong()) >= 0));
    }

    @Test
    public void editApproveAndDeleteFromDayList() {
        long id = StubCalls.call("manager", "POST", "/workschedule/manager", "{\"userName\":\"anna\",\"items\":[{\"date\":\"" + new LocalDate()
                + "\",\"startTime\":\"06:00\",\"endTime\":\"07:00\",\"break\":\"00:00\",\"status\":\"awaitingManager\"}]}")
                .getAsJsonObject().getAsJsonArray("newIds").get(0).getAsLong();
        Activity main = openSchedule();
        ListView list = list(main);
        assertTrue(PaydayHost.settle(() -> position(list, id) >= 0));

        int at = position(list, id);
        // A row click opens the edit activity for that item; the view is built only to pass the
        // click along.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, id);
        WorkScheduleEditActivity edit = (WorkScheduleEditActivity) PaydayHost.awaitActivity(main);
        assertEquals("07:00", text(edit, R.id.end_time));
        edit.findViewById(R.id.end_time_col).performClick();
        PaydayHost.settle(3);
        View picker = edit.getSupportFragmentManager().findFragmentByTag(WorkScheduleEditActivity.TIMEPICKER_TAG).getView();
        ((RadialPickerLayout) picker.findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 30);
        picker.findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        assertEquals("09:30", text(edit, R.id.end_time));
        shadowOf(edit).clickMenuItem(R.id.done);
        PaydayHost.settle(edit::isFinishing);
        finished(main, edit);
        assertEquals("09:30:00", stored("anna", id, null).get("endTime").getAsString());
        // Math.max keeps getItem from being called with -1 while a reload has briefly removed the
        // row.
        assertTrue(PaydayHost.settle(() -> "09:30".equals(((WorkScheduleItem) list.getAdapter().getItem(Math.max(0, position(list, id)))).getEndTime())));

        list.getAdapter().getView(position(list, id), null, list).findViewById(R.id.btn_approve).performClick();
        assertTrue(PaydayHost.settle(() -> stored("anna", id, null).get("status").getAsString().contains("approved")));
        assertTrue(PaydayHost.settle(() -> ((WorkScheduleItem) list.getAdapter().getItem(position(list, id))).getStatus().contains("approved")));

        list.getAdapter().getView(position(list, id), null, list).findViewById(R.id.btn_delete).performClick();
        PaydayHost.settle(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting is confirmed with the positive button in the alert. The row must leave the list
        // and the item must leave the backend.
        assertTrue(PaydayHost.settle(() -> position(list, id) < 0));
        assertNull(stored("anna", id, null));
    }

    @Test
    @Config(qualifiers = "land")
    public void recycledCellOfAnEmptyDayDoesNothingOnTap() {
        Activity main = openSchedule();
        TableFixHeaders table = main.findViewById(R.id.landscape).findViewById(R.id.table);
        assertTrue(PaydayHost.settle(() -> cell(table, "anna", "09:00") != null));
        BaseTableAdapter adapter = table.getAdapter();
        View recycled = cell(table, "anna", "09:00");
        boolean rebound = false;
        // Builds fresh views cell by cell until one holds no item, then binds the on-screen cell
        // to that empty cell's position. The on-screen cell then acts as a recycled view that now
        // shows an empty day.
        for (int row = 0; row < adapter.getRowCount() && !rebound; row++) {
            for (int column = 0; column < adapter.getColumnCount() && !rebound; column++) {
                View fresh = adapter.getView(row, column, null, table);
                if (((DutyScheduleItemWithoutDateViewHolder) fresh.getTag(R.id.tag_viewholder)).getWorkscheduleItem() == null) {
                    adapter.getView(row, column, recycled, table);
                    rebound = true;
                }
            }
        }
        assertTrue(rebound);
        recycled.performClick();
        PaydayHost.settle(3);
        // A tap on the rebound cell must not open the action dialog, so no listener from its
        // earlier binding is still in use.
        assertNull(dialogWithTitle(main.getString(R.string.choose_action)));
    }

    @Test
    public void deleteQuestionOutlivesARecreatedScreen() {
        long id = StubCalls.call("manager", "POST", "/workschedule/manager", "{\"userName\":\"anna\",\"items\":[{\"date\":\"" + new LocalDate()
                + "\",\"startTime\":\"05:00\",\"endTime\":\"05:30\",\"break\":\"00:00\",\"status\":\"awaitingManager\"}]}")
                .getAsJsonObject().getAsJsonArray("newIds").get(0).getAsLong();
        PaydayHost.signedIn("manager", "manager1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PaydayHost.openDrawerEntry(main.get(), "Duty schedule");
        ListView list = list(main.get());
        assertTrue(PaydayHost.settle(() -> position(list, id) >= 0));
        list.getAdapter().getView(position(list, id), null, list).findViewById(R.id.btn_delete).performClick();
        PaydayHost.settle(3);
        // The delete question is open when the activity is recreated. It must be shown again with
        // the same message, and the positive button must still work.
        main.recreate();
        PaydayHost.settle(3);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.delete_item_question), String.valueOf(shadowOf(question).getMessage()));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PaydayHost.settle(3);
    }

    static long addShift(LocalDate day, String times) {
        return StubCalls.call("manager", "POST", "/workschedule/manager", "{\"userName\":\"anna\",\"items\":[{\"date\":\"" + day
                + "\"," + times + ",\"status\":\"assigned\"}]}").getAsJsonObject().getAsJsonArray("newIds").get(0).getAsLong();
    }

    static Fragment child(Activity main, int container) {
        // Finds a child fragment of the main content fragment by its container id, such as the
        // portrait or landscape part.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(container);
    }

    static String weekTotal(TableFixHeaders table, LocalDate day) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView date = table.getChildAt(i).findViewById(R.id.date);
            // Finds the week table header whose date label matches the day and reads its total
            // hours.
            if (date != null && day.toString("E MMM d").contentEquals(date.getText())) {
                return text(table.getChildAt(i), R.id.total_hours);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "land")
    public void summaryHeadersShowOddMinutesAsHours() {
        LocalDate day = new LocalDate().plusDays(50);
        // 06:00 to 06:31 is 31 minutes, which is 0.5166… hours. Both the landscape week header and
        // the portrait day total are expected to show it rounded to "0.52".
        addShift(day, "\"startTime\":\"06:00\",\"endTime\":\"06:31\",\"break\":\"00:00\"");
        Activity main = openSchedule();
        TableFixHeaders table = main.findViewById(R.id.landscape).findViewById(R.id.table);
        PaydayHost.settle(10);
        // Each part has its own date picker, so the day is picked in both the landscape and the
        // portrait fragment.
        ApprovalTest.pickDate(child(main, R.id.landscape), R.id.date, day);
        assertTrue(PaydayHost.settle(() -> "0.52".equals(weekTotal(table, day))));
        ApprovalTest.pickDate(child(main, R.id.portrait), R.id.date, day);
        assertTrue(PaydayHost.settle(() -> text(main.findViewById(R.id.portrait), R.id.total_hours).equals("0.52")));
    }

    @Test
    public void editItemWithoutEndOrBreakTime() {
        LocalDate day = new LocalDate().plusDays(60);
        long id = addShift(day, "\"startTime\":\"05:00\",\"endTime\":\"06:00\"");
        PaydayHost.signedIn("manager", "manager1");
        JsonElement sent = null;
        for (JsonElement row : StubCalls.call("manager", "GET", "/workschedule/manager/day/SHOP/" + day, null).getAsJsonObject().getAsJsonArray("employees")) {
            for (JsonElement item : row.getAsJsonObject().getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonArray("items")) {
                // Keeps the last item whose id matches, across all employee rows.
                sent = item.getAsJsonObject().get("id").getAsLong() == id ? item : sent;
            }
        }
        // as a server sends an item without an end or a break
        sent.getAsJsonObject().add("endTime", JsonNull.INSTANCE);
        sent.getAsJsonObject().add("break", JsonNull.INSTANCE);
        WorkScheduleItem item = new WorkScheduleItem(new Gson().fromJson(sent, WorkScheduleItemResponse.class));
        item.setLogin("anna");
        WorkScheduleEditActivity edit = Robolectric.buildActivity(WorkScheduleEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkScheduleEditActivity.class).putExtra("workplan", item)).setup().get();
        // Missing end and break times are shown as "-". Tapping the break still opens a picker,
        // and saving still finishes the screen.
        assertEquals("-", text(edit, R.id.end_time));
        assertEquals("-", text(edit, R.id.break_time));
        edit.findViewById(R.id.break_time_col).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(edit).clickMenuItem(R.id.done);
        assertTrue(PaydayHost.settle(edit::isFinishing));
    }

    /** Recreates the activity, as a rotation does, and answers the new one. */
    static Activity recreated(Activity main) {
        // Reads the ActivityController from the shadow's private "controller" field. After
        // recreation, that controller answers the new activity.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        main.recreate();
        // Runs the queued main-looper work so the recreation finishes before the new activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void scheduleSavedBeforeChoosingADepartmentAndRecreatedKeepsWorking() {
        Bundle state = new Bundle();
        // Saving state before any department is chosen must not write a "departmentId" key.
        new DutyScheduleFragment().onSaveInstanceState(state);
        new DutyScheduleListFragment().onSaveInstanceState(state);
        assertFalse(state.containsKey("departmentId"));

        Activity main = recreated(openSchedule());
        ListView list = list(main);
        PaydayHost.settle(10);
        // The item is added through StubCalls after the list has loaded. It can only appear
        // through the reload that follows the add screen finishing.
        long id = addShift(new LocalDate(), "\"startTime\":\"05:00\",\"endTime\":\"05:30\",\"break\":\"00:00\"");
        main.findViewById(R.id.portrait).findViewById(R.id.fab).performClick();
        Activity add = PaydayHost.awaitActivity(main);
        // The add screen is closed without saving. The reload that handling its result sets off
        // must still show the item added above.
        add.finish();
        finished(main, add);
        assertTrue(PaydayHost.settle(() -> position(list, id) >= 0));
    }
}

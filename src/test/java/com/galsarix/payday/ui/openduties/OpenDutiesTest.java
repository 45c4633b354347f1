/*
 * Drives the open-duties list end to end: sign in, bid on the first offered duty not yet bid on,
 * then withdraw. After each confirmed dialog it waits first for the server's on-offer list, read
 * through StubCalls.call, to report the new isChecked value and then for the row's checkbox to
 * show it, so both the request and the screen refresh are checked.
 */
package com.galsarix.payday.ui.openduties;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.api.dto.openduties.WorkScheduleItemOnOfferDTO;
import com.galsarix.payday.host.PaydayHost;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenDutiesTest {

    /**
     * Fetches the whole on-offer list on every call; an id missing from it fails with an
     * AssertionError rather than returning false.
     */
    static boolean bidStored(int id) {
        for (JsonElement e : StubCalls.call("employee", "GET", "/workschedule/employee/OnOfferWorkPlanItems", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("isChecked").getAsBoolean();
            }
        }
        throw new AssertionError("not on offer: " + id);
    }

    /**
     * The question differs between bid and withdraw, so the title check also proves which action
     * the row offered.
     */
    static void tapAndConfirm(ListView list, int position, String question) {
        list.performItemClick(list.getChildAt(position), position, position);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void bidAndWithdrawReachTheStandIn() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Open duties");
        ListView list = main.findViewById(R.id.open_duties_list);
        PaydayHost.settle(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        assertEquals(StubCalls.call("employee", "GET", "/workschedule/employee/OnOfferWorkPlanItems", null).getAsJsonArray().size(), list.getAdapter().getCount());
        int first = 0;
        // Skips rows already bid on so the first tap is a bid; getChildAt below treats this
        // adapter index as a child index, which lines up while row 0 is the first row shown.
        while (((WorkScheduleItemOnOfferDTO) list.getAdapter().getItem(first)).isChecked) {
            first++;
        }
        // Final copy, since the settle lambdas can only capture effectively final locals and first
        // was incremented.
        final int position = first;
        int id = ((WorkScheduleItemOnOfferDTO) list.getAdapter().getItem(position)).id;
        CheckBox checked = list.getChildAt(position).findViewById(R.id.is_checked);
        assertFalse(checked.isChecked());

        tapAndConfirm(list, position, "Bid for this open duty?");
        PaydayHost.settle(() -> bidStored(id));
        PaydayHost.settle(() -> ((CheckBox) list.getChildAt(position).findViewById(R.id.is_checked)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(position).findViewById(R.id.is_checked)).isChecked());

        tapAndConfirm(list, position, "Withdraw your bid for this open duty?");
        PaydayHost.settle(() -> !bidStored(id));
        PaydayHost.settle(() -> !((CheckBox) list.getChildAt(position).findViewById(R.id.is_checked)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(position).findViewById(R.id.is_checked)).isChecked());
    }
}

/*
 * Robolectric tests of the form a manager uses to send a payday request about an employee, reached
 * from Employees in department through Anna Holm's detail. The form is filled, confirmed with the
 * toolbar done action, and checked in the messages PaydayApiStub has stored and in what the screen
 * shows afterwards. openFormForAnna fills the shared field main, so each test calls it first.
 */
package com.galsarix.payday.ui.messageforpayday;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.ui.base.PaydayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageForPaydayTest {

    private PaydayActivity main;

    /** Manager -> employees in department -> Anna -> send message. */
    private void openFormForAnna() {
        main = (PaydayActivity) PaydayHost.signedIn("manager", "manager1");
        PaydayHost.openDrawerEntry(main, "Employees in department");
        StickyListHeadersListView list = main.findViewById(R.id.stickyList);
        PaydayHost.settle(() -> list.getAdapter().getCount() > 0);
        // Anna is the first row of the default department, so position 0 opens her detail, whose
        // menu offers send_message.
        list.getWrappedList().performItemClick(null, 0, 0);
        PaydayHost.settle(3);
        main.getToolbar().getMenu().performIdentifierAction(R.id.send_message, 0);
        PaydayHost.settle(3);
    }

    private void done() {
        main.getToolbar().getMenu().performIdentifierAction(R.id.done, 0);
    }

    /**
     * Anna's requests are the stored payday messages whose title ends with her name; only their
     * bodies are returned, as one string each.
     */
    private List<String> requestsAboutAnna() {
        return PaydayHost.apiStub().messages().stream().filter(m -> m.isPayDayMessage && m.title.endsWith("Anna Holm"))
                .map(m -> m.body).collect(Collectors.toList());
    }

    @Test
    public void requestIsStoredAndConfirmed() {
        openFormForAnna();
        ((EditText) main.findViewById(R.id.description)).setText("Full time from next month");
        done();
        // Sending is confirmed by a "Message sent" toast. The stored body then holds the default
        // type Employement, the description and Anna's user name.
        assertTrue(PaydayHost.settle(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(requestsAboutAnna().stream().anyMatch(b -> b.contains("termstype: Employement")
                && b.contains("description: Full time from next month") && b.contains("userName: anna")));
        // After sending, the form is closed, so its description view is gone and Anna's detail is
        // back.
        assertNull(main.findViewById(R.id.description));
        assertEquals("Anna Holm", ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void resignationSendsChosenCase() {
        openFormForAnna();
        ((Spinner) main.findViewById(R.id.type)).setSelection(2);
        PaydayHost.settle(2);
        ((Spinner) main.findViewById(R.id.case_spinner)).setSelection(1);
        PaydayHost.settle(2);
        done();
        assertTrue(PaydayHost.settle(() -> requestsAboutAnna().stream()
                .anyMatch(b -> b.contains("termstype: Resignation") && b.contains("resignationType: Terminated"))));
    }

    @Test
    public void requestWithoutDescriptionIsRefused() {
        openFormForAnna();
        // The number of requests is counted first, so the test can show that nothing new was
        // stored.
        int before = requestsAboutAnna().size();
        done();
        PaydayHost.settle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a description, a dialog asks for one, no request is stored and the form stays
        // shown.
        assertEquals("Fill in the description", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, requestsAboutAnna().size());
        assertTrue(main.findViewById(R.id.description).isShown());
    }
}

/*
 * Robolectric tests of the messages feature. They open messages, mark them read, approve them,
 * download attachments, reply and send new messages to picked colleagues, and check what the
 * server stored after each. fetch and serverMessages read the server's state directly with the
 * app's session headers, so checks do not depend only on the screen. open, pick and names drive
 * the list, the colleague picker and the recipient rows, and their results are handed back to the
 * calling activity by hand. The last tests check that stored receivers and message-type actions
 * are not duplicated.
 */
package com.galsarix.payday.ui.messages;

import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.messages.MessageReciever;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.model.messages.MessageType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Reads url from the stand-in with the app's session headers. */
    static byte[] fetch(String url, Iterable<Pair<String, String>> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Pair<String, String> h : headers) {
            c.setRequestProperty(h.first, h.second);
        }
        return c.getInputStream().readAllBytes();
    }

    /** The messages the stand-in now answers to the signed-in user. */
    static JsonArray serverMessages() throws IOException {
        // The session header map is turned into pairs so fetch can take the same shape as a
        // download request's header list.
        List<Pair<String, String>> headers = new ArrayList<>();
        for (Map.Entry<String, String> h : PaydayApiClient.getPaydayHeaders().entrySet()) {
            headers.add(new Pair<>(h.getKey(), h.getValue()));
        }
        // Asks the server for the signed-in user's messages; the answer is an object whose "items"
        // array holds the messages.
        String json = new String(fetch(PaydayHost.apiStub().baseUrl() + "/message/" + PaydayApiClient.getUsername(), headers), StandardCharsets.UTF_8);
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("items");
    }

    static JsonObject serverMessage(long id) throws IOException {
        // Scans by id and returns null when none matches, so a caller reading a field of a missing
        // message fails with a NullPointerException.
        for (JsonElement e : serverMessages()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static Activity messages(String user, String password) {
        Activity main = PaydayHost.signedIn(user, password);
        PaydayHost.openDrawerEntry(main, "Messages");
        return main;
    }

    /**
     * Finds the row whose message has the id, clicks it with the position passed as the row id
     * too, and settles. An id not in the list fails with an AssertionError.
     */
    static void open(Activity main, long id) {
        ListView list = main.findViewById(R.id.messages_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Message) list.getAdapter().getItem(i)).getId() == id) {
                list.performItemClick(null, i, i);
                PaydayHost.settle(10);
                return;
            }
        }
        throw new AssertionError("No message " + id + " in the list");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /**
     * The header background must be a ColorDrawable; any other drawable fails the cast.
     */
    static int headerColor(Activity main) {
        return ((ColorDrawable) main.findViewById(R.id.header).getBackground()).getColor();
    }

    @Test
    public void opensMessageMarksItReadAndApproves() throws Exception {
        Activity main = messages("employee", "employee1");
        // Message 302 starts unread on the server, so the change below comes from opening it.
        assertTrue(serverMessage(302).get("isUnread").getAsBoolean());
        open(main, 302);
        assertEquals("Please approve the work plan for the coming weeks.", text(main, R.id.body));
        assertEquals("Martin Berg", text(main, R.id.sender));
        // Reading is reported to the server asynchronously, so the test polls; the IOException is
        // wrapped because the lambda cannot throw a checked exception.
        assertTrue(PaydayHost.settle(() -> {
            try {
                return !serverMessage(302).get("isUnread").getAsBoolean();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }));
        // An opened message awaiting approval shows an orange header and a visible approve button.
        assertEquals(ContextCompat.getColor(main, R.color.payday_very_light_orange), headerColor(main));
        View approve = main.findViewById(R.id.btn_approve);
        assertEquals(View.VISIBLE, approve.getVisibility());

        approve.performClick();
        PaydayHost.settle(2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(PaydayHost.settle(() -> approve.getVisibility() == View.GONE));
        // The approve button hides once approval succeeds, and the server now records
        // employeeApproved.
        assertTrue(serverMessage(302).get("employeeApproved").getAsBoolean());

        main.onBackPressed();
        PaydayHost.settle(2);
        MessagesListFragment list = (MessagesListFragment) ((android.support.v7.app.AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.left);
        // After refreshing from the server, the reopened message has a green header and no approve
        // button, so the approved state survives a reload.
        list.onRefresh();
        PaydayHost.settle(20);
        open(main, 302);
        assertEquals(ContextCompat.getColor(main, R.color.payday_very_light_green), headerColor(main));
        assertEquals(View.GONE, main.findViewById(R.id.btn_approve).getVisibility());
    }

    @Test
    public void attachmentDownloadsWithSessionHeaders() throws Exception {
        Activity main = messages("employee", "employee1");
        open(main, 301);
        assertTrue(text(main, R.id.body).contains("payslip for last month"));
        LinearLayout replies = main.findViewById(R.id.replies);
        // Message 301 has one reply and, loaded later, one attachment named payslip.txt.
        assertEquals(1, replies.getChildCount());
        assertEquals("Ask us if anything on it is unclear.", ((TextView) replies.getChildAt(0).findViewById(R.id.body)).getText().toString());
        LinearLayout attachments = main.findViewById(R.id.attachments);
        assertTrue(PaydayHost.settle(() -> attachments.getChildCount() == 1));
        assertEquals("payslip.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.filename)).getText().toString());

        attachments.getChildAt(0).findViewById(R.id.file).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Tapping the file makes exactly one download request.
        assertEquals(1, downloads.getRequestCount());
        long first = 0;
        // Request ids are not assumed to start at 0: the loop scans upward for the first id with a
        // request, and it ends because one request exists.
        while (downloads.getRequest(first) == null) {
            first++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(first));
        // The download URL is built from the user name, message 301 and document 320, and the
        // request carries the current session id header.
        assertEquals(PaydayHost.apiStub().baseUrl() + "/MessageDocument/employee/301/320/download", request.getUri().toString());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("X-ApiSession-Id", PaydayApiClient.getPaydayHeaders().get("X-ApiSession-Id"))));
        // The downloaded body is Base64 text. Fetching it with the request's own headers shows
        // that those headers are enough to get the file, which decodes to the payslip.
        String content = new String(Base64.decode(fetch(request.getUri().toString(), request.getRequestHeaders()), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(content.startsWith("PAYSLIP\nEmployee: Emma Larsen"));
    }

    @Test
    public void replyIsStoredAndShown() throws Exception {
        Activity main = messages("employee", "employee1");
        open(main, 300);
        // Message 300 opens with the secondary header color.
        assertEquals(ContextCompat.getColor(main, R.color.secondary), headerColor(main));
        LinearLayout replies = main.findViewById(R.id.replies);
        int before = replies.getChildCount();
        main.findViewById(R.id.fab).performClick();
        Activity reply = PaydayHost.awaitActivity(main);
        assertTrue(reply instanceof QuickReplyActivity);
        ((EditText) reply.findViewById(R.id.message_text)).setText("I bring coffee.");
        shadowOf(reply).clickMenuItem(R.id.send);
        assertTrue(PaydayHost.settle(reply::isFinishing));
        // The finished reply screen's result is handed to main by hand, and main then adds the
        // reply at index before.
        shadowOf(main).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        PaydayHost.settle(2);
        assertEquals(before + 1, replies.getChildCount());
        assertEquals("I bring coffee.", ((TextView) replies.getChildAt(before).findViewById(R.id.body)).getText().toString());
        // The server's messageReplies array for message 300 grows by one as well.
        assertEquals(before + 1, serverMessage(300).getAsJsonArray("messageReplies").size());
    }

    /** Taps a recipient row, picks the named colleagues in ColleaguesListActivity and hands its result back. */
    static void pick(Activity send, int row, String... names) {
        // Taps the recipient row and waits for the picker's list to fill. Each named colleague is
        // clicked by full name; a name that is not listed is skipped without failing.
        send.findViewById(row).performClick();
        Activity picker = PaydayHost.awaitActivity(send);
        StickyListHeadersListView people = picker.findViewById(R.id.stickyList);
        PaydayHost.settle(() -> people.getAdapter().getCount() > 0);
        for (String name : names) {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                if (name.equals(((Employee) people.getAdapter().getItem(i)).getFullName())) {
                    people.getWrappedList().performItemClick(null, i, i);
                }
            }
        }
        // The picker may finish on its own after a click. If it has not, its done item is pressed,
        // and its result is then handed back to the sending screen.
        if (!picker.isFinishing()) {
            shadowOf(picker).clickMenuItem(R.id.done);
        }
        shadowOf(send).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static List<String> names(Activity send, int container) {
        // Reads the name shown in each child row of the container, in order.
        ViewGroup group = send.findViewById(container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void sendsMessageToPickedColleagues() throws Exception {
        Activity main = messages("employee", "employee1");
        ListView list = main.findViewById(R.id.messages_list);
        int before = list.getAdapter().getCount();
        main.findViewById(R.id.fab).performClick();
        Activity send = PaydayHost.awaitActivity(main);
        Spinner types = send.findViewById(R.id.message_messageType);
        // The message type is chosen by its name, General, not by a fixed position.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if ("General".equals(((MessageType) types.getAdapter().getItem(i)).getName())) {
                types.setSelection(i);
            }
        }
        // Martin Berg is the main recipient, and Anna Holm and Peter Dahl are further recipients.
        pick(send, R.id.message_for_row, "Martin Berg");
        pick(send, R.id.message_recipients_row, "Anna Holm", "Peter Dahl");
        ((EditText) send.findViewById(R.id.message_body)).setText("Can we swap shifts?");
        shadowOf(send).clickMenuItem(R.id.done);
        assertTrue(PaydayHost.settle(send::isFinishing));
        shadowOf(main).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        PaydayHost.settle(2);

        assertEquals(before + 1, list.getAdapter().getCount());
        Message sent = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Message m = (Message) list.getAdapter().getItem(i);
            // The sent message is found by its body, and its id is used to read the stored copy;
            // if no row matched, sent stays null and the lookup fails.
            if (m.getBody().equals("Can we swap shifts?")) {
                sent = m;
            }
        }
        JsonObject stored = serverMessage(sent.getId());
        assertEquals("General", stored.getAsJsonObject("messageType").get("name").getAsString());
        JsonArray receivers = stored.getAsJsonArray("recievers");
        // Three receivers are stored. The first is Martin, employee id 1, marked originalReciever;
        // the third, an extra recipient, is not.
        assertEquals(3, receivers.size());
        assertEquals(1, receivers.get(0).getAsJsonObject().getAsJsonObject("employee").get("id").getAsLong());
        assertTrue(receivers.get(0).getAsJsonObject().get("originalReciever").getAsBoolean());
        assertFalse(receivers.get(2).getAsJsonObject().get("originalReciever").getAsBoolean());
    }

    @Test
    public void sendingWithoutRecipientOrTextIsRefused() throws Exception {
        Activity main = messages("employee", "employee1");
        main.findViewById(R.id.fab).performClick();
        Activity send = PaydayHost.awaitActivity(main);
        // The server's message count is taken before both attempts, to show that neither was
        // stored.
        int stored = serverMessages().size();
        EditText body = send.findViewById(R.id.message_body);
        body.setText("Hello?");
        shadowOf(send).clickMenuItem(R.id.done);
        // Pressing done shows a progress dialog. Without a main recipient it closes again, and the
        // screen stays open.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(PaydayHost.settle(() -> !progress.isShowing()));
        assertFalse(send.isFinishing());

        pick(send, R.id.message_for_row, "Martin Berg");
        // A body of only spaces is refused as well, even once a recipient is picked.
        body.setText("  ");
        shadowOf(send).clickMenuItem(R.id.done);
        assertTrue(PaydayHost.settle(() -> !progress.isShowing()));
        assertFalse(send.isFinishing());
        assertEquals(stored, serverMessages().size());
    }

    @Test
    public void recipientsSurviveRecreation() {
        PaydayHost.signedIn("employee", "employee1");
        // SendMessageActivity is built directly after sign-in, without going through the list.
        ActivityController<SendMessageActivity> controller = Robolectric.buildActivity(SendMessageActivity.class).setup();
        pick(controller.get(), R.id.message_for_row, "Martin Berg");
        pick(controller.get(), R.id.message_recipients_row, "Anna Holm", "Eva Nyberg");
        // After recreation, the picked recipients are shown again as "Full Name (username)", with
        // the main recipient and the other recipients in their own containers.
        controller.recreate();
        assertEquals(Arrays.asList("Martin Berg (manager)"), names(controller.get(), R.id.message_for_container));
        assertEquals(Arrays.asList("Anna Holm (anna)", "Eva Nyberg (eva)"), names(controller.get(), R.id.message_recipients_container));
    }

    @Test
    public void synchronizationFinishedBeforeTheListIsBuiltIsTakenQuietly() {
        // A fragment that was never attached gets a sync-finished call, which must return without
        // throwing.
        new MessagesListFragment().onSynchronizationFinished(true, MessagesSynchronizer.class, null);
    }

    @Test
    public void quickReplyKeepsEachReceiverOnce() throws Exception {
        Activity main = messages("employee", "employee1");
        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        // The receivers stored for message 300 are counted before the reply, and the reply must
        // leave that number unchanged.
        long receivers = helper.getDao(MessageReciever.class).queryForEq("message_id", 300L).size();
        open(main, 300);
        main.findViewById(R.id.fab).performClick();
        Activity reply = PaydayHost.awaitActivity(main);
        ((EditText) reply.findViewById(R.id.message_text)).setText("See you there.");
        shadowOf(reply).clickMenuItem(R.id.send);
        assertTrue(PaydayHost.settle(reply::isFinishing));
        assertEquals(receivers, helper.getDao(MessageReciever.class).queryForEq("message_id", 300L).size());
    }

    @Test
    public void storingAStoredMessageTypeAgainKeepsOneLinkPerAction() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        // The message types are fetched as the employee, and type 2 is stored twice in a row. It
        // must still have two action types, one link per action rather than two.
        for (MessageTypeResponse type : new Gson().fromJson(StubCalls.call("employee", "GET", "/MessageType/employee", null), MessageTypeResponse[].class)) {
            if (type.id == 2) {
                MessageType.storeOrUpdateFromDto(type, helper);
                MessageType.storeOrUpdateFromDto(type, helper);
            }
        }
        Dao<MessageType, Long> types = helper.getDao(MessageType.class);
        assertEquals(2, types.queryForId(2L).getMessageActionTypes().size());
    }
}

/*
 * Robolectric tests of the message board in landscape, where the board fragment holds a list in
 * its left pane and a detail in its right pane. The tests refresh the list after its stored items
 * are deleted, and open items whose stored rows exist or are gone. listFragment finds the list
 * fragment, which other tests may also use.
 */
package com.galsarix.payday.ui.messageboard;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MessageBoardTest {

    /**
     * The list fragment is a child of the fragment in content_frame, placed in the left pane, so
     * it is looked up in the child fragment manager.
     */
    static MessageBoardListFragment listFragment(Activity main) {
        Fragment boards = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (MessageBoardListFragment) boards.getChildFragmentManager().findFragmentById(R.id.left);
    }

    @Test
    public void refreshesListsAndOpensAnItem() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Message board");
        ListView list = main.findViewById(R.id.messageboarditem_list);
        // Three items are shown once the board opens.
        assertEquals(3, list.getAdapter().getCount());

        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        // Every stored item is deleted, and refreshing must fetch all three again from the server.
        helper.getDaoWithRuntimeException(MessageBoardItem.class).deleteBuilder().delete();
        OpenHelperManager.releaseHelper();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // Refreshing is set by hand, as a swipe would set it; the test then waits for the fragment
        // to clear it, which marks the end of the refresh.
        swipe.setRefreshing(true);
        listFragment(main).onRefresh();
        assertTrue(PaydayHost.settle(() -> !swipe.isRefreshing()));
        assertEquals(3, list.getAdapter().getCount());

        // The click passes row 1 with that row's id, and the right pane shows that item's title
        // and body.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        PaydayHost.settle(5);
        View detail = main.findViewById(R.id.right);
        assertEquals("Salary date", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.body)).getText().toString().contains("last working day"));
    }

    @Test
    public void itemNoLongerStoredOpensAnEmptyDetail() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Message board");
        ListView list = main.findViewById(R.id.messageboarditem_list);
        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        // The rows are removed from the database while the list still shows them, so the click
        // must open a detail with an empty title instead of failing.
        DatabaseHelper.deleteEntity(helper.getDaoWithRuntimeException(MessageBoardItem.class));
        OpenHelperManager.releaseHelper();
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        PaydayHost.settle(5);
        assertEquals("", ((TextView) main.findViewById(R.id.right).findViewById(R.id.title)).getText().toString());
    }
}

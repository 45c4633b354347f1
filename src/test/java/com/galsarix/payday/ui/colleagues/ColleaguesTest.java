/*
 * Robolectric tests of the colleagues list an employee sees, covering search, opening a colleague,
 * empty results, fast-scroll sections, select mode and the list's sync listener. openColleagues
 * fills the shared fields main and list and waits for rows, so every test calls it first. The
 * tests then drive the toolbar SearchView, row clicks, the EmployeeAdapter and a local sync
 * broadcast, and read back adapter counts and views.
 */
package com.galsarix.payday.ui.colleagues;

import static org.junit.Assert.assertNull;
import com.galsarix.payday.ui.adapters.EmployeeAdapter;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.synchronization.SynchronizationService;
import android.widget.SectionIndexer;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.ui.base.PaydayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {

    private PaydayActivity main;
    private StickyListHeadersListView list;

    /**
     * Signs in as the employee, opens the Colleagues drawer entry and waits until the adapter has
     * at least one row, so later counts are not read from a list that is still loading.
     */
    private void openColleagues() {
        main = (PaydayActivity) PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Colleagues");
        list = main.findViewById(R.id.stickyList);
        PaydayHost.settle(() -> list.getAdapter().getCount() > 0);
    }

    /**
     * The query is set with submit false, which filters as typing would; the fixed settle
     * afterwards lets the filter apply before a test reads the count.
     */
    private void search(String text) {
        ((SearchView) main.getToolbar().getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        PaydayHost.settle(3);
    }

    @Test
    public void searchFindsColleagueWhoOpensWithPhoto() {
        openColleagues();
        // Five colleagues show unfiltered, and the first sticky header is the letter "A", so rows
        // are grouped under initial letters.
        assertEquals(5, list.getAdapter().getCount());
        TextView header = list.getAdapter().getHeaderView(0, null, list).findViewById(R.id.head);
        assertEquals("A", header.getText().toString());

        // "Barista" matches a position rather than a name: the one remaining row opens as Peter
        // Dahl in Cafe.
        search("Barista");
        assertEquals(1, list.getAdapter().getCount());
        list.getWrappedList().performItemClick(null, 0, 0);
        PaydayHost.settle(3);
        assertEquals("Peter Dahl", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("Cafe", ((TextView) main.findViewById(R.id.department)).getText().toString());
        ImageView photo = main.findViewById(R.id.profile_image);
        // The photo loads after the detail opens, so the check waits until the drawable is a
        // bitmap 96 pixels wide.
        assertTrue(PaydayHost.settle(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96));
    }

    @Test
    public void searchMatchesDepartmentAndShowsEmptyViewWhenNothingMatches() {
        openColleagues();
        // The unfiltered count is kept so the test can prove that clearing the query brings every
        // row back.
        int all = list.getAdapter().getCount();
        // Department text is searched too: "Shop Centre" leaves two rows.
        search("Shop Centre");
        assertEquals(2, list.getAdapter().getCount());
        search("nobody here");
        assertEquals(0, list.getAdapter().getCount());
        // Once no row matches, the separate empty view must become visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        search("");
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void fastScrollStaysInTheFilteredRowsAndSelectModeShowsOnBuiltRows() {
        openColleagues();
        EmployeeAdapter adapter = (EmployeeAdapter) list.getAdapter();
        // A row built before select mode keeps its check INVISIBLE. Binding the same recycled row
        // again after setSelectMode(true) must show it, so the mode is applied on every bind and
        // not only to new views.
        View row = adapter.getView(0, null, list.getWrappedList());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.employee_check).getVisibility());
        adapter.setSelectMode(true);
        adapter.getView(0, row, list.getWrappedList());
        assertEquals(View.VISIBLE, row.findViewById(R.id.employee_check).getVisibility());

        search("Barista");
        // Once the filter leaves one row, every section index must map to position 0. This shows
        // the fast-scroll index is built from the filtered rows, not the full list.
        for (int i = 0; i < adapter.getSections().length; i++) {
            assertEquals(0, ((SectionIndexer) adapter).getPositionForSection(i));
        }
    }

    @Test
    public void listLeftAfterADetailNoLongerHearsColleaguesSync() {
        openColleagues();
        // A colleague detail is opened and closed, and then another screen replaces the list, so
        // the list fragment has been left behind.
        list.getWrappedList().performItemClick(null, 0, 0);
        PaydayHost.settle(3);
        main.onBackPressed();
        PaydayHost.settle(3);
        PaydayHost.openDrawerEntry(main, "My profile");
        // The failed ColleaguesSynchronizer broadcast uses the first action of the service's
        // intent filter. If the abandoned list still listened, it could react by starting an
        // activity, which the final assertNull rules out.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(SynchronizationService.intentFilter.getAction(0))
                .putExtra(SynchronizationService.SYNCHRONIZER_CLASS, ColleaguesSynchronizer.class)
                .putExtra(SynchronizationService.EXTRA_SUCCESSFUL, false));
        PaydayHost.settle(3);
        assertNull(PaydayHost.startedActivity(main));
    }
}

package com.galsarix.payday.ui.colleagues;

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

    private void openColleagues() {
        main = (PaydayActivity) PaydayHost.signedIn("employee", "employee1");
        PaydayHost.openDrawerEntry(main, "Colleagues");
        list = main.findViewById(R.id.stickyList);
        PaydayHost.settle(() -> list.getAdapter().getCount() > 0);
    }

    private void search(String text) {
        ((SearchView) main.getToolbar().getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        PaydayHost.settle(3);
    }

    @Test
    public void searchFindsColleagueWhoOpensWithPhoto() {
        openColleagues();
        assertEquals(5, list.getAdapter().getCount());
        TextView header = list.getAdapter().getHeaderView(0, null, list).findViewById(R.id.head);
        assertEquals("A", header.getText().toString());

        search("Barista");
        assertEquals(1, list.getAdapter().getCount());
        list.getWrappedList().performItemClick(null, 0, 0);
        PaydayHost.settle(3);
        assertEquals("Peter Dahl", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("Cafe", ((TextView) main.findViewById(R.id.department)).getText().toString());
        ImageView photo = main.findViewById(R.id.profile_image);
        assertTrue(PaydayHost.settle(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96));
    }

    @Test
    public void searchMatchesDepartmentAndShowsEmptyViewWhenNothingMatches() {
        openColleagues();
        int all = list.getAdapter().getCount();
        search("Shop Centre");
        assertEquals(2, list.getAdapter().getCount());
        search("nobody here");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        search("");
        assertEquals(all, list.getAdapter().getCount());
    }
}

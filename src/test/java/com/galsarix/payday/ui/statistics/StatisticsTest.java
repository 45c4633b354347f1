package com.galsarix.payday.ui.statistics;

import android.app.Activity;
import android.widget.ListView;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void pagesLoadKeyFigures() {
        Activity main = PaydayHost.signedIn("manager", "manager1");
        PaydayHost.openDrawerEntry(main, "Statistics");
        ListView list = main.findViewById(R.id.listView);
        assertTrue(PaydayHost.settle(() -> list.getAdapter().getCount() > 0));
        assertEquals(2, list.getAdapter().getCount());
    }
}

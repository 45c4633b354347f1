/*
 * Checks the statistics screen, its conversion of backend key figures into per-department
 * statistics, and the bars of the list rows. The screen tests open Statistics as the manager and
 * reach the Day and Month pages through their fragment tags. They compare the rendered text with
 * values recomputed from StubCalls queries. The convertor tests build DddResponse objects by hand
 * and feed them to StatisticsConvertor. From its result they check the totals, ratios and maximum,
 * and they render rows with StatisticsAdapter to check bar weights and the collapsed state.
 */
package com.galsarix.payday.ui.statistics;

import static org.junit.Assert.assertNotNull;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import com.galsarix.payday.ui.adapters.statistics.StatisticsAdapter;
import com.galsarix.payday.ui.MainActivity;
import android.widget.LinearLayout;
import android.view.View;
import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.StubCalls;
import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.api.dto.statistics.DddDepartmentInfoResponse;
import com.galsarix.payday.api.dto.statistics.DddResponse;
import com.galsarix.payday.api.dto.statistics.KeyFiguresResponse;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.logic.statistics.StatisticsConvertor;
import com.galsarix.payday.model.statistics.DepartmentStatistics;
import com.google.gson.JsonElement;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    static String text(ListView list, int row, int view) {
        // Builds a new row with a null convertView, so the text comes from binding the row and not
        // from any view already on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(view)).getText().toString();
    }

    /**
     * Returns the department codes in adapter order, which lets tests find a department's row
     * index by its code.
     */
    static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(text(list, i, R.id.department_code));
        }
        return codes;
    }

    static float salesOfShop(LocalDate from, LocalDate to) {
        float sum = 0;
        // Sums totalSales over every key-figure entry of the first department in the response, for
        // the given range.
        for (JsonElement k : StubCalls.call("manager", "GET", "/ddd/manager/data/GALSARIX/10/" + from + "/" + to, null).getAsJsonObject()
                .getAsJsonArray("departments").get(0).getAsJsonObject().getAsJsonArray("keyFigures")) {
            sum += k.getAsJsonObject().get("totalSales").getAsFloat();
        }
        return sum;
    }

    @Test
    public void pagesShowKeyFiguresOfPeriodAndChosenDepartments() {
        LocalDate today = new LocalDate();
        Activity main = PaydayHost.signedIn("manager", "manager1");
        PaydayHost.openDrawerEntry(main, "Statistics");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Day", tabs.getTabAt(0).getText().toString());
        assertEquals("Month", tabs.getTabAt(1).getText().toString());
        Fragment screen = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment day = screen.getChildFragmentManager().findFragmentByTag("fragment:0");
        Fragment month = screen.getChildFragmentManager().findFragmentByTag("fragment:1");
        ListView days = day.getView().findViewById(R.id.listView), months = month.getView().findViewById(R.id.listView);
        // Both pages load asynchronously, so the test waits until each one lists its two
        // departments.
        assertTrue(PaydayHost.settle(() -> days.getAdapter().getCount() == 2 && months.getAdapter().getCount() == 2));
        int shop = codes(days).indexOf("SHOP");
        // Revenue is the rounded sum formatted with grouping in the default locale, so 12345.6
        // shows as 12,346.
        assertEquals(String.format("%,d", Math.round(salesOfShop(today, today))), text(days, shop, R.id.revenue));
        // The daily target of 15,000 is multiplied by the month's day count on the Month page, so
        // a 30-day month shows 450,000.
        assertEquals("15,000", text(days, shop, R.id.target));
        LocalDate first = today.withDayOfMonth(1), last = today.dayOfMonth().withMaximumValue();
        assertEquals(String.format("%,d", 15000 * last.getDayOfMonth()), text(months, codes(months).indexOf("SHOP"), R.id.target));
        assertEquals(first.toString("MMM dd, yyyy") + " - " + last.toString("MMM dd, yyyy"),
                ((TextView) month.getView().findViewById(R.id.date)).getText().toString());
        // Previous moves the Month page back one month; before is the last day of that month, and
        // its day number gives that month's length.
        month.getView().findViewById(R.id.previous).performClick();
        LocalDate before = first.minusDays(1);
        assertTrue(PaydayHost.settle(() -> months.getAdapter().getCount() == 2
                && String.format("%,d", 15000 * before.getDayOfMonth()).equals(text(months, codes(months).indexOf("SHOP"), R.id.target))));
        assertEquals(before.withDayOfMonth(1).toString("MMM dd, yyyy") + " - " + before.toString("MMM dd, yyyy"),
                ((TextView) month.getView().findViewById(R.id.date)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.select_department);
        // Only the Cafe index is passed to setSelectedIndices, which replaces the current
        // selection, so both pages must end up showing just CAFE.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndices(new Integer[]{dialog.getItems().indexOf("Cafe")});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(PaydayHost.settle(() -> codes(days).equals(Arrays.asList("CAFE")) && codes(months).equals(Arrays.asList("CAFE"))));
    }

    /**
     * Boxed parameters let a test pass null for a missing figure.
     */
    static KeyFiguresResponse figures(Float sales, Float lastYear, Float budget, Integer customers, Integer people) {
        KeyFiguresResponse k = new KeyFiguresResponse();
        k.totalSales = sales;
        k.lastYearTotalSales = lastYear;
        k.budgetValue = budget;
        k.numberOfCustomers = customers;
        k.numberOfPeople = people;
        return k;
    }

    /**
     * Only the department id is set, and the varargs become one key-figure entry per day.
     */
    static DddDepartmentInfoResponse department(long id, KeyFiguresResponse... days) {
        DddDepartmentInfoResponse d = new DddDepartmentInfoResponse();
        d.department = new DepartmentResponse();
        d.department.id = id;
        d.keyFigures = Arrays.asList(days);
        return d;
    }

    @Test
    public void convertorSumsAndAveragesPerDepartment() {
        DddResponse data = new DddResponse();
        // Department 1 has three days, the last of them all null, while department 2 has a single
        // day.
        data.departments = Arrays.asList(
                department(1, figures(120f, 100f, 100f, 3, 10), figures(30f, 0f, 100f, 5, 0), figures(null, null, null, null, null)),
                department(2, figures(90f, 100f, 60f, 6, 3)));
        StatisticsConvertor convertor = new StatisticsConvertor();
        convertor.convert(data);
        DepartmentStatistics first = convertor.getResult().get(0), second = convertor.getResult().get(1);
        // 120 + 30 = 150, and the null day adds nothing.
        assertEquals(150f, first.getTotalSales(), 0.001f);
        assertEquals(200f, first.getTotalTarget(), 0.001f);
        // 150 of a 200 target is 75 percent.
        assertEquals(75f, first.getSalesPercent(), 0.001f);
        // 1.2 equals 120 / 100, the sales of the only day that has nonzero last-year sales.
        assertEquals(1.2f, first.getRevenueIndex(), 0.001f);
        // 0.3 equals 3 / 10, the customers and people of the only day whose people count is
        // nonzero.
        assertEquals(0.3f, first.getHitRate(), 0.001f);
        assertTrue(first.getBasketSize().isNaN());
        // Department 2: 90 of a 60 target is 150 percent, and 6 customers over 3 people give 2.
        assertEquals(150f, second.getSalesPercent(), 0.001f);
        assertEquals(2f, second.getHitRate(), 0.001f);
        // The maximum is taken over departments, max(75, 150).
        assertEquals(150f, convertor.getMaximumSalesPercent(), 0.001f);
    }

    @Test
    public void pagesComeBackWhenTheScreenIsRecreated() {
        PaydayHost.signedIn("manager", "manager1");
        // A second MainActivity is built here; it relies on the sign-in state left by signedIn.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PaydayHost.openDrawerEntry(main.get(), "Statistics");
        // After the activity is recreated, the page fragments must be findable again by tag and
        // have views, or the assertion below throws or fails.
        main.recreate();
        PaydayHost.settle(5);
        Fragment screen = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("fragment:0").getView().findViewById(R.id.listView));
    }

    static float weight(View row, int bar) {
        // Reads the layout weight of one bar, which requires the bar's parent to be a
        // LinearLayout.
        return ((LinearLayout.LayoutParams) row.findViewById(bar).getLayoutParams()).weight;
    }

    @Test
    public void barsOfTargetExceededOrMissingPercentAndRecycledRowsStartCollapsed() {
        DddResponse data = new DddResponse();
        // Department 1 reaches 150 percent of target and department 2 has all zeros, so its
        // percent is 0 / 0.
        data.departments = Arrays.asList(department(1, figures(150f, 100f, 100f, 3, 10)), department(2, figures(0f, 0f, 0f, 0, 0)));
        StatisticsConvertor convertor = new StatisticsConvertor();
        convertor.convert(data);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatisticsAdapter adapter = new StatisticsAdapter(activity);
        adapter.replaceItems(convertor.getResult(), convertor.getMaximumSalesPercent());
        ListView list = new ListView(activity);

        View row = adapter.getView(0, null, list);
        // Department 1's 150 percent equals the maximum, so the padding bar gets no weight.
        assertEquals(0f, weight(row, R.id.bar_padding), 0f);
        // Clicking the row's base view expands it and shows its key figures.
        row.findViewById(R.id.base_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.key_figures).getVisibility());

        assertTrue(convertor.getResult().get(1).getSalesPercent().isNaN());
        // Reuses the expanded row as convertView for another item, which must collapse it again.
        adapter.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.key_figures).getVisibility());
        // With a NaN percent, all four bars get zero weight.
        for (int bar : new int[]{R.id.bar_total_sales, R.id.bar_over_target, R.id.bar_missing, R.id.bar_padding}) {
            assertEquals(0f, weight(row, bar), 0f);
        }
    }
}

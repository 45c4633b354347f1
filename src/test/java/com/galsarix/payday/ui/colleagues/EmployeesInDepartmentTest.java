/*
 * Robolectric tests of the manager's employees-in-department screen, where a department spinner
 * chooses the department shown in a sticky-header list. openEmployeesInDepartment fills the shared
 * fields and waits for rows. row reads an item's toString, which appears as "Full Name
 * (username)".
 */
package com.galsarix.payday.ui.colleagues;

import android.support.v7.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.ui.base.PaydayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmployeesInDepartmentTest {

    private PaydayActivity main;
    private Spinner departments;
    private StickyListHeadersListView list;

    private void openEmployeesInDepartment() {
        // Only the manager account is used here, since the tests expect the department spinner and
        // this drawer entry.
        main = (PaydayActivity) PaydayHost.signedIn("manager", "manager1");
        PaydayHost.openDrawerEntry(main, "Employees in department");
        departments = main.findViewById(R.id.departmentSpinner);
        list = main.findViewById(R.id.stickyList);
        // Waits for the first load, so the counts below are not taken from an empty adapter.
        PaydayHost.settle(() -> list.getAdapter().getCount() > 0);
    }

    private String row(int i) {
        return list.getAdapter().getItem(i).toString();
    }

    @Test
    public void managerChoosesDepartmentAndOpensEmployee() {
        openEmployeesInDepartment();
        // Cafe is listed first, but Shop Centre is selected at open, and it holds three employees
        // with Anna Holm first.
        assertEquals(2, departments.getCount());
        assertEquals("Cafe", departments.getItemAtPosition(0).toString());
        assertEquals("Shop Centre", departments.getSelectedItem().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Anna Holm (anna)", row(0));

        departments.setSelection(0);
        // Changing the spinner reloads the list asynchronously, so the test waits for the single
        // Cafe row rather than using a fixed settle.
        PaydayHost.settle(() -> list.getAdapter().getCount() == 1);
        assertEquals("Peter Dahl (peter)", row(0));
        list.getWrappedList().performItemClick(null, 0, 0);
        PaydayHost.settle(3);
        assertEquals("Peter Dahl", ((TextView) main.findViewById(R.id.name)).getText().toString());
        // The detail opened from this list shows the position, here Barista, in place of the
        // department.
        assertEquals("Barista", ((TextView) main.findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void searchStaysInChosenDepartment() {
        openEmployeesInDepartment();
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.search).getActionView();
        // Emma works in Shop Centre and is found. Peter works only in Cafe, so the same search
        // yields no rows while Shop Centre is chosen.
        search.setQuery("Emma", false);
        PaydayHost.settle(3);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Emma Larsen (employee)", row(0));
        search.setQuery("Peter", false);
        PaydayHost.settle(3);
        assertEquals(0, list.getAdapter().getCount());
    }
}

/*
 * Two-pane host for department employees. It provides the list fragment, an employee detail
 * fragment keyed by EMPLOYEE_ID, and the title. As a MessageForPaydayAction, it lets the detail
 * fragment show its send-message item. When that item is picked, it opens a message fragment for
 * the chosen employee. The new fragment goes into the right pane when one is available, and
 * otherwise into the left pane as a back-stack entry.
 */
package com.galsarix.payday.ui.colleagues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.galsarix.payday.R;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.ui.DetailDisplayer;
import com.galsarix.payday.ui.base.LeftRightSynchronizablePaydayFragment;
import com.galsarix.payday.ui.messageforpayday.MessageForPaydayFragment;

public class EmployeeInDepartmentFragment extends LeftRightSynchronizablePaydayFragment implements DetailDisplayer, MessageForPaydayAction {

    /**
     * Registers the colleagues synchronizer in the inherited synchronizers collection at
     * construction time.
     */
    public EmployeeInDepartmentFragment() {
        synchronizers.add(ColleaguesSynchronizer.class);
    }

    @Override
    protected Fragment createListFragment() {
        return new EmployeeInDepartmentListFragment();
    }

    @Override
    protected Fragment createDetailFragmentWithArguments(long colleagueId) {
        Fragment fragment = new EmployeeDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EmployeeDetailFragment.EMPLOYEE_ID, colleagueId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by EmployeeDetailFragment when its send-message menu item is chosen.
     */
    @Override
    public void displayMessageForPaydayFragment(Employee employee) {
        Fragment fragment = createMessageForPaydayFragmentWithArguments(employee);
        // With a right pane, the message fragment replaces the right-pane content without a
        // back-stack entry, and the list stays visible.
        if (rightPaneAvailable) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.right, fragment)
                    .commit();
        } else {
            // On one pane, the message screen covers the list. It is marked as a detail, the up
            // arrow is shown, and the replacement is added to the back stack so Back returns to
            // the previous fragment.
            displayingDetail = true;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.left, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private Fragment createMessageForPaydayFragmentWithArguments(Employee employee) {
        MessageForPaydayFragment fragment = new MessageForPaydayFragment();
        Bundle args = new Bundle();
        // The employee is passed in its simple parcelable form under the "employee" key.
        args.putParcelable("employee", employee.toSimpleEmployee());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.employees);
    }
}

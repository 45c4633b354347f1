/*
 * Binds the department spinner of the employees-in-department fragment to its view and clears it
 * again on reset. It does so after running the parent list fragment's own bindings and resets, so
 * the inherited views are handled too.
 */
package com.galsarix.payday.ui.colleagues;

import android.widget.Spinner;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class EmployeeInDepartmentListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, com.galsarix.payday.ui.colleagues.EmployeeInDepartmentListFragment target, Object source) {
    com.galsarix.payday.ui.colleagues.ColleaguesListFragment$$ViewInjector.inject(finder, target, source);
    // findRequiredView fails with an exception naming this field if the layout has no view with
    // this id.
    target.departmentSpinner = (Spinner) finder.findRequiredView(source, R.id.departmentSpinner, "field 'departmentSpinner'");
  }

  public static void reset(com.galsarix.payday.ui.colleagues.EmployeeInDepartmentListFragment target) {
    com.galsarix.payday.ui.colleagues.ColleaguesListFragment$$ViewInjector.reset(target);
    target.departmentSpinner = null;
  }
}

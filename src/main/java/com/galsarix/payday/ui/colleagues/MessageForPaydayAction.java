/*
 * Callback through which a host is asked to show the message-for-payday fragment for one employee.
 */
package com.galsarix.payday.ui.colleagues;

import com.galsarix.payday.model.employee.Employee;

public interface MessageForPaydayAction {
    void displayMessageForPaydayFragment(Employee employee);
}

/*
 * One receiver of a message: whether they were an original receiver, and when they were added or
 * removed.
 */
package com.galsarix.payday.api.dto.messages;

import com.galsarix.payday.api.dto.EmployeeResponse;

public class MessageRecieverResponse {
    public long id;
    public boolean originalReciever;
    public EmployeeResponse employee;
    public String dateAdded;
    public String dateRemoved;
}

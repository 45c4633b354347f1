/*
 * One reply in a message thread: sender, date, body, approval state and date, and the
 * onlyForPayDay and isPayDayReply flags.
 */
package com.galsarix.payday.api.dto.messages;

import com.galsarix.payday.api.dto.EmployeeResponse;

public class MessageReplyResponse {
    public long id;
    public EmployeeResponse sender;
    public String sentDate;
    public String body;
    public boolean approved;
    public String approvedDate;
    public boolean onlyForPayDay;
    public boolean isPayDayReply;
}

/*
 * One message-board post: who posted it, when, and its header and body text.
 */
package com.galsarix.payday.api.dto.messageboard;

import com.galsarix.payday.api.dto.EmployeeResponse;

public class MessageBoardDto {
    public long id;
    public String postedTime;
    public EmployeeResponse postedBy;
    public String header;
    public String body;
}

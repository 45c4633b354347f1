/*
 * A message as returned by the API: sender, title, body, sent date text, approval and closed
 * states, receivers, replies and type. It also carries flags for inbox hiding and for new and
 * unread state.
 */
package com.galsarix.payday.api.dto.messages;

import com.galsarix.payday.api.dto.EmployeeResponse;

import java.util.List;

public class MessageItemResponse {
    public long id;
    public EmployeeResponse sender;
    public String title;
    public String body;
    public String sentDate;
    public boolean employeeApproved;
    public boolean approved;
    public boolean requireEmployeeApproval;
    public boolean closed;
    public boolean hideFromEmployeeInbox;
    /**
     * Holds only a count; the documents themselves are not part of this object.
     */
    public int countMessageDocuments;

    public boolean deleted;
    public List<MessageRecieverResponse> recievers;
    public boolean isNewMessage;
    public boolean isUnread;
    public List<MessageReplyResponse> messageReplies;

    public MessageTypeResponse messageType;
    public boolean isPayDayMessage;
}

/*
 * Action type attached to a message type, identified by id and name.
 */
package com.galsarix.payday.api.dto.messages;

public class MessageActionTypeResponse {
    public long id;
    public String name;
}

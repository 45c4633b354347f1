/*
 * Message type with its name, visibility flags for users and department leaders, allowed action
 * types and a system-type flag.
 */
package com.galsarix.payday.api.dto.messages;

import java.util.List;

public class MessageTypeResponse {
    public long id;
    public String name;
    public boolean isVisibleForUser;
    public boolean isVisibleForDepartmentLeader;
    public List<MessageActionTypeResponse> messageActionTypes;
    public boolean isSystemMessageType;

    /**
     * Prints only id and name, for example MessageTypeResponse{id=3, name='Leave'}.
     */
    @Override
    public String toString() {
        return "MessageTypeResponse{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}

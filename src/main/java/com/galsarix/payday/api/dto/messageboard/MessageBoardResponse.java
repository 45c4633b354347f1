/*
 * Wrapper holding the list of message-board posts in items.
 */
package com.galsarix.payday.api.dto.messageboard;

import java.util.List;

public class MessageBoardResponse {
    public List<MessageBoardDto> items;
}

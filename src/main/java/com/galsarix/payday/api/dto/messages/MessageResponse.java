/*
 * Wrapper holding the list of messages in items.
 */
package com.galsarix.payday.api.dto.messages;

import java.util.List;

public class MessageResponse {
	public List<MessageItemResponse> items;
}

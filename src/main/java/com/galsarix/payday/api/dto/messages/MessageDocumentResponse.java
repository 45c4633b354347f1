/*
 * Wrapper holding the list of message documents in items.
 */
package com.galsarix.payday.api.dto.messages;

import java.util.List;

public class MessageDocumentResponse {
    public List<MessageDocumentItemResponse> items;
}

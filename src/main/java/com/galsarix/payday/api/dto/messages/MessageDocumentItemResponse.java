/*
 * Metadata for one document attached to a message: uploader, content type, file name, upload date,
 * description and deleted flag.
 */
package com.galsarix.payday.api.dto.messages;

import com.galsarix.payday.api.dto.EmployeeResponse;

public class MessageDocumentItemResponse {
    public long id;
    public EmployeeResponse employee;
    public String contentType;
    public String uploadedDate;
    public String description;
    public boolean deleted;
    public String fileName;
}

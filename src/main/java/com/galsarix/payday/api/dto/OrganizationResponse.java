/*
 * Organization record with its code and the list of its departments.
 */
package com.galsarix.payday.api.dto;

import java.util.List;

public class OrganizationResponse {
	public Long id;
	public String organizationCode;
	public List<DepartmentResponse> departments;
}

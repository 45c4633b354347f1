/*
 * Department record from the API, with its owning organization, code, description, registration
 * and active flags.
 */
package com.galsarix.payday.api.dto;

public class DepartmentResponse {
	public long id;
	public OrganizationResponse organization;
	public String departmentCode;
	public String description;
	public boolean allowRegistrations;
	public boolean active;

}

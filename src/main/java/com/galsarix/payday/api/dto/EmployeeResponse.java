/*
 * Employee profile from the API: names, birthday, contact details, address, image URLs and
 * position. It also carries the home department, that department's description and the departments
 * the employee manages externally. Dates stay as unparsed strings.
 */
package com.galsarix.payday.api.dto;

import java.util.List;

public class EmployeeResponse {
	public Long id;
	public String userName;
	public String firstName;
	public String lastName;
	public String middleName;
	public String birthday;
	public String privateEmail;
	public String workEmail;
	public String workMobilePhone;
	public String workDirectWorkPhone;
	public String privateMobilePhone;
	public String street1;
	public String street2;
	public String zip;
	public String city;
	public String smallImageUrl;
	public String largeImageUrl;
	public DepartmentResponse department;
	public String departmentDescription;
	public List<DepartmentResponse> externalDepartmentManagerFor;
	public String position;

}

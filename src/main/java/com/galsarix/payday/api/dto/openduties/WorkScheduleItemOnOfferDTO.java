/*
 * One schedule item offered as an open duty: employee, date, note, department code, break flag and
 * times, and an isChecked flag.
 */
package com.galsarix.payday.api.dto.openduties;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.galsarix.payday.api.dto.PayDayApiTime;

public class WorkScheduleItemOnOfferDTO {
	public Integer id;
	public Integer employeeId;
	public String userName;

	public String date;
	public String note;
	public boolean hasBreak;

	/**
	 * break is a Java keyword, so the JSON "break" member maps to breakTime. All three times are
	 * read through the PayDayApiTime adapter. Fields the JSON omits keep their starting instance
	 * with null millis.
	 */
	@SerializedName("break") @JsonAdapter(PayDayApiTime.class)
	public PayDayApiTime breakTime = new PayDayApiTime(null);
	@JsonAdapter(PayDayApiTime.class)
	public PayDayApiTime startTime = new PayDayApiTime(null);
	@JsonAdapter(PayDayApiTime.class)
	public PayDayApiTime endTime = new PayDayApiTime(null);
	public String departmentCode;
	public boolean isChecked;
}

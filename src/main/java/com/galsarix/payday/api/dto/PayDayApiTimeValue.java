/*
 * Object form of a time value; PayDayApiTime reads totalMilliseconds from its value member.
 */
package com.galsarix.payday.api.dto;

public class PayDayApiTimeValue {
	public long totalMilliseconds;

}

/*
 * Serves both as a Gson deserializer and as the value it produces: a time held as optional epoch
 * milliseconds. deserialize accepts a string in one of three layouts, or an object whose value
 * member carries totalMilliseconds. When nothing matches, it returns an instance with null millis.
 * The static date, millis and format helpers treat a null instance the same as null millis. The
 * instance versions just pass this to them.
 */
package com.galsarix.payday.api.dto;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayDayApiTime implements JsonDeserializer<PayDayApiTime> {
	@Override
	public PayDayApiTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// JSON null, unparseable text, arrays and objects without a usable value all give an
		// instance with null millis, never a null reference.
		if (json.isJsonNull()) {
			return new PayDayApiTime(null);
		}
		if (json.isJsonPrimitive()) {
			// "yyyy-MM-dd'T'HH:mm:ss"
			String value = json.getAsString();
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				return new PayDayApiTime(dateTimeFormat.parse(value).getTime());
			} catch (ParseException e) {
				// Tried before HH:mm because DateFormat.parse(String) may stop before the end of
				// the text, so HH:mm would accept "08:30:15" and drop the seconds. Time-only
				// values fall on the epoch day in the default time zone.
				SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss");
				try {
					return new PayDayApiTime(timeWithSecondsFormat.parse(value).getTime());
				} catch (ParseException e1) {
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					try {
						return new PayDayApiTime(timeFormat.parse(value).getTime());
					} catch (ParseException e2) {
						return new PayDayApiTime(null);
					}
				}
			}
		}
		if (json.isJsonObject()) {
			JsonObject obj = json.getAsJsonObject();
			JsonElement value = obj.get("value");
			// If this yields null, the final fallback returns null millis; a value object without
			// totalMilliseconds gives 0.
			PayDayApiTimeValue ret = context.deserialize(value, PayDayApiTimeValue.class);
			if (ret != null) {
				return new PayDayApiTime(ret.totalMilliseconds);
			}
		}
		return new PayDayApiTime(null);
	}

	private Long millis;

	public static Date date(PayDayApiTime apiTime) {

		if (apiTime != null && apiTime.millis != null) {
			return new Date(apiTime.millis);
		}
		return null;
	}

	public Date date() {
		return date(this);
	}

	public static Long millis(PayDayApiTime apiTime) {
		return apiTime == null ? null : apiTime.millis;
	}

	public Long millis() {
		return millis(this);
	}

	public PayDayApiTime(Long millis) {
		super();
		this.millis = millis;
	}

	/**
	 * Renders only hours and minutes in the default time zone, so a value parsed from "08:30:15"
	 * formats as "08:30". A null argument or null millis gives null.
	 */
	public static String format(PayDayApiTime value) {
		if (value == null) {
			return null;
		}
		Date time = date(value);
		if (time == null) {
			return null;
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		return timeFormat.format(time);
	}

	public String format() {
		return format(this);
	}

}

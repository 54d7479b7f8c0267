/*
 * Gson adapter that converts Date to and from strings of the form "/Date(millis+0800)/".
 * Serialization writes the epoch milliseconds followed by a fixed +0800 suffix. Deserialization
 * keeps only the number inside the parentheses and ignores any offset.
 */
package com.android.basesupport.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSStyleDateSeserializer implements JsonDeserializer<Date>,
		JsonSerializer<Date> {
	/**
	 * The +0800 is literal text and is never computed from the date.
	 */
	private static final String MSStyleDatePattern = "/Date(%d+0800)/";

	/**
	 * Group 2 lazily captures the millisecond text, and group 3 takes an optional suffix that
	 * starts with a sign. For example, "/Date(1500000000000+0800)/" gives group 2 "1500000000000".
	 */
	private static final String JSONDateToMilliseconds = "\\/(Date\\((-*.*?)([\\+\\-].*)?\\))\\/";

	private static final Pattern pattern = Pattern
			.compile(JSONDateToMilliseconds);

	@Override
	public Date deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		String p = json.getAsJsonPrimitive().getAsString();

		Matcher matcher = pattern.matcher(p);
		// Only the matched part is replaced, so input that does not match reaches Long.parseLong
		// unchanged and raises NumberFormatException.
		String result = matcher.replaceAll("$2");

		long longTime = Long.parseLong(result);

		Date date = new Date(longTime);

		return date;
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {

		String format = String.format(MSStyleDatePattern, src.getTime());

		return context.serialize(format, String.class);
	}

}

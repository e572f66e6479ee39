/*
 * Turns JSON text into an object and swallows parse errors.
 */
package com.cylalix.wicity.core;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

	/** The text parsed as a JSON object, null when it is null or not an object. */
	public static JSONObject stringToJsonObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Trimmed first so surrounding whitespace does not matter; array text fails here and
			// gives null.
			return new JSONObject(text.trim());
		} catch (JSONException e) {
			return null;
		}
	}
}

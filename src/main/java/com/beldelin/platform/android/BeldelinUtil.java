/*
 * Logging and JSON helpers.
 */
package com.beldelin.platform.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BeldelinUtil {
	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Joins entries of the form key":"value into one JSON object. */
	public static String listToJson(List<String> list) {
		StringBuilder json = new StringBuilder("{");
		for (String entry : list) {
			// A length above 1 means an entry already follows the brace, so commas separate the
			// entries.
			if (json.length() > 1) {
				json.append(',');
			}
			// Entries are not escaped: a":"1 and b":"2 give {"a":"1","b":"2"}, and an empty list
			// gives {}.
			json.append('"').append(entry).append('"');
		}
		return json.append('}').toString();
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}

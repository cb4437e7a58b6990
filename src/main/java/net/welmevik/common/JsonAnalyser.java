/*
 * Reads one string value from a JSON object by key, logging the lookup, and returns "" when the
 * key is absent or its value cannot be read as a string.
 */
package net.welmevik.common;

import org.json.JSONException;
import org.json.JSONObject;

import net.welmevik.common.FmaLogger.Level;

public class JsonAnalyser {

	static final String TAG = "JsonAnalyser";
	
	public static String extraValue(JSONObject jCommand, String key) {
		FmaLogger.put(Level.DEBUG, TAG, "extraVlue()");
		FmaLogger.put(Level.DEBUG, TAG, "  key is " + key);
		
		// Starting from "" means callers cannot tell a missing key from a key whose value is the
		// empty string.
		String value = "";
		
		try {
			value = jCommand.getString(key);
			FmaLogger.put(Level.DEBUG, TAG, "  value is " + value);
		} catch (JSONException e) {
			FmaLogger.put(Level.DEBUG, TAG, "  no \"" + key + "\"");
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
		}
		
		return value;
	}

}

/*
 * Reads typed values from a JSONObject without throwing, and falls back to a default when the
 * object is null, the key is absent or the value cannot be converted.
 */
package com.selnovex.sphere.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static String getString(JSONObject jsonResponse, String key) {
		if(jsonResponse != null && jsonResponse.has(key)) {
			try {
				return jsonResponse.getString(key);
			} catch (JSONException e) {
				LogUtil.printStackTrace(e);
			}
		}
		
		return "";
	}
	
	public static long getLong(JSONObject jsonResponse, String key) {
		if(jsonResponse != null && jsonResponse.has(key)) {
			try {
				return jsonResponse.getLong(key);
			} catch (JSONException e) {
				LogUtil.printStackTrace(e);
			}
		}
		
		// -1 marks a missing or unreadable long, so it cannot be told apart from a stored -1.
		return -1;
	}
	
	public static int getInt(JSONObject jsonResponse, String key, int defaultValue) {
		if(jsonResponse != null && jsonResponse.has(key)) {
			try {
				return jsonResponse.getInt(key);
			} catch (JSONException e) {
				LogUtil.printStackTrace(e);
			}
		}
		
		return defaultValue;
	}
}

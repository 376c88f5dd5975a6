/*
 * Static helpers for analytics input: a millisecond wall-clock timestamp, a validator for event or
 * parameter names that logs why it rejects one, and a trimmer that caps value strings at a fixed
 * length.
 */
package com.selnovex.sphere.analytics.util;

import com.selnovex.sphere.analytics.common.AnalyticsConfig;
import com.selnovex.sphere.util.LogUtil;

public class AnalyticsUtil {

	private static final String TAG = "AnalyticsUtil";

	/**
	 * @return current timestamp
	 */
	public static long currentTimestamp() {
		return System.currentTimeMillis();
	}

	private static final int UNDERSCORE = '_';

	public static boolean checkValidName(String kind, String name) {
		if (name == null) {
			LogUtil.ee(TAG, "Name is required and can't be null. "+kind+": "+name);
			return false;
		}

		if (name.length() == 0) {
			LogUtil.ee(TAG, "Name is required and can't be empty. "+kind+": "+name);
			return false;
		}

		// Names are walked by code point, not char, so a letter outside the basic plane counts as
		// one letter and is tested whole, and offset advances by 1 or 2 chars to match.
		int codePoint = name.codePointAt(0);
		if (!(Character.isLetter(codePoint) || (codePoint == UNDERSCORE))) {
			LogUtil.ee(TAG, "Name must start with a letter or _ (underscore). "+kind+": "+name);
			return false;
		}

		int length = name.length();
		int offset = Character.charCount(codePoint);
		while (offset < length) {
			codePoint = name.codePointAt(offset);
			if ((codePoint != UNDERSCORE) && !(Character.isLetterOrDigit(codePoint))) {
				LogUtil.ee(TAG, "Name must consist of letters, digits or _ (underscores). "+kind+": "+name);
				return false;
			}
			offset += Character.charCount(codePoint);
		}

		// The length limit is checked last and in UTF-16 chars, so a name made of two-char code
		// points reaches the limit with half as many letters.
		if (name.length() > AnalyticsConfig.NAME_LENGTH_LIMIT) {
			LogUtil.ee(TAG, "Names can be up to 40 characters long. "+kind+": "+name);
			return false;
		}

		return true;
	}

	public static String getLimitedValue(String value) {
		if(value != null && value.length() > AnalyticsConfig.VALUE_LENGTH_LIMIT) {
			return value.substring(0, AnalyticsConfig.VALUE_LENGTH_LIMIT);
		} else {
			// Null comes back as an empty string, so callers always get a non-null value.
			return (value == null) ? "" : value;
		}
	}
}

/*
 * Wraps android.util.Log behind two static switches and prefixes every tag with "SPHERE-". Both
 * flags start false, so no method here except ee writes anything until setIsLoggable is called.
 * The methods v, w and e need only the loggable flag, while i, d, printStackTrace and println also
 * need debug mode.
 */
package com.selnovex.sphere.util;

import android.util.Log;

import org.json.JSONObject;

public class LogUtil{
	private static boolean IS_LOGGABLE;
	private static boolean DEBUG_MODE;
	private static final String PREFIX = "SPHERE-";
	
	
	public static boolean isDebug() {
		// Debug output requires both flags, so setIsDebug(true) alone enables nothing.
		return IS_LOGGABLE && DEBUG_MODE;
	}
	
	public static void setIsDebug(boolean isDebug) {
		DEBUG_MODE = isDebug;
	}
	
	public static boolean isLoggable() {
		return IS_LOGGABLE;
	}
	
	public static void setIsLoggable(boolean isLoggable) {
		IS_LOGGABLE = isLoggable;
	}
	
	public static void v(String TAG, String msg) {
		if(isLoggable()) Log.v(PREFIX + TAG, msg);
	}
	public static void i(String TAG, String msg) {
		if(isDebug()) Log.i(PREFIX + TAG, msg);
	}
	public static void d(String TAG, String msg) {
		if(isDebug()) Log.d(PREFIX + TAG, msg);
	}
	public static void d(String TAG, JSONObject msg) {
		if(isDebug()) Log.d(PREFIX + TAG, msg.toString());
	}
	public static void w(String TAG, String msg) {
		if(isLoggable()) Log.w(PREFIX + TAG, msg);
	}
	public static void e(String TAG, String msg) {
		if(isLoggable()) Log.e(PREFIX + TAG, msg);
	}
	// Always logged, regardless of the loggable flag
	public static void ee(String TAG, String msg) {
		Log.e(PREFIX + TAG, msg);
	}
	
	public static void printStackTrace(Exception e) {
		// Stack traces go to standard error, not to the tagged log.
		if(isDebug())
			e.printStackTrace();
	}
	public static void println(int priority, String TAG, String msg) {
		if(isDebug())
			Log.println(priority,PREFIX + TAG, msg);
	}
	
}

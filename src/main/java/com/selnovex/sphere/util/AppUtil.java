/*
 * Opens URLs with Android ACTION_VIEW intents, trying the Play Store app first and then falling
 * back to any handler; it also offers a shift cipher over lowercase letters and digits.
 */
package com.selnovex.sphere.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App util
 */
public class AppUtil {
	private static final String TAG = "AppUtil";
	
	/**
	 * startActivityForPlayStore
	 * 
	 * @param context
	 *            application context
	 * @param url
	 *            url to open in the Play Store
	 */
	public static boolean startActivityForPlayStore(Context context, String url) {
		LogUtil.d(TAG, "startActivityForPlayStore, url=("+ url +")");
		if (context == null || url == null) {
			return false;
		}
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url.trim()));
			// NEW_TASK is needed because starting an activity from a non-activity context, such as
			// an application context, requires it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Binding the intent to the Play Store package makes startActivity throw
			// ActivityNotFoundException when that app is missing, which sends control to the
			// generic startActivity fallback below.
			intent.setPackage("com.android.vending");
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			LogUtil.printStackTrace(e);
		}
		
		return startActivity(context, url);
	}
	
	/**
	 * startActivity
	 * 
	 * @param context
	 *            application context
	 * @param url
	 *            url to open
	 */
	public static boolean startActivity(Context context, String url) {
		LogUtil.d(TAG, "startActivity, url=("+ url +")");
		if (context == null || url == null) {
			return false;
		}
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url.trim()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		
		return false;
	}
	
	/**
	 * Shifts lowercase letters by shift mod 26 and digits by shift mod 10 and leaves every other
	 * character unchanged; for example "az9" with shift 3 gives "dc2".
	 */
	public static String caesar(String text, int shift) {
		String C = "";
		int shiftNumber = shift % 10;
		int shiftV = shift % 26;
		
		for (int i = 0; i < text.length(); i++) {
			char cc = text.charAt(i);
			if (Character.isLowerCase(cc)) {
				int n = (cc - 97 + shiftV) % 26;   //将映射的[0,25]区间的拿出来算  在加上shift量，得到新的n位置
				cc = (char) (97 + n);  //然后在回到[97,122]ASCII区间
			} else if (Character.isDigit(cc)) {
				//数字0-9映射到[0,9]区间，同样的找到新的n位置，再返回[48,57]去
				int n = (cc - 48 + shiftNumber) % 10;
				cc = (char) (48 + n);
			}
			C += cc;
		}
		return C;
	}

}

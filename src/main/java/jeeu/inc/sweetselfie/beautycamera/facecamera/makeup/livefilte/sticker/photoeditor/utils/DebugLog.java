/*
 * Log wrappers where debug and verbose output follow AppContants.BUILD_DEBUG and errors are always
 * logged.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils;

import android.util.Log;

public class DebugLog {
	/**
	 * Copied once when this class initializes, so later changes to BUILD_DEBUG do not affect these
	 * flags.
	 */
	public static final boolean VERBOSE = AppContants.BUILD_DEBUG;
	public static final boolean DEBUG = AppContants.BUILD_DEBUG;
	public static final boolean ERROR = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR) {
			Log.e(tag, msg);
		}
	}
}

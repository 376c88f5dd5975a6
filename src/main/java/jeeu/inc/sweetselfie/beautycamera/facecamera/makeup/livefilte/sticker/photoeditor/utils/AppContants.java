/*
 * Holds app-wide flags and settings as static fields. The low-memory flag set here is read by
 * AppUtil.processKillLowMemory, and BUILD_DEBUG gates debug logging in AppUtil and DebugLog.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppContants {
	private static final String TAG = "AppContants";

	public static final boolean APP_TEST_MODE = false;
	public static boolean BUILD_DEBUG=false;

	// 갤러리 메모리 최적화 사용
	public static final boolean GALLERY_MEMORY_OPTIMIZATION = true;

	public static int DEFAULT_JPEG_QUALITY = 85;
	public static boolean WARNING_LOW_MEMORY = false;

	/**
	 * Once set to true the flag makes every later processKillLowMemory call end the process; the
	 * toast appears only in debug builds and with a non-null context.
	 */
	public static void setWarningLowMemory(Context context, boolean warning) {
		WARNING_LOW_MEMORY = warning;
		if (BUILD_DEBUG) {
			Log.e(TAG, "onLowMemory!!");
			if(context!=null) Toast.makeText(context, "low memory", Toast.LENGTH_SHORT).show();
		}
	}

	public static final String sTempCaptureFilename = "capture-temp.jpg";
	public static final String sTempShareFilename = "share-temp.jpg";
}

/*
 * Flags whether the running Android version is JELLY_BEAN_MR2 or newer, named for video recording
 * support.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils;

import android.os.Build;

public class ApiHelper {
    public static final boolean SUPPORT_VIDEO_RECORDING = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
}

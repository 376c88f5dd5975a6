package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util;

import android.util.Log;

/**
 * Camera usage events (open failures, foregrounding), written to the log.
 */
public class UsageStatistics {
    private static final String TAG = "UsageStatistics";

    public static void onEvent(String category, String action, String label) {
        Log.i(TAG, category + "/" + action + "/" + label);
    }
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util;

import android.content.ContentResolver;

/**
 * HDR+ capture through the Gcam pipeline, which this app's camera does not have.
 */
public class GcamHelper {
    /**
     * Nothing to set up without Gcam.
     */
    public static void init(ContentResolver cr) {
    }
}

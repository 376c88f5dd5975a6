package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

/**
 * The shared storage the pictures go to.
 */
public class Storage {
    private static final String TAG = "Storage";

    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;

    /**
     * Free bytes of the shared storage, or UNAVAILABLE when none is mounted, PREPARING while it is
     * being checked, UNKNOWN_SIZE when it cannot be read.
     */
    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.i(TAG, "Fail to access external storage", e);
            return UNKNOWN_SIZE;
        }
    }

    /**
     * True when the image is gone from the media store.
     */
    public static boolean deleteImageWithResult(ContentResolver resolver, Uri uri) {
        try {
            return resolver.delete(uri, null, null) > 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot delete " + uri, e);
            return false;
        }
    }
}

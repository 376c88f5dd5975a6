package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.util.Log;

import java.io.IOException;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif.ExifInterface;

/**
 * EXIF of a captured JPEG.
 */
public class Exif {
    private static final String TAG = "CameraExif";

    /**
     * Unreadable data gives an ExifInterface with no tags.
     */
    public static ExifInterface getExif(byte[] jpegData) {
        ExifInterface exif = new ExifInterface();
        try {
            exif.readExif(jpegData);
        } catch (IOException e) {
            Log.w(TAG, "Failed to read EXIF data", e);
        }
        return exif;
    }

    /**
     * Degrees clockwise, 0 when the picture has no orientation tag.
     */
    public static int getOrientation(ExifInterface exif) {
        return exif.getOrientation();
    }
}

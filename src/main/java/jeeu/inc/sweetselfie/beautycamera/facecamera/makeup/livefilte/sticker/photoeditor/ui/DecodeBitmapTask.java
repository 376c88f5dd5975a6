/*
 * Decodes JPEG bytes on a background thread into a bitmap turned upright and optionally mirrored.
 * It reads the EXIF rotation and works out one rotation angle from it and the device and display
 * orientations. When a thumbnail is requested, a smaller decode is published first through
 * onLoadThumbBitmap. A full decode capped at MAX_PIXELS then follows and is delivered through
 * onLoadBitmap. Both callbacks run on the main thread and receive the cancel state.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.Exif;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif.ExifInterface;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;

public class DecodeBitmapTask extends AsyncTask<byte[], Bitmap, Bitmap> {

    /**
     * Pixel-count limits: an IMAGE thumbnail gets at least MIN_THUMB_PIXELS, and no decode exceeds
     * MAX_PIXELS.
     */
    public static final int MIN_THUMB_PIXELS = 1280 * 960;
    public static final int MAX_PIXELS = 11904192;

    private static final String TAG = "DecodeBitmapTask";

    private ExifInterface mExif;
    private int mDisplayOrientation = 0;
    private int mOrientation = 0;
    private boolean mMirror = false;
    private boolean mUseThumbnail = true;
    private int mMaxThumbPixels;
    private OnDecodeBitmapTaskListener mListener;

    public enum ThumbType {NONE, ICON, IMAGE};

    public DecodeBitmapTask(int displayOrientation, int orientation, boolean mirror,
                            ThumbType thumbType, int maxThumb,
                            OnDecodeBitmapTaskListener listener) {
        mDisplayOrientation = displayOrientation;
        mOrientation = orientation;
        mMirror = mirror;
        mListener = listener;
        mUseThumbnail = thumbType != ThumbType.NONE;
        // ICON keeps maxThumb as given, e.g. IMAGE with maxThumb 640*480 is raised to 1280*960.
        mMaxThumbPixels = thumbType == ThumbType.IMAGE ? Math.max(maxThumb, MIN_THUMB_PIXELS) : maxThumb;
        mMaxThumbPixels = Math.min(mMaxThumbPixels, MAX_PIXELS);
    }

    @Override
	protected Bitmap doInBackground(byte[]... params) {
    	Bitmap bitmap = null;
        byte[] imageData = params[0];
        mExif = Exif.getExif(imageData);
        int orientation = Exif.getOrientation(mExif);
        // Mirroring reverses the rotation direction, e.g. 90 becomes 270.
        if (mMirror) {
            orientation = (360 - orientation) % 360;
        }
        // Rotation relative to the device angle, kept in 0..359, e.g. EXIF 90 with device 0 gives
        // 90.
        int diff = (orientation - mOrientation + 360) % 360;
        // When that angle disagrees with the display and the EXIF angle differs from the device
        // angle, only the device angle is undone instead, e.g. device 90 gives 270.
        if (diff != mDisplayOrientation && orientation != mOrientation) {
        	diff = 360 - mOrientation;
        }
        if (mUseThumbnail) {
            bitmap = makeBitmap(imageData, diff, mMaxThumbPixels);
            if (bitmap != null) {
                publishProgress(bitmap);
            }
        }
        // The full decode runs even after a thumbnail was published.
        bitmap = makeBitmap(imageData, diff, MAX_PIXELS);
        return bitmap;
    }

    private Bitmap makeBitmap(byte[] data, int diff, int maxPixel) {
        Bitmap bitmap = CameraUtil.makeBitmap(data, maxPixel);
        if (bitmap == null) {
            return null;
        }
        // The mirror is pre-applied, so the flip happens in source coordinates before the
        // rotation.
        if (diff != 0 || mMirror) {
            Matrix matrix = new Matrix();
            if (diff != 0) {
                matrix.postRotate(diff);
            }
            if (mMirror) {
                matrix.preScale(-1f, 1f);
            }
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Recycles the source only when createBitmap returned a different bitmap.
            if (newBitmap != bitmap) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        if (mListener != null) {
            mListener.onLoadThumbBitmap(values[0], isCancelled());
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // bitmap is null when decoding failed.
        mListener.onLoadBitmap(bitmap, isCancelled());
    }

    public interface OnDecodeBitmapTaskListener {
        void onLoadThumbBitmap(Bitmap bitmap, boolean isCancelled);
        void onLoadBitmap(Bitmap bitmap, boolean isCancelled);
    }
}

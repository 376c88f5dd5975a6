package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.List;

/**
 * Helpers of the camera screen.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";
    private static final int FADE_DURATION = 300;

    /**
     * Tells the user why the camera cannot go on; leaving the dialog finishes the activity.
     */
    public static void showErrorAndFinish(final Activity activity, int msgId) {
        if (activity.isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(msgId)
                .setNeutralButton(android.R.string.ok, buttonListener)
                .show();
    }

    public static Rect rectFToRect(RectF rectF) {
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    /**
     * False when the camera lists no values at all.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static void fadeIn(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION);
    }

    public static void fadeOut(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Decodes a JPEG scaled down by a power of two so it holds at most maxNumOfPixels pixels; null
     * when it cannot be decoded.
     */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while ((long) options.outWidth * options.outHeight / ((long) sampleSize * sampleSize) > maxNumOfPixels) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Got oom exception ", e);
            return null;
        }
    }

    /**
     * Maps the camera driver's coordinates (-1000..1000 on both axes, as faces and focus areas
     * use them) to a view of the given size showing the preview.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
}

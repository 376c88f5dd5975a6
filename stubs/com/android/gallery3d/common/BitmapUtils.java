package com.android.gallery3d.common;

import android.graphics.Bitmap;

/**
 * Stand-in for the Gallery app's BitmapUtils: the member the app calls.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap down so its longer side is at most maxLength, keeping its aspect. Returns
     * the same instance when it already fits; recycles the source after scaling when asked.
     */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min((float) maxLength / width, (float) maxLength / height);
        if (scale >= 1.0f) {
            return bitmap;
        }
        Bitmap target = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }
}

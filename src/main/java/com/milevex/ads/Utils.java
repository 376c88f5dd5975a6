/*
 * Builds a bitmap of the given size that holds src stretched to fit, clipped to a
 * rounded-rectangle mask in which the chosen corners stay square.
 */
package com.milevex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class Utils {

    /**
     * Scales src to width x height and rounds its corners with a radius in dp. A corner whose
     * square flag is set stays square.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap src, int radius, int width, int height,
                                                boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radius is in dp, so 8 at a density of 2 gives 16 pixels.
        float r = radius * context.getResources().getDisplayMetrics().density;

        canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        // Corner patches are capped at half a side, so a 60 px radius on a 100 px wide bitmap
        // fills 50 px and does not pass the middle.
        int w = Math.round(Math.min(r, width / 2f));
        int h = Math.round(Math.min(r, height / 2f));
        if (squareTL) {
            canvas.drawRect(0, 0, w, h, paint);
        }
        if (squareTR) {
            canvas.drawRect(width - w, 0, width, h, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, height - h, w, height, paint);
        }
        if (squareBR) {
            canvas.drawRect(width - w, height - h, width, height, paint);
        }

        // SRC_IN keeps src only where the mask has alpha, which is softened along the anti-aliased
        // curves. The mode is set after the mask is drawn, so the mask itself draws normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, width, height), paint);
        return output;
    }
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Circles for style swatches and thumbnails.
 */
public class ShapeUtil {

	public static Drawable getCircleDrawable(int color) {
		return getCircleDrawable(color, 0, 0);
	}

	public static Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor) {
		return getCircleDrawable(color, strokeWidth, strokeColor, 0, 0);
	}

	/**
	 * A dash width of 0 draws a solid stroke; a stroke width of 0 draws none.
	 */
	public static Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor, float dashWidth, float dashGap) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
		}
		return drawable;
	}

	/**
	 * Null for an empty size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable == null || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Paints the pattern over the opaque part of a mutable bitmap (e.g. a filled circle), tiled
	 * or stretched to the bitmap. A pattern that does not decode leaves the bitmap as it is.
	 */
	public static void drawPattern(Context context, Bitmap target, int patternId, boolean repeat) {
		Bitmap pattern = BitmapFactory.decodeResource(context.getResources(), patternId);
		if (pattern == null) {
			return;
		}
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
		if (repeat) {
			paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			canvas.drawRect(bounds, paint);
		} else {
			canvas.drawBitmap(pattern, null, bounds, paint);
		}
		pattern.recycle();
	}

	/**
	 * The centred square of the bitmap, cut to a circle.
	 */
	public static Bitmap makeCircleBitmap(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}
}

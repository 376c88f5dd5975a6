package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from a Uri at a reduced size.
 */
public class ImageLoader {

	/**
	 * Decodes with the smallest power-of-two sample size that brings the chosen side (the shorter
	 * with useMin, else the longer) down to maxSideLength or less. originalBounds, when given,
	 * receives the full image size. Null when the Uri does not decode.
	 */
	public static Bitmap loadConstrainedBitmap(Uri uri, Context context, int maxSideLength,
			Rect originalBounds, boolean useMin) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		int w = options.outWidth;
		int h = options.outHeight;
		if (w <= 0 || h <= 0 || maxSideLength <= 0) {
			return null;
		}
		if (originalBounds != null) {
			originalBounds.set(0, 0, w, h);
		}

		int side = useMin ? Math.min(w, h) : Math.max(w, h);
		int sampleSize = 1;
		while (side > maxSideLength) {
			side /= 2;
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inMutable = true;
		return decode(context, uri, options);
	}

	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) that the image's metadata asks for.
	 */
	public static int getMetadataRotation(Context context, Uri uri) {
		if (ImageUtil.isFileUri(uri)) {
			try {
				ExifInterface exif = new ExifInterface(uri.getPath());
				switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
					case ExifInterface.ORIENTATION_ROTATE_90: return 90;
					case ExifInterface.ORIENTATION_ROTATE_180: return 180;
					case ExifInterface.ORIENTATION_ROTATE_270: return 270;
					default: return 0;
				}
			} catch (IOException e) {
				return 0;
			}
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (RuntimeException e) {
			// providers without an orientation column
		} finally {
			ImageUtil.closeSilently(cursor);
		}
		return 0;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			ImageUtil.closeSilently(is);
		}
	}
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class ImageUtil {

	public static void closeSilently(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	public static boolean isFileUri(Uri uri) {
		return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
	}

	/**
	 * The file behind a file: Uri, or the file MediaStore records for a content: Uri. Null when
	 * there is none.
	 */
	public static File getLocalFileFromUri(Context context, Uri uri) {
		if (uri == null) return null;
		if (isFileUri(uri)) {
			return new File(uri.getPath());
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return new File(cursor.getString(0));
			}
		} catch (RuntimeException e) {
			// providers without a DATA column
		} finally {
			closeSilently(cursor);
		}
		return null;
	}
}

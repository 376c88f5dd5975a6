/*
 * Pairs each supported image encoding with its file extension and MIME type, and picks one from a
 * file name, with JPG as the fallback.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util;

import android.graphics.Bitmap;

public enum OutputFormat {
	JPG(Bitmap.CompressFormat.JPEG, "jpg", "image/jpeg"), 
	PNG(Bitmap.CompressFormat.PNG, "png", "image/png");

	final Bitmap.CompressFormat format;
	final String ext;
	final String mimeType;

	OutputFormat(Bitmap.CompressFormat format, String extension, String contentType) {
		this.format = format;
		ext = extension;
		mimeType = contentType;
	}

	/**
	 * Compares by the underlying Bitmap compression format, so it matches exactly when both
	 * constants share one encoding.
	 */
	public boolean isEqual(OutputFormat other) {
		return other.format == format;
	}

	public String getExtension() {
		return ext;
	}

	public String getMimeType() {
		return mimeType;
	}

	public static OutputFormat getOutputFormatFromFileName(String fileName) {
		if (fileName == null)
			return JPG;

		// Lowercased so "photo.PNG" ends with "png" and maps to PNG; a null name, or one ending in
		// neither extension such as "a.jpeg", gives JPG.
		fileName = fileName.toLowerCase();
		for (OutputFormat f : values()) {
			if (fileName.endsWith(f.getExtension()))
				return f;
		}
		// default
		return JPG;
	}
}

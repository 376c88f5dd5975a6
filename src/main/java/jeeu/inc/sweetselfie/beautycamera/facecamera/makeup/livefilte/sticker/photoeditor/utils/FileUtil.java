/*
 * Copies a file at a path into a writable descriptor in 1024 byte chunks, leaving the source file
 * in place.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/**
	 * Null arguments throw IllegalArgumentException; the finally block closes both streams,
	 * flushing the output first, even when a read or write fails.
	 */
	public static void moveVideoFile(ParcelFileDescriptor pfd, String filePath) throws Exception {
		if (pfd == null || filePath == null) {
			throw new IllegalArgumentException();
		}

		InputStream is = new FileInputStream(filePath);
		OutputStream os = new FileOutputStream(pfd.getFileDescriptor());
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		} finally {
			is.close();
			os.flush();
			os.close();
		}
	}
}

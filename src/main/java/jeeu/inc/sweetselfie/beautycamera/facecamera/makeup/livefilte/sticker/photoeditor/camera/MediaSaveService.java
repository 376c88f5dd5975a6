package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif.ExifInterface;

/**
 * Saves pictures to the gallery (MediaStore) one after another on its own thread and reports each
 * result on the main thread. Bound by the camera screen for as long as it is started.
 */
public class MediaSaveService extends Service {
    private static final String TAG = "MediaSaveService";
    private static final int MAX_PENDING = 3;

    /**
     * Why the last save failed: ERROR_INSERT when the media store refused a new entry,
     * ERROR_WRITE when the picture could not be written into it.
     */
    public static final int ERROR_INSERT = 2000;
    public static final int ERROR_WRITE = 2001;
    public static int errorCode;

    private final IBinder mBinder = new LocalBinder();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private int mPending;

    public interface Listener {
        /**
         * Full while MAX_PENDING saves are waiting; the camera should take no more pictures then.
         */
        void onQueueStatus(boolean full);
    }

    public interface OnMediaSavedListener {
        /**
         * The gallery Uri of the picture, or null when saving failed (see errorCode).
         */
        void onMediaSaved(Uri uri);
    }

    public class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Saves the bitmap as a JPEG whose EXIF carries the source picture's tags (photoUri, if it can
     * be read) and the given orientation. overlayUri is the gallery entry this picture was saved
     * to before: it is overwritten instead of adding a copy, unless it is gone. The listener hears
     * the gallery Uri on the main thread.
     */
    public void saveBitmapToGallery(final Bitmap bitmap, final int orientation, final Uri photoUri,
                                    final Uri overlayUri, final OnMediaSavedListener l) {
        updatePending(1);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Uri uri = save(bitmap, orientation, photoUri, overlayUri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePending(-1);
                        if (l != null) {
                            l.onMediaSaved(uri);
                        }
                    }
                });
            }
        });
    }

    private void updatePending(int delta) {
        boolean wasFull = mPending >= MAX_PENDING;
        mPending += delta;
        boolean full = mPending >= MAX_PENDING;
        if (full != wasFull && mListener != null) {
            mListener.onQueueStatus(full);
        }
    }

    private Uri save(Bitmap bitmap, int orientation, Uri photoUri, Uri overlayUri) {
        ContentResolver resolver = getContentResolver();
        // One save at a time runs on the executor, so one temporary file serves.
        File temp = new File(getCacheDir(), "media-save-temp.jpg");
        try {
            ExifInterface exif = new ExifInterface();
            byte[] source = photoUri == null ? null : readAll(resolver, photoUri);
            if (source != null) {
                exif.readExif(source);
            }
            exif.setOrientation(orientation);
            exif.writeExif(bitmap, temp.getPath());

            if (overlayUri != null && copy(temp, resolver, overlayUri)) {
                return overlayUri;
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues(orientation));
            if (uri == null) {
                errorCode = ERROR_INSERT;
                return null;
            }
            if (!copy(temp, resolver, uri)) {
                resolver.delete(uri, null, null);
                errorCode = ERROR_WRITE;
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot save picture", e);
            errorCode = ERROR_WRITE;
            return null;
        } finally {
            temp.delete();
        }
    }

    private static ContentValues newValues(int orientation) {
        long now = System.currentTimeMillis();
        String title = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(now));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        return values;
    }

    /**
     * Null when the source cannot be read.
     */
    private static byte[] readAll(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /**
     * False when the entry cannot be written.
     */
    private static boolean copy(File file, ContentResolver resolver, Uri uri) {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(uri, "w")) {
            pipe(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot write " + uri, e);
            return false;
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}

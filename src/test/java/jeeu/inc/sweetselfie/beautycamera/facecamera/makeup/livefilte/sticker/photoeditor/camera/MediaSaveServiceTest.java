/*
 * Tests MediaSaveService's saving of a bitmap to the gallery, with native graphics so JPEG
 * encoding and decoding are real. Before each test the service is created and registered as the
 * binder returned by bindService. The main looper is then idled so the connection hands over the
 * service before a test starts. save() passes a 40 by 30 bitmap with orientation 90 and polls
 * until the listener fires. One test captures the written bytes and checks the URI, the image, its
 * EXIF orientation and the store's columns. The other makes every write throw and checks the null
 * URI, the error code and that no row is left.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSaveServiceTest {
    private MediaSaveService mService;
    private ShadowContentResolver mResolver;
    /**
     * Each test saves once into a fresh fake media store, and that single insert is expected to
     * get row id 1.
     */
    private final Uri mExpectedUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
    private Uri mSaved;
    /**
     * Set together with mSaved, so a listener call that reports null can be told apart from no
     * call yet.
     */
    private boolean mCalled;

    /** Binds the service as CameraActivity.bindMediaSaveService does. */
    @Before
    public void bind() {
        Application app = RuntimeEnvironment.getApplication();
        MediaSaveService created = Robolectric.buildService(MediaSaveService.class).create().get();
        // Maps the service's component to the binder from its own onBind, so the bind below
        // connects to the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaSaveService.class), created.onBind(null));
        app.bindService(new Intent(app, MediaSaveService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = ((MediaSaveService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs on the main looper, so idling it is what sets mService
        // before the resolver is read from it.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadowed resolver lets each test register the stream that the entry's content is
        // written to.
        mResolver = shadowOf(mService.getContentResolver());
    }

    private void save() throws InterruptedException {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The 90 passed here is the orientation later read back from the EXIF data and the store
        // row.
        mService.saveBitmapToGallery(photo, 90, null, null, new MediaSaveService.OnMediaSavedListener() {
            @Override
            public void onMediaSaved(Uri uri) {
                mSaved = uri;
                mCalled = true;
            }
        });
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper on
        // each pass so work the service posts there can run.
        for (int i = 0; i < 250 && !mCalled; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the listener was never called within the polling window.
        assertTrue(mCalled);
    }

    @Test
    public void savesJpegWithOrientationAndReportsUri() throws Exception {
        // The fake media store's own files cannot be closed on this JVM, so the entry's content
        // goes to a stream of the test.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        mResolver.registerOutputStream(mExpectedUri, gallery);
        save();

        assertEquals(mExpectedUri, mSaved);
        byte[] jpeg = gallery.toByteArray();
        // Decoding the captured bytes back to a 40 pixel wide bitmap shows a real image of the
        // saved photo was written.
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // The orientation is read from the JPEG bytes themselves, not only from the store's
        // column.
        assertEquals(90, Exif.getOrientation(Exif.getExif(jpeg)));
        try (Cursor c = mService.getContentResolver().query(mSaved, new String[] {
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.IS_PENDING}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(90, c.getInt(0));
            // IS_PENDING of 0 means the entry was published and is visible in the gallery.
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void failedWriteReportsNullAndErrorCode() throws Exception {
        // errorCode is static, so it is reset to keep a value from an earlier test from passing
        // the check.
        MediaSaveService.errorCode = 0;
        // Every single-byte write throws, so the service's write to the gallery entry fails on its
        // first byte.
        mResolver.registerOutputStream(mExpectedUri, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("no space left");
            }
        });
        save();

        assertNull(mSaved);
        // A failed write is reported both as a null URI to the listener and as ERROR_WRITE in the
        // static error code.
        assertEquals(MediaSaveService.ERROR_WRITE, MediaSaveService.errorCode);
        // The empty entry is not left in the gallery.
        try (Cursor c = mService.getContentResolver().query(mExpectedUri, null, null, null, null)) {
            // Zero rows for the expected URI shows the entry inserted for the failed save was
            // removed again.
            assertEquals(0, c.getCount());
        }
    }
}

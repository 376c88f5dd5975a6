package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * The camera screen as the tests drive it: two cameras, a camera that takes a real JPEG, no GL thread, the
 * save service bound, async work inline.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraScreenTestBase.JpegCamera.class, CameraScreenTestBase.NoGlThread.class})
public abstract class CameraScreenTestBase {
    static final int BLUE = 0xFF3366CC;
    static byte[] sJpeg;

    /** Robolectric's camera takes an empty picture; this one takes a blue 80x60 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            s.onShutter();
            jpeg.onPictureTaken(sJpeg, null);
        }
    }

    /** No GL here: what the preview's GL thread would filter is counted and kept, not run. */
    @Implements(GLSurfaceView.class)
    public static class NoGlThread extends ShadowGLSurfaceView {
        static int sQueued;
        static Runnable sLast;

        @Implementation
        protected void queueEvent(Runnable r) {
            sQueued++;
            sLast = r;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    PhotoUI mUI;

    @Before
    public void setUp() {
        Bitmap blue = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        blue.eraseColor(BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.JPEG, 95, out);
        sJpeg = out.toByteArray();
        NoGlThread.sQueued = 0;
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90 + 180 * id;
            ShadowCamera.addCameraInfo(id, info);
        }
        CameraHolder.instance().release();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaSaveService.class),
                Robolectric.buildService(MediaSaveService.class).create().get().onBind(null));
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** The camera allowed, the screen starts and the GL renderer's surface reaches the UI. */
    CameraActivity start(Class<? extends CameraActivity> screen, Intent intent) {
        return startControlled(screen, intent).get();
    }

    /** As start, keeping the screen's controller for tests that take it through its lifecycle. */
    <T extends CameraActivity> ActivityController<T> startControlled(Class<T> screen, Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mUI = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "mCurrentModule"), "mUI");
        mUI.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 960);
        idle();
        return controller;
    }

    /** Shutter; the decoded photo goes to the GL thread, which the test stands in for by handing that bitmap back. */
    void capture(Activity activity, int filtered) {
        activity.findViewById(R.id.shutter_button).performClick();
        idle();
        assertEquals(filtered, NoGlThread.sQueued);
        mUI.onCapturedBitmap((Bitmap) ReflectionHelpers.getField(NoGlThread.sLast, "val$bitmap"), 0, false);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Camera camera() {
        CameraManager.CameraProxy proxy = ReflectionHelpers.getField(CameraHolder.instance(), "mCameraDevice");
        return proxy == null ? null : proxy.getCamera();
    }
}

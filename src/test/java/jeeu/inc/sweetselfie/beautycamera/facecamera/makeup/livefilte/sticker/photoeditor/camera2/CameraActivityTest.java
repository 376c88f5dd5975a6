/*
 * Drives CameraActivity under Robolectric with a shadowed camera and codec. open() registers one
 * camera, grants the permission, hands over a preview texture and returns the camera the activity
 * opened. startRecording and assertPublished click the record button and follow the video from a
 * private Movies file to a finished MediaStore entry. The tests cover preview orientation and
 * frame size, the recording round trip, the permission refusal path and pausing mid-recording.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.widget.Button;

import com.milevex.jimage.gl.GLPreviewRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShadowInputSurfaceCodec.class)
public class CameraActivityTest {
    /** Robolectric's codec has no input surface; the platform's gives one. */
    @Implements(MediaCodec.class)
    public static class ShadowInputSurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // A Surface over a throwaway texture lets the encoder's setup go on under the shadowed
            // codec.
            return new Surface(new SurfaceTexture(0));
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;

    /** Opens the screen from LauncherActivity's intent with one camera of this facing. */
    private Camera open(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(0, info);
        // With the permission granted up front, the activity skips the PermissionActivity round
        // trip that withoutCameraPermissionItAsksFirstAndARefusalCloses exercises.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(mApp, CameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mController = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        mActivity = mController.get();
        // No GL runs here: the texture is handed over as GLPreviewRenderer.onSurfaceCreated does.
        mActivity.onPreviewSurfaceTextureCreated(new SurfaceTexture(1), 1);
        // Runs the work the activity posted to the main looper, so what follows sees the preview
        // as started.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field by name, so renaming mCamera in CameraActivity breaks this line.
        CameraManager.CameraProxy proxy = ReflectionHelpers.getField(mActivity, "mCamera");
        return proxy.getCamera();
    }

    /** The recording just started, in the app's Movies folder. */
    private File startRecording(Button record) {
        record.performClick();
        // Exactly one .mp4 is expected in the app's own Movies folder, so the folder must hold
        // nothing else when recording starts.
        File[] files = mApp.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        return files[0];
    }

    /** Waits for the encoder's thread to finish the file, then checks it went to the gallery. */
    private void assertPublished(Button record, File file) throws InterruptedException {
        assertFalse(record.isEnabled());
        // Polls for up to 250 × 20 ms = 5 s, idling the main looper each round so that a
        // completion the encoder thread posts there can run and re-enable the button; the next
        // line fails if it never does.
        for (int i = 0; i < 250 && !record.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(record.isEnabled());
        try (Cursor c = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.RELATIVE_PATH,
                        MediaStore.Video.Media.IS_PENDING}, null, null, null)) {
            // Only the first row is checked, so this video is assumed to be the only one in the
            // store.
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(0));
            assertTrue(c.getString(1).startsWith(Environment.DIRECTORY_MOVIES));
            // IS_PENDING of 0 means the entry is finished and visible to other apps.
            assertEquals(0, c.getInt(2));
        }
        // Once published, the private file in the Movies folder must be gone.
        assertFalse(file.exists());
    }

    @Test
    public void recordButtonRecordsThePreviewIntoMoviesAndPublishesIt() throws Exception {
        Camera camera = open(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        assertTrue(shadowOf(camera).isPreviewing());
        // For this back camera, the display orientation equals the sensor's 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // The frame, and so the video, is the preview turned upright.
        GLPreviewRenderer renderer = ReflectionHelpers.getField(mActivity, "mRenderer");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Width and height swap because the frame is the preview turned upright: a 640 × 480
        // preview would give a frame 480 wide and 640 tall.
        assertEquals(size.height, renderer.getFrameWidth());
        assertEquals(size.width, renderer.getFrameHeight());

        Button record = mActivity.findViewById(R.id.btn_record);
        File file = startRecording(record);
        // The first click switches the label to the stop text; the second click below stops and
        // restores the record text.
        assertEquals(mApp.getString(R.string.video_stop), record.getText().toString());
        record.performClick();
        assertEquals(mApp.getString(R.string.video_record), record.getText().toString());
        assertPublished(record, file);
    }

    @Test
    public void withoutCameraPermissionItAsksFirstAndARefusalCloses() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // No permission is granted and no intent is given, so the activity must ask before
        // touching the camera.
        mController = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowActivity.IntentForResult request = shadowOf(mController.get()).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertNull(ReflectionHelpers.getField(mController.get(), "mCamera"));
        shadowOf(mController.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void frontCameraPreviewTurnsTheMirroredWay() {
        // A front camera whose sensor sits at 270 gets 90, the value (360 − 270) % 360 that undoes
        // the mirroring at display rotation 0.
        assertEquals(90, shadowOf(open(Camera.CameraInfo.CAMERA_FACING_FRONT, 270)).getDisplayOrientation());
    }

    @Test
    public void leavingWhileRecordingFinishesAndPublishes() throws Exception {
        Camera camera = open(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Button record = mActivity.findViewById(R.id.btn_record);
        File file = startRecording(record);
        // Pausing mid-recording must both release the camera and still finish and publish the
        // video, without a second click.
        mController.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertPublished(record, file);
    }
}

/*
 * Renders the launcher and the camera screen to PNG files under target/screens, using
 * Robolectric's native graphics on a 360x640 dp xhdpi screen. The launcher starts from the
 * manifest's launch intent. The camera button's intent is taken from the launcher's queue of
 * started intents. A CameraActivity is then built from that intent once a fake back camera, the
 * camera permission and a bound MediaSaveService are in place.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.MediaSaveService;

/**
 * The app's start (README): LauncherActivity from the manifest's MAIN/LAUNCHER intent, then the
 * camera screen its camera button opens, each saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreensTest {

    @Test
    public void launcherAndCameraScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        // Three seconds of fake time let the banner round end and the loading screen go before the
        // launcher is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(launcher, "launcher");

        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers one camera at id 0 so the camera screen finds a camera to open under
        // Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Answers the activity's bindService for MediaSaveService with the binder of a real,
        // created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaSaveService.class),
                Robolectric.buildService(MediaSaveService.class).create().get().onBind(null));
        launcher.findViewById(R.id.btn_macaron_cam).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Other starts may be queued ahead of the camera, such as the guide on a first start, so
        // intents are skipped until the CameraActivity one.
        while (!CameraActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(launcher).getNextStartedActivity();
        }
        Activity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // One second lets the camera screen's posted setup run before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(camera, "camera");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view: 360 dp at xhdpi (2x) is 720 px wide, which
        // the last check confirms.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run so the stream can open.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // compress returns false if encoding fails, and that would fail the test; PNG is
            // lossless, so the quality argument has no effect.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        assertEquals(720, bmp.getWidth());
    }
}

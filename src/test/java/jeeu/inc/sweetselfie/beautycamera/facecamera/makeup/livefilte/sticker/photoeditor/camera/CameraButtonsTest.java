/*
 * Tests camera-screen buttons, using the start, startControlled, capture, idle and camera()
 * helpers and the app context from CameraScreenTestBase. It checks that the clear button resets
 * the timer and lomo toggles and that the reset persists. It also checks that the shutter is ready
 * again after leaving mid-capture, and that the gallery thumbnail reopens the last saved capture.
 * Last, it checks that settings and home start their screens, with home finishing the camera.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.LauncherActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PhotoViewFragment;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.MultiToggleButton;

@RunWith(RobolectricTestRunner.class)
public class CameraButtonsTest extends CameraScreenTestBase {
    private void setting(String key, boolean value) {
        // commit writes synchronously, so the activity started next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void clearButtonResetsTheControls() {
        // With clear_hidden set to false, the clear button is shown; the visibility check below
        // depends on it.
        setting(AppSettings.key_settings_clear_hidden, false);
        CameraActivity activity = start(CameraActivity.class, null);
        MultiToggleButton timer = activity.findViewById(R.id.btn_timer);
        MultiToggleButton lomo = activity.findViewById(R.id.btn_lomo);
        // One click each moves both toggles off index 0, so the reset has something to undo.
        timer.performClick();
        lomo.performClick();
        View clear = activity.findViewById(R.id.btn_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        ScreenLayoutTest.tap(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the reset posted by the dialog's positive button run before the checks.
        idle();
        assertEquals(0, timer.getSelectIndex());
        assertEquals(0, lomo.getSelectIndex());
        // The countdown label reads 0 once the timer is off.
        assertEquals("0", ((TextView) activity.findViewById(R.id.remaining_seconds)).getText().toString());
        activity = start(CameraActivity.class, null); // nothing of it comes back
        assertEquals(0, ((MultiToggleButton) activity.findViewById(R.id.btn_timer)).getSelectIndex());
        assertEquals(0, ((MultiToggleButton) activity.findViewById(R.id.btn_lomo)).getSelectIndex());
    }

    @Test
    public void leavingDuringACaptureLeavesTheShutterReadyOnReturn() {
        ActivityController<CameraActivity> controller = startControlled(CameraActivity.class, null);
        View shutter = controller.get().findViewById(R.id.shutter_button);
        shutter.performClick();
        assertFalse(shutter.isEnabled()); // the photo is on its way through the GL thread
        // A full leave-and-return cycle: the shutter, disabled by the pending capture, must be
        // enabled again after resume.
        controller.pause().stop().restart().start().resume();
        assertTrue(shutter.isEnabled());
    }

    @Test
    public void galleryThumbnailOpensTheLastSavedCapture() throws Exception {
        CameraActivity activity = start(CameraActivity.class, null);
        capture(activity, 2);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment).getView();
        // This button saves the capture; the save finishes off the main thread.
        view.findViewById(R.id.btn_delete_or_save).performClick();
        // Polls up to 250 times at 20 ms, about 5 s, idling the loopers each time, until the last
        // capture URI is stored.
        for (int i = 0; i < 250 && AppSettings.readLastCaptureUri(app) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Uri saved = AppSettings.readLastCaptureUri(app);
        assertNotNull(saved);
        // Closes the after-capture view so the preview thumbnail becomes visible.
        view.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_thumb).getVisibility());

        activity.findViewById(R.id.btn_gallery).performClick();
        idle();
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment);
        // The fragment opened by the gallery button holds the saved URI in its private mSaveUri
        // field.
        assertEquals(saved, ReflectionHelpers.getField(shown, "mSaveUri"));
        ImageView photo = ((PhotoViewFragment) shown).getView().findViewById(R.id.photoView);
        // The colours are compared as numbers, with a tolerance of 0x080808 on the whole packed
        // ARGB value.
        assertEquals(BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5), 0x080808);
    }

    @Test
    public void settingsOpenOverTheCameraAndHomeGoesToTheLauncher() {
        CameraActivity activity = start(CameraActivity.class, null);
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(AppSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening settings stops the camera preview.
        assertFalse(shadowOf(camera()).isPreviewing());

        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // The default passed here is true, so the check passes only if the extra is present and
        // set to false.
        assertFalse(home.getBooleanExtra("show_loading_screen", true));
        // Home starts the launcher and finishes the camera activity.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the camera screen's lifecycle and capture path: the permission request,
 * opening the preview, the action bar and a failure reported after the screen closed, the
 * shutter-to-save-to-delete flow, auto-save, and results for an image-capture caller. Most tests
 * start the screen through the base class, which grants the camera permission. The capture helper
 * hands the decoded photo back to the UI in place of the GL thread. savedUri polls the
 * after-capture fragment until the save service has reported a location, and count then queries
 * the content resolver at that location.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ImageCaptureActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest extends CameraScreenTestBase {
    @Test
    public void refusedPermissionClosesTheCameraAndGrantedOpensIt() {
        // Declared outside the loop so the granted run's controller is still available after the
        // loop for the resume check.
        ActivityController<CameraActivity> controller = null;
        // The refused case runs first, then the granted one, each on a freshly built screen.
        for (boolean granted : new boolean[] {false, true}) {
            // Built directly, not through start, so the permission is not pre-granted and the
            // screen must ask for it.
            controller = Robolectric.buildActivity(CameraActivity.class).setup();
            ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
            assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
            // The request intent is handed to a real PermissionActivity, which performs the system
            // permission request that is read next.
            Activity ask = Robolectric.buildActivity(PermissionActivity.class, request.intent).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            if (granted) {
                // Granted at the app level before the result arrives, so any later permission
                // check by the screen also passes.
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            }
            // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
            ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {granted ? 0 : -1});
            // Passes PermissionActivity's result code back to the camera screen, as returning from
            // it would.
            shadowOf(controller.get()).receiveResult(request.intent, shadowOf(ask).getResultCode(), null);
            assertEquals(!granted, controller.get().isFinishing());
            // In neither case is a camera open yet; opening waits for the screen to resume.
            assertNull(camera());
        }
        // back from the permission screen the camera resumes and opens
        controller.pause().resume();
        assertFalse(shadowOf(camera()).isReleased());
    }

    @Test
    public void cameraOpensWithThePreviewOnTheScreensSurface() {
        start(CameraActivity.class, null);
        assertTrue(shadowOf(camera()).isPreviewing());
        // 90 matches the back camera's sensor orientation, which the base setUp sets to 90.
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // the launcher's selfie start opens the front camera
        start(CameraActivity.class, new Intent().putExtra(CameraActivity.CAMERA_SELFIE, true));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    /**
     * Toggling the system bars shows and hides the action bar and notifies the listener; a save
     * failure reported after the screen is destroyed appears as a toast.
     */
    @Test
    public void systemBarsShowAndHideTheActionBarAndAFailureAfterTheCloseOnlyToasts() {
        ActivityController<CameraActivity> controller = startControlled(CameraActivity.class, null);
        CameraActivity activity = controller.get();
        assertFalse(activity.getActionBar().isShowing());
        // A one-element array so the lambda can record the last visibility it was told.
        boolean[] told = new boolean[1];
        activity.setOnActionBarVisibilityListener(visible -> told[0] = visible);
        activity.setSystemBarsVisibility(true);
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(told[0]);
        activity.setSystemBarsVisibility(false);
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(told[0]);

        // a gallery save's failure reported after the screen closed: a toast, no dialog on its window
        controller.pause().stop().destroy();
        activity.showAlertSaveFailed("Post_Gallery", 1000);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The toast text is the failure message with 1000 formatted into it.
        assertEquals(activity.getString(R.string.fail_save_gallery_message, 1000), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shutter, then save, then delete: the after-capture view shows the photo, the first click
     * saves it and the second removes it again.
     */
    @Test
    public void shutterTakesThePhotoTheViewShowsItSaveKeepsItAndDeleteRemovesIt() throws Exception {
        CameraActivity activity = start(CameraActivity.class, null);
        // 2 is the number of GL events expected: the quick photo and the full one.
        capture(activity, 2); // the quick and the full photo
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment).getView();
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.photoView)).getDrawable()).getBitmap();
        // 80 is the width of the base class's 80x60 test JPEG.
        assertEquals(80, shown.getWidth());
        // The ints are compared as numbers with a tolerance, because the JPEG round trip does not
        // return exactly the same colour.
        assertEquals(BLUE, shown.getPixel(20, 20), 0x080808);
        ImageView button = view.findViewById(R.id.btn_delete_or_save);
        assertEquals(R.drawable.btn_save, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        // Waits until the save service has reported a location.
        Uri saved = savedUri(activity);
        assertEquals(R.drawable.ic_delete, shadowOf(button.getDrawable()).getCreatedFromResId());
        // One row at the saved location proves the photo was stored.
        assertEquals(1, count(saved));

        button.performClick();
        // Lets the delete and the fragment removal posted to the main looper finish.
        idle();
        assertEquals(0, count(saved));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment));
        assertEquals(View.GONE, activity.findViewById(R.id.preview_thumb).getVisibility());
        // Deleting also clears the stored last-capture location that the thumbnail would use.
        assertNull(AppSettings.readLastCaptureUri(app));
    }

    /**
     * With the auto-save switch on, the capture is stored without the save button being clicked.
     */
    @Test
    public void autoSaveFromTheSettingsStoresTheCaptureWithoutTheSaveButton() throws Exception {
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // Lets the settings fragment be added so it can be found by tag.
        idle();
        ((SwitchPreference) ((PreferenceFragment) settings.getFragmentManager().findFragmentByTag("PrefFragmentTag"))
                .findPreference(AppSettings.key_settings_auto_save)).setChecked(true); // the switch turned on
        // Started after the switch is set, so the screen reads the new value.
        CameraActivity activity = start(CameraActivity.class, null);
        capture(activity, 2);
        assertEquals(1, count(savedUri(activity)));
    }

    /**
     * An image-capture caller gets the photo back as the "data" extra with RESULT_OK, and back
     * gets RESULT_CANCELED with no extras.
     */
    @Test
    public void imageCaptureReturnsThePhotoAndCancelReturnsNothing() {
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        CameraActivity capture = start(ImageCaptureActivity.class, request);
        // Only one GL event here, because a caller gets no quick photo.
        capture(capture, 1); // no quick photo for a caller
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(80, ((Bitmap) shadowOf(capture).getResultIntent().getParcelableExtra("data")).getWidth());

        // A new screen for the same request, used to test the cancel path.
        CameraActivity cancelled = start(ImageCaptureActivity.class, request);
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent().getExtras());
    }

    /** Waits for the save service to report where the photo view's photo was stored. */
    static Uri savedUri(CameraActivity activity) throws InterruptedException {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment);
        for (int i = 0; i < 250 && ReflectionHelpers.getField(fragment, "mSaveUri") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ReflectionHelpers.getField(fragment, "mSaveUri");
    }

    /**
     * Rows at the given location: 1 while the photo is saved and 0 after it is deleted, in the
     * tests above.
     */
    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}

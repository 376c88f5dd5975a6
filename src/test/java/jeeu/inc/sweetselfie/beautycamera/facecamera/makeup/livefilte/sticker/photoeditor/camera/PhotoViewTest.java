/*
 * Tests the after-capture photo screen's share, save, logo and close buttons. takePhoto starts the
 * camera screen, sets the photo module's orientation, captures, and keeps the after-capture
 * fragment's view. Each test then drives that view's buttons and checks the result in the shared
 * file, the media store, settings or the fragment manager. shown() reads the bitmap currently
 * displayed in the photo view.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.LogoController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest extends CameraScreenTestBase {
    private CameraActivity mActivity;
    private View mView;

    /**
     * The orientation is in degrees and goes straight to the current photo module, so 90 exercises
     * the turned-photo path.
     */
    private void takePhoto(int orientation) {
        mActivity = start(CameraActivity.class, null);
        ((PhotoModule) ReflectionHelpers.getField(mActivity, "mCurrentModule")).onOrientationChanged(orientation);
        capture(mActivity, 2);
        // Throws if the capture did not put the after-capture fragment in place.
        mView = mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment).getView();
    }

    private Bitmap shown() {
        // Assumes the photo view always holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) mView.findViewById(R.id.photoView)).getDrawable()).getBitmap();
    }

    @Test
    public void shareSendsTheUnsavedPhotoThroughTheFileProviderTurnedAsShown() throws Exception {
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Post");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        takePhoto(90);
        mView.findViewById(R.id.photo_logo).performClick(); // a logo change reloads the photo turned upright
        // Item 1 of the logo menu changes the logo, which reloads the photo before it is shared.
        ScreenLayoutTest.tap(((SubMenuContainer) mView.findViewById(R.id.logo_container)).getContainerView().getChildAt(1));
        ScreenLayoutTest.tap(mView.findViewById(R.id.btn_share1));

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner intent's EXTRA_STREAM
        // is the shared file's URI.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        // The file is looked up in the external cache directory by the URI's last segment.
        File shared = new File(app.getExternalCacheDir(), stream.getLastPathSegment());
        Bitmap sharedPhoto = BitmapFactory.decodeFile(shared.getPath());
        // The colour is checked with a tolerance, since JPEG encoding can shift it slightly.
        assertEquals(BLUE, sharedPhoto.getPixel(5, 5), 0x080808);
        // An 80 pixel width together with a normal EXIF orientation shows the shared pixels are
        // turned as shown, not tagged for turning.
        assertEquals(80, sharedPhoto.getWidth());
        try (InputStream in = new FileInputStream(shared)) {
            assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }
    }

    @Test
    public void savingAPhotoTakenTurnedKeepsItsTurn() throws Exception {
        takePhoto(90);
        mView.findViewById(R.id.btn_delete_or_save).performClick();
        // The saved photo's URI comes from the camera screen test's helper, and the store row
        // keeps the 90 degrees the photo was taken at.
        try (Cursor c = app.getContentResolver().query(CameraScreenTest.savedUri(mActivity),
                new String[] {MediaStore.Images.Media.ORIENTATION}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(90, c.getInt(0));
        }
    }

    @Test
    public void choosingALogoRedrawsThePhoto() {
        takePhoto(0);
        // The test takes it that logo item 1 draws this drawable.
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.macaron_logo_1);
        // The logo's rectangle is computed from the photo's size before the logo is chosen, which
        // works as long as choosing a logo keeps that size.
        Rect corner = LogoController.getLogoRect(new Rect(0, 0, shown().getWidth(), shown().getHeight()),
                logo.getWidth(), logo.getHeight());
        mView.findViewById(R.id.photo_logo).performClick();
        ViewGroup logos = ((SubMenuContainer) mView.findViewById(R.id.logo_container)).getContainerView();
        ScreenLayoutTest.tap(logos.getChildAt(1));

        assertEquals(1, AppSettings.readLogoIndex(app));
        // The logo's centre pixel must appear at the centre of its rectangle on the redrawn photo.
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2),
                shown().getPixel(corner.centerX(), corner.centerY()));
        // After the logo change the save-or-delete button shows the save image.
        assertEquals(R.drawable.btn_save,
                shadowOf(((ImageView) mView.findViewById(R.id.btn_delete_or_save)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closingAnUnsavedPhotoAsksFirst() {
        takePhoto(0);
        mView.findViewById(R.id.btn_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the question is open the photo screen stays in place.
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment));

        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // leave without saving
        idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment));
        // No last-capture URI is stored, so nothing was saved on the way out.
        assertNull(AppSettings.readLastCaptureUri(app));
    }
}

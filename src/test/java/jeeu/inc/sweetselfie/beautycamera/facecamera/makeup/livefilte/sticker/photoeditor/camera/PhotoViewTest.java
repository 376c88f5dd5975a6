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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.LogoController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest extends CameraScreenTestBase {
    private CameraActivity mActivity;
    private View mView;

    private void takePhoto() {
        mActivity = start(CameraActivity.class, null);
        capture(mActivity, 2);
        mView = mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment).getView();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) mView.findViewById(R.id.photoView)).getDrawable()).getBitmap();
    }

    @Test
    public void shareSendsTheUnsavedPhotoThroughTheFileProvider() {
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Post");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        takePhoto();
        ScreenLayoutTest.tap(mView.findViewById(R.id.btn_share1));

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        Bitmap shared = BitmapFactory.decodeFile(new File(app.getExternalCacheDir(), stream.getLastPathSegment()).getPath());
        assertEquals(BLUE, shared.getPixel(5, 5), 0x080808);
    }

    @Test
    public void choosingALogoRedrawsThePhoto() {
        takePhoto();
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.macaron_logo_1);
        Rect corner = LogoController.getLogoRect(new Rect(0, 0, shown().getWidth(), shown().getHeight()),
                logo.getWidth(), logo.getHeight());
        mView.findViewById(R.id.photo_logo).performClick();
        ViewGroup logos = ((SubMenuContainer) mView.findViewById(R.id.logo_container)).getContainerView();
        ScreenLayoutTest.tap(logos.getChildAt(1));

        assertEquals(1, AppSettings.readLogoIndex(app));
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2),
                shown().getPixel(corner.centerX(), corner.centerY()));
        assertEquals(R.drawable.btn_save,
                shadowOf(((ImageView) mView.findViewById(R.id.btn_delete_or_save)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closingAnUnsavedPhotoAsksFirst() {
        takePhoto();
        mView.findViewById(R.id.btn_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment));

        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // leave without saving
        idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment));
        assertNull(AppSettings.readLastCaptureUri(app));
    }
}

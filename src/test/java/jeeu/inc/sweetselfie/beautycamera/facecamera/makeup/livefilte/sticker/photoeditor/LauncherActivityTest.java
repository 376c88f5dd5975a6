/*
 * Drives the launcher through one Robolectric run. It starts LauncherActivity from the package's
 * launch intent and moves the main looper's fake clock past the banner's no-fill answers, to see
 * the default banner appear and the loading screen go. It then checks the guide and the screen
 * each button starts, and ends with the back key. All steps share one activity and its queue of
 * started intents, so the order matters: the guide's intent is queued first and must be taken off
 * before the buttons' intents can be matched.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.AdDefaultDialog;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void loadingScreenThenButtonsOpenTheirScreensAndBackShowsTheExitDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the activity with the same intent a home screen would use, so it comes from the
        // manifest's MAIN/LAUNCHER entry.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start, resume and visible, so the loading
        // screen is checked as a user would first see it.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, main).setup();
        LauncherActivity launcher = controller.get();
        View loading = launcher.findViewById(R.id.loading_screen);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // the banner's three SDKs each answer no-fill 500 ms after being asked: the default image
        // shows at 1.5 s and the loading screen goes 500 ms later
        ImageView banner = launcher.findViewById(R.id.default_banner);
        // 1600 ms is past the 1.5 s at which the default image shows but short of the 2 s at which
        // the loading screen goes, so both can be checked on one timeline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(R.drawable.home_top_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // This reaches 1900 ms, still under 2 s, so the loading screen must still show; the next
        // 200 ms reaches 2100 ms, past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(launcher.getString(R.string.app_name),
                ((TextView) launcher.findViewById(R.id.launcher_title)).getText().toString());

        // the first start shows the guide, then each button opens its screen
        assertStarts(launcher, AppGuideActivity.class);
        int[] buttons = {R.id.btn_macaron_cam, R.id.btn_macaron_video, R.id.btn_macaron_album,
                R.id.btn_macaron_edit, R.id.btn_setting};
        Class<?>[] screens = {CameraActivity.class,
                jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera2.CameraActivity.class,
                GalleryActivity.class, GalleryActivity.class, AppSettings.class};
        // Each click queues one intent that is taken off at once, so buttons[i] pairs with
        // screens[i]; the album and edit buttons both open GalleryActivity.
        for (int i = 0; i < buttons.length; i++) {
            View button = launcher.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            assertStarts(launcher, screens[i]);
        }

        // the banner's outcome made the ad mixer: back shows its exit popup instead of leaving
        launcher.onBackPressed();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AdDefaultDialog && popup.isShowing());
        // The activity is not finishing, which shows the back key was taken by the popup rather
        // than closing the launcher.
        assertFalse(launcher.isFinishing());
        // Runs the rest of the lifecycle so the activity's pause, stop and destroy code also runs
        // under the ad state the test built.
        controller.pause().stop().destroy();
    }

    /**
     * Takes the oldest queued started intent and compares its target class by name; if nothing was
     * started, getNextStartedActivity gives null and the next line throws instead of failing an
     * assertion.
     */
    private static void assertStarts(LauncherActivity launcher, Class<?> screen) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}

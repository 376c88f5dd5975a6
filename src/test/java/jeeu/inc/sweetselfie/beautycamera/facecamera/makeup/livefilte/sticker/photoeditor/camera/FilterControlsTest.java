/*
 * Tests the camera screen's filter controls by reading the state they produce through reflection
 * into PhotoUI's preview controller and its filter renderer. touch builds a down, an optional move
 * and an up, and lets a long hold pass time on the looper clock, so long-press timers fire. drag
 * sets a bar and calls its stop-tracking callback. cell finds a filter's menu cell, either the
 * favourite copy or its own place. Most tests finish by restarting the screen and checking that
 * the choice was kept.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milevex.jimage.gl.GLFilterGlow;
import com.milevex.jimage.gl.GLFilterSkinSmoothingPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.CameraPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.FavoriteManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.FilterMenu;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.MultiToggleButton;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

/** The filter menu, strength bar and swipe, and the beauty, lomo and blur buttons, down to the GL renderer's state. */
@RunWith(RobolectricTestRunner.class)
public class FilterControlsTest extends CameraScreenTestBase {

    /**
     * Goes through mUI, which the most recent start replaced, so after a restart it reads the new
     * screen.
     */
    private <T> T preview(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(mUI, "mPreviewController"), field);
    }

    private <T> T renderer(String field) {
        return ReflectionHelpers.getField(preview("mFilterRenderer"), field);
    }

    /** A filter's cell: its favourite copy (front of the menu) or its own place. */
    private static ImageMenuView cell(Activity a, int filterId, boolean favorite) {
        SubMenuContainer menu = a.findViewById(R.id.filter_container);
        ViewGroup cells = menu.getContainerView();
        for (int i = favorite ? 0 : menu.getFavoriteCount(); i < cells.getChildCount(); i++) {
            ImageMenuView cell = (ImageMenuView) cells.getChildAt(i);
            if (cell.getItem() != null && cell.getItem().mId == filterId) return cell;
        }
        return null;
    }

    /** A finger goes down at (x1, y), lifts at (x2, y) after ms; a long hold waits on the clock. */
    static void touch(View v, float x1, float x2, float y, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        if (ms > 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        else v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y, 0));
        // Lets any clicks or gestures posted during the touch run before the caller checks.
        idle();
    }

    static void tap(View v) {
        touch(v, 5, 5, 5, 0);
    }

    /**
     * setProgress does not count as a user touch, so the stop-tracking callback is called
     * directly, as if the finger had lifted.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * The filter chosen from the menu, its strength and a swipe over the preview all reach the
     * preview controller, and they are restored on restart.
     */
    @Test
    public void menuChoiceSwipeAndStrengthReachThePreviewAndAreKept() {
        Activity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_filter).performClick();
        tap(cell(a, 301, false));
        assertEquals(301, (int) preview("mCurrentFilter"));
        // Picking a filter leaves one entry in the renderer's filter queue.
        assertEquals(1, ((List<?>) renderer("mFilterQueue")).size());
        assertEquals(a.getString(com.milevex.jimage.R.string.filter_i_cloudy),
                ((TextView) a.findViewById(R.id.filter_name)).getText().toString());

        // the strength is kept per filter
        SeekBar bar = a.findViewById(R.id.seekbar_filter);
        drag(bar, 40);
        // Progress 40 out of 100 becomes a strength of 0.4.
        assertEquals(0.4f, (float) preview("mCurrentValue"), 0.001f);
        tap(cell(a, 0, false));
        assertEquals(View.GONE, bar.getVisibility()); // "no filter" has no strength
        tap(cell(a, 302, false));
        // 302 has no stored strength, so it starts at full strength: 100 on the bar and 1.0 in the
        // preview.
        assertEquals(100, bar.getProgress());
        assertEquals(1f, (float) preview("mCurrentValue"), 0.001f);

        // a rightward swipe over the preview goes to the filter before, a leftward one to the next
        a.findViewById(R.id.btn_submenu_close).performClick();
        View overlay = a.findViewById(R.id.render_overlay);
        touch(overlay, 50, 250, 200, 40);
        assertEquals(301, (int) preview("mCurrentFilter"));
        // Going back to 301 also brings back its own strength of 40.
        assertEquals(40, bar.getProgress());
        touch(overlay, 250, 50, 200, 40);
        assertEquals(302, (int) preview("mCurrentFilter"));
        // Ends on 301, which the restart below must restore.
        touch(overlay, 50, 250, 200, 40);

        a = start(CameraActivity.class, null);
        assertEquals(301, (int) preview("mCurrentFilter"));
        assertEquals(0.4f, (float) preview("mCurrentValue"), 0.001f);
        assertTrue(cell(a, 301, false).isSelected());
    }

    /**
     * A long press adds a filter to the front of the favourites and a second long press on its
     * copy removes it. Tapping a filter marked as new clears that mark, and the menu's marker goes
     * once no new filters remain.
     */
    @Test
    public void longPressMakesAFavouriteAndNewMarksClearOnceSeen() {
        CameraPreferences.writeNewFilters(app, new ArrayList<>(Arrays.asList(362, 99999)));
        Activity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_filter).performClick();
        View menuMark = a.findViewById(R.id.indi_new_filter_in_menu);
        assertEquals(View.VISIBLE, menuMark.getVisibility());
        assertTrue(cell(a, 362, false).isNewItem());

        List<Integer> before = FavoriteManager.getFavoriteList(a);
        // A 1000 ms hold counts as a long press because it is longer than touch's 100 ms
        // threshold.
        touch(cell(a, 301, false), 5, 5, 5, 1000);
        assertEquals(Integer.valueOf(301), FavoriteManager.getFavoriteList(a).get(0));
        tap(cell(a, 301, true));
        assertEquals(301, (int) preview("mCurrentFilter"));
        assertTrue(CameraPreferences.readFavoriteSelected(a));
        touch(cell(a, 301, true), 5, 5, 5, 1000);
        // Removing the favourite copy restores the original favourite list, and the menu shows the
        // same number of favourite cells as before.
        assertEquals(before, FavoriteManager.getFavoriteList(a));
        assertEquals(before.size(), ((SubMenuContainer) a.findViewById(R.id.filter_container)).getFavoriteCount());

        tap(cell(a, 362, false));
        assertFalse(cell(a, 362, false).isNewItem());
        // After only 362 is tapped, the stored list is empty, so the other id does not keep it
        // alive.
        assertTrue(CameraPreferences.readNewFilters(a).isEmpty());
        assertEquals(View.GONE, menuMark.getVisibility());

        // items built after the listener was set take long presses too
        ((SubMenuContainer) a.findViewById(R.id.filter_container)).buildItems(FilterMenu.getItems());
        touch(cell(a, 301, false), 5, 5, 5, 1000);
        assertEquals(Integer.valueOf(301), FavoriteManager.getFavoriteList(a).get(0));
    }

    /**
     * The renderer's skin-smoothing amount, which is 0 while beauty is off.
     */
    private float skin() {
        return ((GLFilterSkinSmoothingPlus) renderer("mSkinSmoothingFilter")).getAmount();
    }

    /**
     * Beauty on or off and its level are kept per camera: the back camera starts off and defaults
     * to 0.4 when turned on, and the front camera starts on at 0.5.
     */
    @Test
    public void beautyOnOffAndLevelAreKeptPerCamera() {
        Activity a = start(CameraActivity.class, null); // the back camera: beauty off
        MultiToggleButton beauty = a.findViewById(R.id.btn_beauty);
        View level = a.findViewById(R.id.container_skinsmoothing);
        assertEquals(View.GONE, level.getVisibility());
        assertEquals(0f, skin(), 0);
        beauty.performClick();
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(0.4f, skin(), 0.001f);
        drag(a.findViewById(R.id.seekbar_skinsmoothing), 70);
        assertEquals(0.7f, skin(), 0.001f);

        // the front camera has its own: on at 0.5 until changed
        a.findViewById(R.id.btn_switch_camera).performClick();
        idle();
        assertTrue(beauty.isChecked());
        assertEquals(0.5f, skin(), 0.001f);
        beauty.performClick();
        assertEquals(0f, skin(), 0);

        // A selfie start opens the front camera, which stays off as it was left.
        start(CameraActivity.class, new Intent().putExtra(CameraActivity.CAMERA_SELFIE, true));
        assertEquals(0f, skin(), 0);
        a = start(CameraActivity.class, null);
        assertTrue(((MultiToggleButton) a.findViewById(R.id.btn_beauty)).isChecked());
        // The back camera keeps the 0.7 set earlier.
        assertEquals(0.7f, skin(), 0.001f);
    }

    /**
     * Describes the lomo state as text: off, a glow with its radius, or a vignette with its colour
     * in hex.
     */
    private String lomo() {
        if (!(boolean) renderer("mIsLomoEnable")) return "off";
        Object f = renderer("mLomoFilter");
        return f instanceof GLFilterGlow ? "glow " + ReflectionHelpers.getField(f, "mRadius")
                : "vignette " + Integer.toHexString(ReflectionHelpers.getField(f, "mColor"));
    }

    /**
     * Lomo steps through five states, one per click, and blur centres on the tapped point; both
     * are restored on restart.
     */
    @Test
    public void lomoCyclesFiveStatesAndBlurFollowsTheTapBothKept() {
        Activity a = start(CameraActivity.class, null);
        // The loop clicks after each check, so six clicks leave lomo on the first vignette, and
        // the two clicks below step it on to glow 0.1.
        for (String state : new String[] {"off", "vignette ff000000", "vignette ff382006", "glow 0.1", "glow 0.3", "off"}) {
            assertEquals(state, lomo());
            a.findViewById(R.id.btn_lomo).performClick();
        }
        a.findViewById(R.id.btn_lomo).performClick();
        a.findViewById(R.id.btn_lomo).performClick();

        a.findViewById(R.id.btn_blur).performClick();
        assertTrue((boolean) renderer("mIsBlurEnable"));
        View frame = a.findViewById(R.id.preview_layout);
        // A tap at a quarter of the width and half of the height should give a blur centre of
        // (0.25, 0.5) in the preview frame's own fraction coordinates.
        touch(a.findViewById(R.id.render_overlay), frame.getWidth() / 4f, frame.getWidth() / 4f, frame.getHeight() / 2f, 0);
        PointF center = renderer("mBlurCenter");
        assertEquals(0.25f, center.x, 0.01f);
        assertEquals(0.5f, center.y, 0.01f);

        a = start(CameraActivity.class, null);
        // Restored as the state left by the two extra clicks.
        assertEquals("glow 0.1", lomo());
        assertEquals(1, ((MultiToggleButton) a.findViewById(R.id.btn_blur)).getSelectIndex());
        assertTrue((boolean) renderer("mIsBlurEnable"));
    }
}

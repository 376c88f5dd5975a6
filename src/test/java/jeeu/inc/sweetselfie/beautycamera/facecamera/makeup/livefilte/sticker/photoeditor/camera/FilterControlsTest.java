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
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ImageMenuItem;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.MultiToggleButton;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

@RunWith(RobolectricTestRunner.class)
public class FilterControlsTest extends CameraScreenTestBase {

    private <T> T preview(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(mUI, "mPreviewController"), field);
    }

    private <T> T renderer(String field) {
        return ReflectionHelpers.getField(preview("mFilterRenderer"), field);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The menu cell of a filter: its favourite copy or its own place in the list. */
    private static ImageMenuView cell(Activity a, int filterId, boolean favorite) {
        SubMenuContainer menu = a.findViewById(R.id.filter_container);
        ViewGroup cells = menu.getContainerView();
        for (int i = favorite ? 0 : menu.getFavoriteCount(); i < cells.getChildCount(); i++) {
            ImageMenuItem item = ((ImageMenuView) cells.getChildAt(i)).getItem();
            if (item != null && item.mId == filterId) return (ImageMenuView) cells.getChildAt(i);
        }
        return null;
    }

    /** A finger goes down at (x1, y1) and lifts at (x2, y2) after the given time. */
    static void touch(View v, float x1, float y1, float x2, float y2, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        if (ms > 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        else v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    @Test
    public void menuChoiceAndSwipeReachThePreviewAndTheChoiceIsKept() {
        Activity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.submenu_filter).getVisibility());

        touch(cell(a, 301, false), 5, 5, 5, 5, 0);
        assertEquals(301, (int) preview("mCurrentFilter"));
        assertEquals(1, ((List<?>) renderer("mFilterQueue")).size());
        assertEquals(a.getString(com.milevex.jimage.R.string.filter_i_cloudy), text(a, R.id.filter_name));
        assertEquals(301, CameraPreferences.readFilter(a));

        // a leftward swipe over the preview goes to the next filter, a rightward one back
        a.findViewById(R.id.btn_submenu_close).performClick();
        View overlay = a.findViewById(R.id.render_overlay);
        touch(overlay, 250, 200, 50, 210, 40);
        assertEquals(302, (int) preview("mCurrentFilter"));
        touch(overlay, 50, 200, 250, 210, 40);
        assertEquals(301, (int) preview("mCurrentFilter"));

        a = start(CameraActivity.class, null);
        assertEquals(301, (int) preview("mCurrentFilter"));
        assertTrue(cell(a, 301, false).isSelected());
    }

    @Test
    public void strengthIsKeptPerFilter() {
        Activity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_filter).performClick();
        touch(cell(a, 301, false), 5, 5, 5, 5, 0);
        SeekBar bar = a.findViewById(R.id.seekbar_filter);
        assertEquals(100, bar.getProgress());

        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.4f, (float) preview("mCurrentValue"), 0.001f);
        assertEquals("40%", text(a, R.id.filter_value_text));

        touch(cell(a, 302, false), 5, 5, 5, 5, 0);
        assertEquals(100, bar.getProgress());
        assertEquals(1f, (float) preview("mCurrentValue"), 0.001f);
        touch(cell(a, 301, false), 5, 5, 5, 5, 0);
        assertEquals(40, bar.getProgress());
        assertEquals(0.4f, (float) preview("mCurrentValue"), 0.001f);

        // "no filter" has no strength
        touch(cell(a, 0, false), 5, 5, 5, 5, 0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void longPressMakesAFavouriteAndNewMarksClearOnceSeen() {
        CameraPreferences.writeNewFilters(app, new ArrayList<>(Arrays.asList(362, 99999)));
        Activity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.indi_new_filter_in_menu).getVisibility());
        assertTrue(cell(a, 362, false).isNewItem());

        List<Integer> before = FavoriteManager.getFavoriteList(a);
        touch(cell(a, 301, false), 5, 5, 5, 5, 1000);
        assertEquals(Integer.valueOf(301), FavoriteManager.getFavoriteList(a).get(0));
        assertEquals(301, cell(a, 301, true).getItem().mId);
        SubMenuContainer menu = a.findViewById(R.id.filter_container);
        assertEquals(before.size() + 1, menu.getFavoriteCount());
        // the favourite copy is chosen like any cell
        touch(cell(a, 301, true), 5, 5, 5, 5, 0);
        assertEquals(301, (int) preview("mCurrentFilter"));
        assertTrue(CameraPreferences.readFavoriteSelected(a));
        touch(cell(a, 301, true), 5, 5, 5, 5, 1000);
        assertEquals(before, FavoriteManager.getFavoriteList(a));
        assertEquals(before.size(), menu.getFavoriteCount());

        touch(cell(a, 362, false), 5, 5, 5, 5, 0);
        assertFalse(cell(a, 362, false).isNewItem());
        assertTrue(CameraPreferences.readNewFilters(a).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.indi_new_filter_in_menu).getVisibility());
    }

    private float skin() {
        return ((GLFilterSkinSmoothingPlus) renderer("mSkinSmoothingFilter")).getAmount();
    }

    @Test
    public void beautyOnOffAndLevelAreKeptPerCamera() {
        Activity a = start(CameraActivity.class, null); // the back camera: beauty off
        MultiToggleButton beauty = a.findViewById(R.id.btn_beauty);
        View level = a.findViewById(R.id.container_skinsmoothing);
        assertFalse(beauty.isChecked());
        assertEquals(View.GONE, level.getVisibility());
        assertEquals(0f, skin(), 0);

        beauty.performClick();
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(0.4f, skin(), 0.001f);
        SeekBar bar = a.findViewById(R.id.seekbar_skinsmoothing);
        bar.setProgress(70);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.7f, skin(), 0.001f);

        // the front camera has its own: on at 0.5 until changed
        a.findViewById(R.id.btn_switch_camera).performClick();
        idle();
        assertTrue(beauty.isChecked());
        assertEquals(0.5f, skin(), 0.001f);
        beauty.performClick();
        assertEquals(0f, skin(), 0);

        start(CameraActivity.class, new Intent().putExtra(CameraActivity.CAMERA_SELFIE, true));
        assertEquals(0f, skin(), 0);
        a = start(CameraActivity.class, null);
        assertTrue(((MultiToggleButton) a.findViewById(R.id.btn_beauty)).isChecked());
        assertEquals(0.7f, skin(), 0.001f);
    }

    private String lomo() {
        if (!(boolean) renderer("mIsLomoEnable")) return "off";
        Object f = renderer("mLomoFilter");
        return f instanceof GLFilterGlow ? "glow " + ReflectionHelpers.getField(f, "mRadius")
                : "vignette " + Integer.toHexString(ReflectionHelpers.getField(f, "mColor"));
    }

    @Test
    public void lomoCyclesItsFiveStatesAndIsKept() {
        Activity a = start(CameraActivity.class, null);
        String[] states = {"off", "vignette ff000000", "vignette ff382006", "glow 0.1", "glow 0.3", "off"};
        for (String state : states) {
            assertEquals(state, lomo());
            a.findViewById(R.id.btn_lomo).performClick();
        }
        a.findViewById(R.id.btn_lomo).performClick();
        a.findViewById(R.id.btn_lomo).performClick();
        start(CameraActivity.class, null);
        assertEquals("glow 0.1", lomo());
    }

    @Test
    public void blurFollowsTheTapAndIsKept() {
        Activity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_blur).performClick();
        assertTrue((boolean) renderer("mIsBlurEnable"));
        View frame = a.findViewById(R.id.preview_layout);
        touch(a.findViewById(R.id.render_overlay), frame.getWidth() / 4f, frame.getHeight() / 2f,
                frame.getWidth() / 4f, frame.getHeight() / 2f, 0);
        PointF center = renderer("mBlurCenter");
        assertEquals(0.25f, center.x, 0.01f);
        assertEquals(0.5f, center.y, 0.01f);

        a = start(CameraActivity.class, null);
        assertEquals(1, ((MultiToggleButton) a.findViewById(R.id.btn_blur)).getSelectIndex());
        assertTrue((boolean) renderer("mIsBlurEnable"));
    }
}

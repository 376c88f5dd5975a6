/*
 * Tests the multi-capture screen layouts. The ratio tabs set the renderer's output ratio and the
 * preview frame's shape, and the ratio is kept for the next start. A two-cell layout fills one
 * cell per shot, and a square CaptureView grid enlarges its first shot. Frame lines fall on cell
 * borders, and a horizontal fling over one cell of the multi-filter layout changes only that
 * cell's filter. The static fling and tap helpers send synthetic MotionEvents and are also used by
 * other test classes.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.jimage.gl.GLFilterRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.FilterMenu;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.PreviewController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.CaptureView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.ScreenLayoutUtil;

@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutTest extends CameraScreenTestBase {
    private CameraActivity mActivity;

    /** The layout button, then a ratio tab; its items. */
    private ViewGroup openTab(int tabId) {
        // Each call starts a new activity, so mActivity always refers to the screen the returned
        // cells belong to.
        mActivity = start(CameraActivity.class, null);
        mActivity.findViewById(R.id.btn_multicapture).performClick();
        mActivity.findViewById(tabId).performClick();
        idle();
        return ((SubMenuContainer) mActivity.findViewById(R.id.multicapture_container)).getContainerView();
    }

    private PreviewController preview() {
        // Read through mUI by field name each time, so after a restart it returns the new
        // controller.
        return getField(mUI, "mPreviewController");
    }

    /** A finger drawn across the view from (x1, y1) to (x2, y2) in 50 ms. */
    static void fling(View view, float x1, float y1, float x2, float y2) {
        // Every event shares down time t; move times step by 10 ms and points are interpolated
        // linearly, so x1 = 100 and x2 = 20 gives 84, 68, 52, 36, then 20 on the fifth step, which
        // is ACTION_UP.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        idle();
    }

    /** A finger down and up on the view: menu items take taps, not clicks. */
    static void tap(View view) {
        // Down and up at (1, 1) in the view's own coordinates, 50 ms apart, dispatched straight to
        // the view without going through its parent.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void ratioTabCropsThePreviewAndShapesItsFrame() {
        openTab(R.id.tab_16to9);
        GLFilterRenderer renderer = getField(preview(), "mFilterRenderer");
        // The tab alone sets the ratio the renderer outputs, checked to within 0.001.
        assertEquals(16f / 9, renderer.getOutputRatio(), 0.001f);
        View layout = mActivity.findViewById(R.id.preview_layout);
        // Height over width of the preview frame matches 16:9 to within 0.02, so the frame is
        // taller than wide.
        assertEquals(16f / 9, (float) layout.getHeight() / layout.getWidth(), 0.02f);
        start(CameraActivity.class, null); // kept for the next start
        // preview() reads the controller from the new start, so this is the ratio read back from
        // storage.
        assertEquals(16f / 9, ((GLFilterRenderer) getField(preview(), "mFilterRenderer")).getOutputRatio(), 0.001f);
    }

    @Test
    public void eachShotFillsTheNextCellOfTheFrame() {
        tap(openTab(R.id.tab_4to3).getChildAt(1)); // two cells side by side
        preview().surfaceCreated(null); // the GL surface is there
        // One colour per cell; shot i is painted colors[i].
        int[] colors = {BLUE, 0xFFCC3333};
        for (int i = 0; i < 2; i++) {
            mActivity.findViewById(R.id.shutter_button).performClick();
            idle();
            // The counter grows by one per shutter press, so each press queued one GL job; the
            // test then hands the result back itself.
            assertEquals(i + 1, NoGlThread.sQueued);
            Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            shot.eraseColor(colors[i]);
            // An 80 by 60 shot in this cell's colour is delivered with orientation 0, as if the GL
            // side had captured it.
            mUI.onCapturedBitmap(shot, 0, false);
            idle();
        }
        ImageView photo = mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment)
                .getView().findViewById(R.id.photoView);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // (10, 30) lies in the left part and (50, 30) in the right part of the combined photo, so
        // each shot landed in its own cell.
        assertEquals(colors[0], shown.getPixel(10, 30));
        assertEquals(colors[1], shown.getPixel(50, 30));
    }

    @Test
    public void aSquareGridEnlargesItsFirstShotUpToTheMaximum() {
        CaptureView grid = new CaptureView(app);
        grid.setScreenLayout(2, 2, 1f);
        // The count is raised before the bitmap is set, matching a first shot in the grid.
        grid.increaseCaptureCount();
        grid.setCapturedBitmap(Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888));
        // An 800 by 1000 shot comes out RESIZE_MAX wide in a 2 by 2 grid with ratio 1.
        assertEquals(CaptureView.RESIZE_MAX, grid.getCapturedBitmap().getWidth());
    }

    @Test
    public void framesOfTwoRowsAndThreeColumnsLieOnThoseCells() {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ScreenLayoutUtil.drawFrames(photo, 2, 3, Color.WHITE, 4);
        assertEquals(Color.WHITE, photo.getPixel(100, 50)); // between the first two columns
        assertEquals(Color.WHITE, photo.getPixel(50, 100)); // between the rows
    }

    @Test
    public void flingOverACellCyclesThatCellsFilter() {
        openTab(R.id.tab_multifilter); // its first layout: two cells side by side
        // One filter object per cell, in cell order; identity shows whether a cell's filter was
        // replaced.
        List<?> cells = getField(getField(preview(), "mMultiFilter"), "mFilters");
        Object left = cells.get(0);
        Object right = cells.get(1);
        // Cloned so later writes to the controller's array cannot change the before values.
        int[] before = ((int[]) getField(getField(mUI, "mScreenLayoutController"), "mDivisionFilterIds")).clone();
        View overlay = mActivity.findViewById(R.id.render_overlay);
        // Starts at a quarter of the width, the middle of the left cell, and moves 80 pixels left
        // at half height.
        fling(overlay, overlay.getWidth() / 4f, overlay.getHeight() / 2f, overlay.getWidth() / 4f - 80, overlay.getHeight() / 2f);

        // Reads the stored per-cell ids under key 101, with the before values as the default.
        int[] after = AppSettings.readMultiFilterDivision(app, 101, before);
        assertNotEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
        assertNotSame(left, cells.get(0));
        // Only the left cell's filter object is replaced; the right one stays the same instance.
        assertSame(right, cells.get(1));
        String name = null;
        for (Object item : FilterMenu.getItems()) {
            // The name stays null if no menu item has the new id, and the label check then fails.
            if (((FilterMenu.FilterMenuItem) item).mId == after[0]) {
                name = ((FilterMenu.FilterMenuItem) item).getName(app);
            }
        }
        assertEquals(name, ((TextView) mActivity.findViewById(R.id.filter_name)).getText().toString());
    }
}

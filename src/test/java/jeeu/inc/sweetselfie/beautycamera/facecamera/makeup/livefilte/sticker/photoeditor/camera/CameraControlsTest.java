/*
 * Robolectric tests that drive the camera screen's controls on a back camera that has been given
 * torch and zoom support, and then read the results from the held camera's parameters and from the
 * views. Before each test the shadow's static parameter map is cleared and camera 0 gets flash and
 * zoom values. The screen is then started through the base class's start. After each test the map
 * is cleared again. Several tests reset a live camera parameter and restart the screen, which
 * proves the value came back from a stored setting and not from the old parameters.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest extends CameraScreenTestBase {
    private CameraActivity mActivity;
    private View mOverlay;

    /** The back camera also has a torch and a zoom. */
    @Before
    public void torchAndZoom() {
        // Cleared first so parameters set by an earlier test class cannot reach this one; the
        // values set below are expected to still hold when the screen opens camera 0 itself.
        cameraParameters().clear();
        // Camera 0 is the back camera, because the base setUp gives each id the same facing value,
        // and 0 means back.
        Camera back = Camera.open(0);
        Camera.Parameters p = back.getParameters();
        // Giving torch as a flash mode is what makes the flash toggle visible, which the flash
        // test asserts.
        p.set("flash-mode-values", "off,torch");
        p.set("zoom-supported", "true");
        // A max-zoom of 4 allows zoom indices 0 to 4, one for each of the five ratios below, where
        // 100 is 1x and 300 is 3x.
        p.set("max-zoom", "4");
        p.set("zoom-ratios", "100,150,200,250,300");
        // Zoom starts at index 0, so the pinch test can prove a change by asserting that the zoom
        // is above 0.
        p.set("zoom", "0");
        // Released before the screen starts, so the screen can open the camera itself.
        back.release();
        mActivity = start(CameraActivity.class, null);
        // The overlay receives the flings, pinches and taps that the tests send.
        mOverlay = mActivity.findViewById(R.id.render_overlay);
    }

    @After
    public void plainCameras() {
        cameraParameters().clear();
    }

    /**
     * Reaches into Robolectric's private static field by reflection; the wildcard types avoid
     * depending on its key and value types.
     */
    private static Map<?, ?> cameraParameters() {
        return ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters");
    }

    /**
     * Reads the camera that is held at call time, so after a switch or a restart it returns the
     * new camera's values.
     */
    private static Camera.Parameters params() {
        return camera().getParameters();
    }

    /**
     * The button opens camera 1 and the fling returns to camera 0, and each time the new camera's
     * preview must be running.
     */
    @Test
    public void switchButtonAndVerticalFlingTurnTheCamera() {
        mActivity.findViewById(R.id.btn_switch_camera).performClick();
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        ScreenLayoutTest.fling(mOverlay, 100, 300, 110, 100);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    /**
     * Flash toggle: a click sets torch mode, and the setting is restored on the next start.
     */
    @Test
    public void flashTurnsTheTorchOnAndStaysOnForTheNextStart() {
        View flash = mActivity.findViewById(R.id.toggle_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        // Turns the live flash off so that torch after the restart can only come from the stored
        // setting.
        params().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        start(CameraActivity.class, null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
    }

    /**
     * With the timer on, the shutter starts a countdown first, and the picture is taken only after
     * three seconds pass on the main looper clock.
     */
    @Test
    public void timerCountsDownBeforeThePicture() {
        mActivity.findViewById(R.id.btn_timer).performClick(); // 3 seconds
        TextView seconds = mActivity.findViewById(R.id.remaining_seconds);
        assertEquals("3", seconds.getText().toString());
        mActivity.findViewById(R.id.shutter_button).performClick();
        idle();
        // Nothing reaches the GL thread while the countdown is pending.
        assertEquals(0, NoGlThread.sQueued);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Two queued events is the same count that capture expects elsewhere: the quick photo and
        // the full one.
        assertEquals(2, NoGlThread.sQueued); // the picture went to the filters
    }

    /**
     * Pinch: the two fingers start 200 px apart and each of five moves spreads them by another 20
     * px, so they end 300 px apart (2 × (100 + 50)).
     */
    @Test
    public void pinchZoomsAndTheExposureBarBrightens() {
        int w = mOverlay.getWidth();
        int y = mOverlay.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Default pointer ids are both 0; the second is set to 1 so the event carries two distinct
        // pointers.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The first finger goes down alone, as a real gesture starts, before the two-pointer
        // events.
        mOverlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f - 100, y, 0));
        for (int i = 0; i <= 5; i++) {
            at[0].x = w / 2f - 100 - 10 * i;
            at[1].x = w / 2f + 100 + 10 * i;
            at[0].y = at[1].y = y;
            // At i == 0 this is the second finger going down, with pointer index 1 packed into the
            // action bits; every later step is a move.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            mOverlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Lets any zoom change posted to the main looper run before the check.
        idle();
        assertTrue(params().getZoom() > 0);

        mActivity.findViewById(R.id.toggle_exposure).performClick();
        idle();
        SeekBar bar = mActivity.findViewById(R.id.seekbar_exposure);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.container_exposure).getVisibility());
        // Pressing and lifting at the right edge moves the bar to its maximum, which maps to the
        // camera's maximum compensation.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        assertEquals(params().getMaxExposureCompensation(), params().getExposureCompensation());
        // Reset live so the restart can show the stored value.
        params().setExposureCompensation(0);
        start(CameraActivity.class, null); // kept for the next start
        assertEquals(params().getMaxExposureCompensation(), params().getExposureCompensation());
    }

    /**
     * The exposure bar takes its range from whichever camera is open: full right gives 2 on a
     * front camera limited to -2..2, and the back camera keeps its own value.
     */
    @Test
    public void theExposureBarTakesEachCamerasOwnRange() {
        // The front camera's range is narrowed before the switch, so the screen reads these values
        // when it opens camera 1.
        Camera front = Camera.open(1);
        Camera.Parameters p = front.getParameters();
        p.set("min-exposure-compensation", "-2");
        p.set("max-exposure-compensation", "2");
        front.release();
        mActivity.findViewById(R.id.btn_switch_camera).performClick();
        idle();
        mActivity.findViewById(R.id.toggle_exposure).performClick();
        idle();
        SeekBar bar = mActivity.findViewById(R.id.seekbar_exposure);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        assertEquals(2, params().getExposureCompensation());
        // The label reads 100% at the front camera's maximum of 2.
        assertEquals("100%", ((TextView) mActivity.findViewById(R.id.exposure_value)).getText().toString());

        // back to the wider range, the back camera keeps its own 0
        mActivity.findViewById(R.id.btn_switch_camera).performClick();
        idle();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The back camera's compensation is still 0, so the front camera's 2 did not carry over.
        assertEquals(0, params().getExposureCompensation());
        // With value 0 shown at progress 6, zero on the back camera's bar sits six steps from its
        // start, which is a wider range than the front camera's.
        assertEquals(6, bar.getProgress());
    }

    /**
     * A tap requests autofocus in auto mode with a non-empty focus area placed at the tapped
     * point.
     */
    @Test
    public void tapFocusesOnTheTappedSpot() {
        ScreenLayoutTest.tap(mOverlay);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params().getFocusMode());
        Rect area = params().getFocusAreas().get(0).rect;
        // Camera focus areas run from -1000 to 1000 with 0,0 at the frame centre, so a nonzero sum
        // means the area is off centre.
        assertNotEquals(0, area.centerX() + area.centerY()); // a corner, not the middle
        assertFalse(area.isEmpty());
    }
}

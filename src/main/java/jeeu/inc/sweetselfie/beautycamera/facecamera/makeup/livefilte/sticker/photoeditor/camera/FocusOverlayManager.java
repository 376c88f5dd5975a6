/*
 * Tracks focus with a small state machine in mState. autoFocus moves IDLE to FOCUSING, onAutoFocus
 * moves it to SUCCESS or FAIL, and cancelAutoFocus or a started capture returns it to IDLE. doSnap
 * can turn FOCUSING into FOCUSING_SNAP_ON_FINISH. A tap sets mFocusArea and mMeteringArea before
 * asking the listener to apply parameters, because getFocusMode and needAutoFocusCall change once
 * an area exists. mMatrix, rebuilt from preview size, mirror and display orientation, turns tap
 * points into driver areas. The delayed reset runs on the looper passed in, as do all handler
 * callbacks here.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;

/**
 * Focus of the camera screen. A tap focuses and meters on that spot and, after RESET_TOUCH_FOCUS_DELAY,
 * gives focus back to the camera's own mode. A picture asked for while focusing is taken when the
 * focus ends. The module does the camera calls (Listener); the screen shows the state (FocusUI).
 */
public class FocusOverlayManager {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    /**
     * Milliseconds, as postDelayed takes them.
     */
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;
    /**
     * Focus area side as a fraction of the preview's shorter side; metering takes 1.5 times that.
     */
    private static final float FOCUS_AREA_FRACTION = 1f / 6;

    private final Listener mListener;
    private final FocusUI mUI;
    private final Handler mHandler;
    private final Matrix mMatrix = new Matrix();
    /**
     * Changed only from the methods here, which are expected to run on the same thread as
     * mHandler's looper, since the reset runnable also writes it.
     */
    private int mState = STATE_IDLE;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mMirror;
    private int mDisplayOrientation;
    private Rect mPreviewRect = new Rect();
    private List<Camera.Area> mFocusArea;
    private List<Camera.Area> mMeteringArea;
    private List<String> mSupportedFocusModes;

    /**
     * Posted after a tap focus ends, it drops the tapped areas and returns to the camera's own
     * focus mode.
     */
    private final Runnable mResetTouchFocus = new Runnable() {
        @Override
        public void run() {
            cancelAutoFocus();
        }
    };

    public interface FocusUI {
        boolean hasFaces();

        void clearFocus();

        void setFocusPosition(int x, int y);

        void onFocusStarted();

        void onFocusSucceeded(boolean timeout);

        void onFocusFailed(boolean timeout);

        void pauseFaceDetection();

        void resumeFaceDetection();
    }

    public interface Listener {
        void autoFocus();

        void cancelAutoFocus();

        /**
         * Takes the picture; false when it could not be started.
         */
        boolean capture();

        /**
         * Applies getFocusMode, getFocusAreas and getMeteringAreas to the camera.
         */
        void setFocusParameters();
    }

    public FocusOverlayManager(Camera.Parameters parameters, Listener listener, boolean mirror,
                               Looper looper, FocusUI ui) {
        mListener = listener;
        mUI = ui;
        mHandler = new Handler(looper);
        // setMirror below also rebuilds mMatrix, but only once a non-empty preview rect is set.
        setParameters(parameters);
        setMirror(mirror);
    }

    public void setParameters(Camera.Parameters parameters) {
        // A null keeps the support flags and modes from the previous call; on the first call
        // everything stays false or null.
        if (parameters == null) {
            return;
        }
        mSupportedFocusModes = parameters.getSupportedFocusModes();
        // Tap focus needs auto mode as well as focus areas, because a tap makes getFocusMode
        // return FOCUS_MODE_AUTO and calls autoFocus.
        mFocusAreaSupported = parameters.getMaxNumFocusAreas() > 0
                && CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, mSupportedFocusModes);
        mMeteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
    }

    public void setPreviewRect(Rect previewRect) {
        // Copied so later changes to the caller's Rect do not move the mapping.
        mPreviewRect = new Rect(previewRect);
        updateMatrix();
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        updateMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        updateMatrix();
    }

    /**
     * mMatrix maps preview view coordinates to the driver's.
     */
    private void updateMatrix() {
        // While the preview has no size, the matrix keeps its last value (identity at first), and
        // tap areas map through it unchanged.
        if (mPreviewRect.width() > 0 && mPreviewRect.height() > 0) {
            Matrix toView = new Matrix();
            CameraUtil.prepareMatrix(toView, mMirror, mDisplayOrientation,
                    mPreviewRect.width(), mPreviewRect.height());
            // prepareMatrix builds the driver-to-view direction; inverting it gives the
            // view-to-driver map that area() needs.
            toView.invert(mMatrix);
        }
    }

    public boolean isFocusAreaSupported() {
        return mFocusAreaSupported;
    }

    /**
     * Pressing the shutter focuses first when the focus mode needs a call to focus; releasing it
     * before the picture is taken drops that focus.
     */
    public void onShutterButtonFocus(boolean pressed) {
        if (pressed) {
            // Only from IDLE, so holding the shutter during a running or finished focus does not
            // start a second one.
            if (needAutoFocusCall() && mState == STATE_IDLE) {
                autoFocus();
            }
        } else if (mFocusArea == null && (mState == STATE_FOCUSING
                || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }
    }

    /**
     * Takes the picture now, or once the running focus ends.
     */
    public void doSnap() {
        // IDLE is included, so a snap with no focus run captures straight away, even in auto mode.
        if (!needAutoFocusCall() || mState == STATE_SUCCESS || mState == STATE_FAIL
                || mState == STATE_IDLE) {
            capture();
        } else if (mState == STATE_FOCUSING) {
            // A second doSnap in FOCUSING_SNAP_ON_FINISH matches no branch and is ignored, so only
            // one capture follows.
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    /**
     * A result arriving in IDLE, for example after cancelAutoFocus, is ignored.
     */
    public void onAutoFocus(boolean focused) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // Captures whether or not focus succeeded; the UI is updated first so the final state
            // shows.
            capture();
        } else if (mState == STATE_FOCUSING) {
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // Only tap focus is reset after the delay; shutter focus stays until the shutter is
            // released or a picture is taken.
            if (mFocusArea != null) {
                mHandler.postDelayed(mResetTouchFocus, RESET_TOUCH_FOCUS_DELAY);
            }
        }
    }

    /**
     * Focuses and meters on the tapped point of the preview.
     */
    public void onSingleTapUp(int x, int y) {
        if (!mFocusAreaSupported && !mMeteringAreaSupported) {
            return;
        }
        // Clears the previous tap first, so its areas and UI do not mix with the new one.
        if (mFocusArea != null && (mState == STATE_FOCUSING
                || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }
        // For a 1080×1440 preview: 1080 / 6 = 180, so the focus square is 180 and the metering
        // square is 180 * 3 / 2 = 270.
        int side = (int) (Math.min(mPreviewRect.width(), mPreviewRect.height()) * FOCUS_AREA_FRACTION);
        if (mFocusAreaSupported) {
            mFocusArea = area(x, y, side);
        }
        if (mMeteringAreaSupported) {
            mMeteringArea = area(x, y, side * 3 / 2);
        }
        mUI.pauseFaceDetection();
        mUI.setFocusPosition(x, y);
        // Removed before the new focus starts, so a pending reset from an earlier tap cannot wipe
        // out this one's areas.
        mHandler.removeCallbacks(mResetTouchFocus);
        // Must follow setting the areas, since the listener reads getFocusMode, getFocusAreas and
        // getMeteringAreas.
        mListener.setFocusParameters();
        if (mFocusAreaSupported) {
            autoFocus();
        } else {
            updateFocusUI();
            mHandler.postDelayed(mResetTouchFocus, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * x and y are in the same view coordinates as mPreviewRect. For the 180 square on a 1080×1440
     * preview at (0,0), a tap at (50,700) gives left = clamp(-40, 0, 900) = 0 and top = clamp(610,
     * 0, 1260) = 610, so the square (0,610,180,790) stays fully inside the preview before mapping.
     */
    private List<Camera.Area> area(int x, int y, int side) {
        int left = clamp(x - side / 2, mPreviewRect.left, mPreviewRect.right - side);
        int top = clamp(y - side / 2, mPreviewRect.top, mPreviewRect.bottom - side);
        // Shifted to be relative to the preview's top-left, which is the space mMatrix maps from.
        RectF rectF = new RectF(left - mPreviewRect.left, top - mPreviewRect.top,
                left - mPreviewRect.left + side, top - mPreviewRect.top + side);
        mMatrix.mapRect(rectF);
        Rect rect = CameraUtil.rectFToRect(rectF);
        // Cuts the mapped rect to the camera's -1000..1000 area grid.
        rect.intersect(-1000, -1000, 1000, 1000);
        List<Camera.Area> areas = new ArrayList<>();
        // A single area with weight 1.
        areas.add(new Camera.Area(rect, 1));
        return areas;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
    }

    public void onPreviewStopped() {
        mState = STATE_IDLE;
        // Also resumes face detection and clears the tapped areas, so the next preview starts in
        // the camera's own focus mode.
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    public void cancelAutoFocus() {
        // Areas go first, so updateFocusUI below sees IDLE with no area and clears the focus
        // indicator.
        resetTouchFocus();
        mListener.cancelAutoFocus();
        mState = STATE_IDLE;
        updateFocusUI();
        // Stops a pending reset, which would otherwise run cancelAutoFocus a second time.
        mHandler.removeCallbacks(mResetTouchFocus);
    }

    public void removeMessages() {
        mHandler.removeCallbacks(mResetTouchFocus);
    }

    private void autoFocus() {
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        updateFocusUI();
        mHandler.removeCallbacks(mResetTouchFocus);
    }

    private void capture() {
        // If the capture could not start, state and the pending reset stay as they were, so a
        // later doSnap can try again.
        if (mListener.capture()) {
            mState = STATE_IDLE;
            mHandler.removeCallbacks(mResetTouchFocus);
        }
    }

    private void resetTouchFocus() {
        mFocusArea = null;
        mMeteringArea = null;
        mUI.resumeFaceDetection();
    }

    private void updateFocusUI() {
        switch (mState) {
            case STATE_IDLE:
                // IDLE with an area only happens after a metering-only tap, which still shows the
                // focus indicator as started.
                if (mFocusArea == null) {
                    mUI.clearFocus();
                } else {
                    mUI.onFocusStarted();
                }
                break;
            case STATE_FOCUSING:
            case STATE_FOCUSING_SNAP_ON_FINISH:
                mUI.onFocusStarted();
                break;
            case STATE_SUCCESS:
                // The timeout argument is always false here.
                mUI.onFocusSucceeded(false);
                break;
            default:
                mUI.onFocusFailed(false);
                break;
        }
    }

    /**
     * Auto focus on a tapped area; otherwise continuous picture focus where the camera has it.
     */
    public String getFocusMode() {
        if (mFocusAreaSupported && mFocusArea != null) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        // Preferred fallback, then auto, then the first mode the camera lists; null when it lists
        // none or setParameters has not received parameters.
        if (CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, mSupportedFocusModes)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        if (CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, mSupportedFocusModes)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return mSupportedFocusModes == null || mSupportedFocusModes.isEmpty()
                ? null : mSupportedFocusModes.get(0);
    }

    /**
     * Null when no spot was tapped: the camera picks its own.
     */
    public List<Camera.Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Camera.Area> getMeteringAreas() {
        return mMeteringArea;
    }

    /**
     * Only auto and macro focus need a call to focus before a picture.
     */
    private boolean needAutoFocusCall() {
        // Reads the mode again on each call, so a tapped area switches it to auto and makes this
        // true.
        String mode = getFocusMode();
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }
}

/*
 * Renders the tap focus ring and the blur circle for a RenderOverlay. A focus run moves mState
 * from idle to focusing through showStart. showSuccess or showFail then sets the result colour and
 * posts mDisappear, which clears the ring after DISAPPEAR_DELAY. While focusing, the ring shrinks
 * over SCALE_DURATION from the time showStart recorded. needRedraw asks the overlay for frames
 * only during that shrink. The blur circle is separate: it is drawn only between showBlur and
 * hideBlur, and only while blur is enabled. mPieOpen and its listener track the pie menu, which
 * draws nothing here.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Draws the focus ring where the user tapped (white while focusing, green on success, red on
 * failure) and the circle of the touch blur. The pie menu of this screen has no items.
 */
public class PieRenderer extends OverlayRenderer implements FocusIndicator {
    /**
     * STATE_SUCCESS and STATE_FAIL pick the ring colour. Idle means no ring is drawn.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private static final int COLOR_FOCUSING = 0xFFFFFFFF;
    private static final int COLOR_SUCCESS = 0xFF4CD964;
    private static final int COLOR_FAIL = 0xFFFF3B30;
    private static final int COLOR_BLUR = 0x99FFFFFF;
    /**
     * This is how long, in milliseconds, the ring shrinks after showStart.
     */
    private static final long SCALE_DURATION = 200;
    /**
     * A result colour stays this many milliseconds before the ring is cleared.
     */
    private static final long DISAPPEAR_DELAY = 800;

    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 36 dp in pixels. For example, density 2 gives 72.
     */
    private final int mRingRadius;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PieListener mListener;
    private int mState = STATE_IDLE;
    private long mStartTime;
    /**
     * Minus one means no point has been set, and the getters then fall back to the centre.
     */
    private int mFocusX = -1;
    private int mFocusY = -1;
    private boolean mBlockFocus;
    private boolean mPieOpen;
    private boolean mBlurEnabled;
    private boolean mShowBlur;
    private int mBlurX, mBlurY, mBlurRadius;
    private final Rect mBlurClip = new Rect();

    /**
     * Posted on the main-thread handler, it ends a shown result by returning to idle.
     */
    private final Runnable mDisappear = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public interface PieListener {
        void onPieOpened(int centerX, int centerY);

        void onPieClosed();
    }

    public PieRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mRingRadius = (int) (36 * density);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(2 * density);
        mBlurPaint.setStyle(Paint.Style.STROKE);
        mBlurPaint.setStrokeWidth(density);
        mBlurPaint.setColor(COLOR_BLUR);
    }

    public void setPieListener(PieListener listener) {
        mListener = listener;
    }

    public void showInCenter() {
        // This only sets the flag and tells the listener the centre point. Nothing extra is drawn.
        mPieOpen = true;
        if (mListener != null) {
            mListener.onPieOpened(getWidth() / 2, getHeight() / 2);
        }
    }

    public boolean showsItems() {
        return mPieOpen;
    }

    public void hide() {
        // The check means the listener hears one close per open, even if hide is called twice.
        if (mPieOpen) {
            mPieOpen = false;
            if (mListener != null) {
                mListener.onPieClosed();
            }
        }
    }

    /**
     * The point the ring is drawn at from the next showStart. Ignored while focus is blocked.
     */
    public void setFocus(int x, int y) {
        if (mBlockFocus) {
            return;
        }
        mFocusX = x;
        mFocusY = y;
    }

    /**
     * The last focus point, the centre before any.
     */
    public int getFocusX() {
        // For example, a width of 1080 with no point set gives 540.
        return mFocusX < 0 ? getWidth() / 2 : mFocusX;
    }

    public int getFocusY() {
        return mFocusY < 0 ? getHeight() / 2 : mFocusY;
    }

    /**
     * While blocked (e.g. during a zoom) no focus ring is shown.
     */
    public void setBlockFocus(boolean blocked) {
        mBlockFocus = blocked;
        // Blocking clears the ring at once. Unblocking does not bring it back until the next
        // showStart.
        if (blocked) {
            clear();
        }
    }

    @Override
    public void showStart() {
        if (mBlockFocus) {
            return;
        }
        // A disappear pending from an earlier result is cancelled, so it cannot clear this new
        // ring mid-focus.
        mHandler.removeCallbacks(mDisappear);
        mState = STATE_FOCUSING;
        // scaleProgress measures the shrink from this time.
        mStartTime = SystemClock.uptimeMillis();
        update();
    }

    @Override
    public void showSuccess(boolean timeout) {
        showResult(STATE_SUCCESS);
    }

    @Override
    public void showFail(boolean timeout) {
        showResult(STATE_FAIL);
    }

    private void showResult(int state) {
        // A result with no ring showing is ignored. This covers a result after clear, or one whose
        // start was blocked, so the ring does not reappear.
        if (mState == STATE_IDLE) {
            return;
        }
        mState = state;
        update();
        // Any earlier pending clear is replaced, so the ring lasts the full delay after the latest
        // result.
        mHandler.removeCallbacks(mDisappear);
        mHandler.postDelayed(mDisappear, DISAPPEAR_DELAY);
    }

    @Override
    public void clear() {
        mHandler.removeCallbacks(mDisappear);
        mState = STATE_IDLE;
        update();
    }

    public void enableBlur(boolean enable) {
        mBlurEnabled = enable;
        if (!enable) {
            // Disabling hides the current circle. Enabling shows nothing until the next showBlur.
            hideBlur();
        }
    }

    /**
     * Draws the blur circle, cut to the preview, while blur is enabled. Without focus areas no
     * focus run will move the focus point, so the point follows the blur.
     */
    public void showBlur(int x, int y, int radius, Rect preview, boolean noFocusArea) {
        if (!mBlurEnabled) {
            return;
        }
        mBlurX = x;
        mBlurY = y;
        mBlurRadius = radius;
        // The preview bounds are copied into mBlurClip, so the circle is cut to them in onDraw.
        mBlurClip.set(preview);
        mShowBlur = true;
        if (noFocusArea) {
            setFocus(x, y);
        }
        update();
    }

    public void hideBlur() {
        mShowBlur = false;
        update();
    }

    private float scaleProgress() {
        // The value goes from 0 to 1 over SCALE_DURATION. For example, 100 ms after start gives
        // 0.5, and anything past 200 ms gives 1.
        return Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) SCALE_DURATION);
    }

    @Override
    public boolean needRedraw() {
        // This replaces the default of visible: once the shrink ends, or in a result state, no
        // further frames are asked for.
        return mState == STATE_FOCUSING && scaleProgress() < 1f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mShowBlur) {
            // save and restore keep the clip to the blur circle, so the ring is not cut to the
            // preview.
            canvas.save();
            canvas.clipRect(mBlurClip);
            canvas.drawCircle(mBlurX, mBlurY, mBlurRadius, mBlurPaint);
            canvas.restore();
        }
        // For example, at progress 0.5 the radius is 36 dp × (1.5 - 0.25) = 45 dp, and at progress
        // 1 it is the full 36 dp.
        if (mState != STATE_IDLE) {
            // The ring shrinks from 1.5 times its size while focusing starts.
            float radius = mRingRadius * (1.5f - 0.5f * scaleProgress());
            // A state that is neither success nor fail, here focusing, draws white.
            mFocusPaint.setColor(mState == STATE_SUCCESS ? COLOR_SUCCESS
                    : mState == STATE_FAIL ? COLOR_FAIL : COLOR_FOCUSING);
            // The getters are used so a ring started before any setFocus sits at the centre.
            canvas.drawCircle(getFocusX(), getFocusY(), radius, mFocusPaint);
        }
    }
}

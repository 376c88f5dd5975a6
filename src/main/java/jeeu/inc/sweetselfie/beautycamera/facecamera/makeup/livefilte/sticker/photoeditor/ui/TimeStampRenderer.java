/*
 * Draws a time-stamp bitmap as an overlay on a preview, lets the user drag it and pinch-resize it,
 * and can draw it into a captured bitmap. setTimeStamp builds the bitmap and registers mTimeTick
 * with the TimeTickHelper; when mTimeTick runs, it rebuilds the bitmap for the current time.
 * layout places the default draw rect once the view has a size and calls setRatio, which computes
 * mBound; onDraw darkens the bands outside mBound. Drags and the ScaleGestureDetector both change
 * mDrawRect through checkValidDrawRect. The final rect is saved through AppSettings when the
 * finger lifts or scaling ends, so restoreDrawRectIfNeeded can bring it back later.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.Date;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.OverlayRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.TimeStampManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.TimeTickHelper;

public class TimeStampRenderer extends OverlayRenderer implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "TimeStampRenderer";

    private Bitmap mRenderBitmmap;
    private Rect mSrcRect;
    private Rect mDrawRect;
    private Point mDown;
    private int mDeadZone;
    private boolean mIsEnabled;
    private int mOrientation;
    private ScaleGestureDetector mDetector;
    private boolean mIsScaling;
    private Path mPath;
    private Paint mPressedPaint;
    private boolean mIsPressed = false;
    private boolean mIsSecPressed = false;
    private Rect mHitRect;
    private TimeStampManager.TimeStamp mTimeStamp;
    private TimeTickHelper mTimeTickHelper;
    private float mRatio;
    private Rect mBound;
    private Paint mPaint;

    /**
     * Recycles the previous bitmap before building one for the current time, so only one bitmap is
     * held at a time, then asks for a redraw.
     */
    private Runnable mTimeTick = new Runnable() {

        @Override
        public void run() {
            if (mRenderBitmmap != null) {
                mRenderBitmmap.recycle();
                mRenderBitmmap = null;
            }
            if (mTimeStamp != null) {
                mRenderBitmmap = mTimeStamp.getTimeStampBitmap(getContext(), new Date());
                update();
            }
        }
    };
    /**
     * Fractions of the view width: the default width is 70%, the minimum is 20% and the maximum is
     * 100%.
     */
    private static final float DEFAULT_SCALE = .7f;
    private static final float MIN_SCALE = .2f;
    private static final float MAX_SCALE = 1.f;

    public TimeStampRenderer(Context context, TimeTickHelper timeTickHelper) {
        mTimeTickHelper = timeTickHelper;
        // Initialize to invisible 
        setVisible(false);

        mDown = new Point();
        mDeadZone = 0;
        mIsEnabled = false;
        mOrientation = 0;
        // Height-to-width ratio used by trimHeight. For example, a width of 1080 gives a bound
        // height of about 1440.
        mRatio = 1.33333333f;
        mBound = new Rect();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xCC000000);
        mPaint.setStyle(Paint.Style.FILL);

        mPressedPaint = new Paint();
        mPressedPaint.setStyle(Paint.Style.STROKE);
        mPressedPaint.setStrokeWidth(10.f);
        mPressedPaint.setColor(0xFFF4A8D9);
        mDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Passing null drops the draw rect and unregisters the tick. mDrawRect is cleared only when
     * the bitmap has a usable size, so the default placement is recomputed. If the view is not yet
     * measured, layout does that reset later.
     */
    public void setTimeStamp(TimeStampManager.TimeStamp timeStamp) {
        mTimeStamp = timeStamp;
        mSrcRect = null;
        if (mRenderBitmmap != null) {
            mRenderBitmmap.recycle();
            mRenderBitmmap = null;
        }

        if (timeStamp != null) {
            mRenderBitmmap = timeStamp.getTimeStampBitmap(getContext(), new Date());
            if (mRenderBitmmap != null && mRenderBitmmap.getWidth() > 0 && mRenderBitmmap.getHeight() > 0) {
                mSrcRect = new Rect(0, 0, mRenderBitmmap.getWidth(), mRenderBitmmap.getHeight());
                mDrawRect = null;
                // Reset draw rect if view size is available
                if (getWidth() > 0 && getHeight() > 0) {
                    resetDrawRect();
                }
            }
            if (mTimeTickHelper != null) {
                mTimeTickHelper.register(mTimeTick);
            }
        } else {
            mDrawRect = null;
            if (mTimeTickHelper != null) {
                mTimeTickHelper.unregister(mTimeTick);
            }
        }
    }

    /**
     * Only saves the rect to settings and leaves mDrawRect unchanged; clearDrawRect passes null
     * here.
     */
    public void updateDrawRect(Rect rect) {
        AppSettings.writeTimeStampDrawRect(getContext(), rect);
    }

    /**
     * Replaces mDrawRect only when a saved rect exists; otherwise the current rect stays.
     */
    public void restoreDrawRectIfNeeded() {
        Rect rect = AppSettings.readTimeStampDrawRect(getContext());
        if (rect != null) {
            mDrawRect = rect;
        }
    }

    /**
     * resetDrawRect reads mSrcRect whenever the view has a size, so a time stamp with a valid
     * bitmap must already be set.
     */
    public void clearDrawRect() {
        updateDrawRect(null);
        resetDrawRect();
    }

    public TimeStampManager.TimeStamp getTimestamp() {
        return mTimeStamp;
    }

    /**
     * Sets the rect's height to width times ratio, centered on its current vertical center. For
     * example, width 900, ratio 1.5 and center y 800 give off 675, top 125 and bottom 1475. The
     * result can extend past the view when the view is shorter than that.
     */
    private void trimHeight(Rect rect, float ratio) {
        int off = (int) ((rect.width() * ratio) / 2f);
        int top = rect.centerY() - off;
        int bot = rect.centerY() + off;
        rect.top = top;
        rect.bottom = bot;
    }

    /**
     * mBound spans the full view width with its height trimmed to the ratio. If the draw rect's
     * center has fallen below the view bottom, the rect is moved up so its bottom meets the view's
     * bottom edge.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        int width = getWidth();
        int height = getHeight();
        mBound.left = 0;
        mBound.right = width;
        mBound.top = 0;
        mBound.bottom = height;
        trimHeight(mBound, ratio);
        if (height > 0 && mDrawRect != null && height < mDrawRect.centerY()) {
            mDrawRect.offsetTo(mDrawRect.left, height - mDrawRect.height());
        }

        update();
    }

    /**
     * Orientation changes are ignored while the overlay is hidden.
     */
    public void setOrientation(int orientation) {
        if (!isVisible()) {
            return;
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            update();
        }
    }

    public void setEnabled(boolean enable) {
        mIsEnabled = enable;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Scales the view-space rect by r, the bitmap width over the view width. For example, a
     * 1080x1920 view and a 2160x2880 bitmap give r 2 and t 3840, so the rect shifts up by
     * (3840-2880)/2 = 480. This matches a bitmap cropped evenly top and bottom. The rotation
     * repeats the one onDraw uses.
     */
    public void drawOnBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        // Need to calculate the coordinate of draw rectangle on bitmap
        if (mRenderBitmmap != null && mSrcRect != null && mDrawRect != null) {
            float r = (float) bitmap.getWidth() / getWidth();
            Rect rect = new Rect();
            rect.left = (int) ((float) mDrawRect.left * r);
            rect.top = (int) ((float) mDrawRect.top * r);
            rect.right = (int) ((float) mDrawRect.right * r);
            rect.bottom = (int) ((float) mDrawRect.bottom * r);
            int t = (int) (getHeight() * r);
            rect.offset(0, -((t - bitmap.getHeight()) / 2));
            canvas.save();
            canvas.rotate((360 - orientation) % 360, rect.centerX(), rect.centerY());
            canvas.drawBitmap(mRenderBitmmap, mSrcRect, rect, null);
            canvas.restore();
        }
    }

    /**
     * Width is 70% of the view, height keeps the bitmap's aspect, and the rect is centered. For
     * example, a 1000x1600 view and a 400x100 bitmap give a 700x175 rect offset to (150, 712).
     */
    private void resetDrawRect() {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            int dw = (int) (w * DEFAULT_SCALE);
            int dh = mSrcRect.height() * dw / mSrcRect.width();
            mDrawRect = new Rect(0, 0, dw, dh);
            mDrawRect.offsetTo((w - dw) / 2, (h - dh) / 2);
            update();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mRenderBitmmap != null && mSrcRect != null && mDrawRect != null) {
            // Rotates against the device orientation so the stamp appears upright. Orientation 0
            // gives (360-0)%360 = 0, so there is no rotation.
            int r = (360 - mOrientation) % 360;

            canvas.save();
            canvas.rotate(r, mDrawRect.centerX(), mDrawRect.centerY());
            // Draw bitmap
            canvas.drawBitmap(mRenderBitmmap, mSrcRect, mDrawRect, null);
            if (mIsPressed) {
                drawPressedRect(canvas, mDrawRect);
            }
            canvas.restore();

            // When mBound is shorter than the view, the bands above and below it are filled with
            // the translucent black paint, leaving only the bound area clear.
            if (mBound != null && mBound.width() > 0 && mBound.height() > 0 && mBound.height() != getHeight()) {
                Rect rect = new Rect(mBound);
                rect.top = 0;
                rect.bottom = mBound.top;
                canvas.drawRect(rect, mPaint);
                rect.top = mBound.bottom;
                rect.bottom = getHeight();
                canvas.drawRect(rect, mPaint);
            }
        }
    }

    /**
     * Draws four L-shaped corner brackets whose arms are one sixth of the rect height; a height of
     * 120 gives 20-pixel arms. mPath is reused and reset on each call.
     */
    private void drawPressedRect(Canvas canvas, Rect rect) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        // Define length of each path
        int pathLength = rect.height() / 6;

        if (mPath == null) {
            mPath = new Path();
        }
        mPath.reset();
        // Left-top
        mPath.moveTo(left, top + pathLength);

        // edge-top
        mPath.lineTo(left, top);
        mPath.lineTo(left + pathLength, top);

        // left-bottom
        mPath.moveTo(left, bottom - pathLength);

        // edge-bottom
        mPath.lineTo(left, bottom);
        mPath.lineTo(left + pathLength, bottom);

        // right-top
        mPath.moveTo(right - pathLength, top);

        // edge-top
        mPath.lineTo(right, top);
        mPath.lineTo(right, top + pathLength);

        // right-bottom
        mPath.moveTo(right, bottom - pathLength);

        // edge-bottom
        mPath.lineTo(right, bottom);
        mPath.lineTo(right - pathLength, bottom);
        canvas.drawPath(mPath, mPressedPaint);
    }

    /**
     * A stamp set before the view had a size gets its default placement here. setRatio then
     * recomputes mBound for the new size.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        if (mSrcRect != null && mDrawRect == null) {
            // Reset draw rect to default position
            resetDrawRect();
        }

        setRatio(mRatio);
    }

    /**
     * First scales the rect about its center so its width lies between 20% and 100% of the view
     * width and its height fits the view. It then slides the rect back inside the limits. When
     * unboundWallpaper is true (dragging), the rect may stick out by half its own size on each
     * side; when false (scaling), it stays inside the view. The -1 keeps right and bottom strictly
     * below the limit.
     */
    private void checkValidDrawRect(boolean unboundWallpaper) {
        if (mDrawRect == null || mDrawRect.width() == 0 || mDrawRect.height() == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float min = w * MIN_SCALE;
        if (mDrawRect.width() < min) {
            float r = min / mDrawRect.width();
            scaleDrawRect(r);
        }
        float max = w * MAX_SCALE;
        if (mDrawRect.width() > max) {
            float r = max / mDrawRect.width();
            scaleDrawRect(r);
        }
        if (mDrawRect.height() > h) {
            float r = (float) h / mDrawRect.height();
            scaleDrawRect(r);
        }

        int left = unboundWallpaper ? -mDrawRect.width() / 2 : 0;
        int right = unboundWallpaper ? w + mDrawRect.width() / 2 : w;
        int top = unboundWallpaper ? -mDrawRect.height() / 2 : 0;
        int bottom = unboundWallpaper ? h + mDrawRect.height() / 2 : h;
        if (mDrawRect.left < left) {
            mDrawRect.offset(-(mDrawRect.left - left), 0);
        }

        if (mDrawRect.right >= right) {
            mDrawRect.offset(right - mDrawRect.right - 1, 0);
        }

        if (mDrawRect.top < top) {
            mDrawRect.offset(0, -(mDrawRect.top - top));
        }

        if (mDrawRect.bottom >= bottom) {
            mDrawRect.offset(0, bottom - mDrawRect.bottom - 1);
        }

    }

    /**
     * Rescales about the center. The half-width comes from r and the half-height from the bitmap's
     * aspect, so the rect always takes the bitmap's proportions. For example, width 400 with r 1.5
     * gives half-width 300, and a 400x100 bitmap gives half-height 75, for a 600x150 rect.
     */
    private void scaleDrawRect(float r) {
        int dw = (int) (mDrawRect.width() * r / 2f);
        int dh = (mRenderBitmmap.getHeight() * dw / mRenderBitmmap.getWidth());
        int left = mDrawRect.centerX() - dw;
        int right = mDrawRect.centerX() + dw;
        int top = mDrawRect.centerY() - dh;
        int bot = mDrawRect.centerY() + dh;
        mDrawRect.left = left;
        mDrawRect.right = right;
        mDrawRect.top = top;
        mDrawRect.bottom = bot;
    }

    @Override
    public boolean handlesTouch() {
        return true;
    }

    @Override
    public boolean needRedraw() {
        return false;
    }

    /**
     * At 90 or 270 degrees the stamp is drawn rotated, so the hit area swaps width and height
     * around the same center. For example, a 400x100 rect centered at (500,500) gives x from 450
     * to 550 and y from 300 to 700.
     */
    private boolean hitTest(int x, int y) {
        Rect draw = mDrawRect;
        if (mOrientation % 180 != 0) {
            int dh = draw.height() / 2;
            int dw = mDrawRect.width() / 2;
            int cx = mDrawRect.centerX();
            int cy = mDrawRect.centerY();
            if (mHitRect == null) {
                mHitRect = new Rect();
            }
            mHitRect.left = cx - dh;
            mHitRect.right = cx + dh;
            mHitRect.top = cy - dw;
            mHitRect.bottom = cy + dw;
            draw = mHitRect;
        }
        return draw.contains(x, y);
    }

    /**
     * A first finger landing on the stamp starts a drag. A second finger landing on it sets
     * mIsSecPressed and removes the press highlight. While a second finger is pressed or a scale
     * is in progress, moves are left to the detector. A pointer-up ends both states, and up or
     * cancel saves the rect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int action = event.getActionMasked();
        if (MotionEvent.ACTION_DOWN == action) {
            debugLog("MotionEvent.ACTION_DOWN");
            mIsSecPressed = false;
            mIsPressed = false;
            if (mDrawRect == null) {
                return false;
            }
            if (hitTest(x, y)) {
                mIsPressed = true;
                mIsScaling = false;
                mDown.x = x;
                mDown.y = y;
                // The detector receives the down event so it tracks the gesture from its start.
                mDetector.onTouchEvent(event);
                return true;
            }
        } else if (MotionEvent.ACTION_POINTER_DOWN == event.getActionMasked()) {
            int pointerIndex = event.getActionIndex();
            x = (int) event.getX(pointerIndex);
            y = (int) event.getY(pointerIndex);
            debugLog("MotionEvent.ACTION_POINTER_DOWN, x:" + x + " y:" + y);
            if (mDrawRect != null && hitTest(x, y)) {
                mIsSecPressed = true;
                if (mIsPressed) {
                    mIsPressed = false;
                    update();
                }
            }
        }
        // Events are ignored unless the gesture began on the stamp.
        if (!mIsPressed && !mIsSecPressed) {
            return false;
        }
        mDetector.onTouchEvent(event);
        if (mIsSecPressed || mIsScaling) {
            return true;
        }

        if (MotionEvent.ACTION_POINTER_DOWN == event.getActionMasked()) {
            return true;
        } else if (MotionEvent.ACTION_POINTER_UP == event.getActionMasked()) {
            debugLog("MotionEvent.ACTION_POINTER_UP");
            mIsSecPressed = false;
            mIsPressed = false;
            update();
            return true;
        }

        if (mIsPressed) {
            if (MotionEvent.ACTION_MOVE == action) {
                debugLog("MotionEvent.ACTION_MOVE");
                // The delta is measured from the previous move, because mDown is re-anchored after
                // each offset.
                int dx = x - mDown.x;
                int dy = y - mDown.y;
                if (mDrawRect != null) {
                	mDrawRect.offset(dx, dy);
                    checkValidDrawRect(true);
                    update();
                    mDown.x = x;
                    mDown.y = y;
                }
                return true;
            } else if (MotionEvent.ACTION_UP == action) {
                debugLog("MotionEvent.ACTION_UP");
                this.updateDrawRect(mDrawRect);
                mIsPressed = false;
                update();
                return true;
            } else if (MotionEvent.ACTION_CANCEL == action) {
                Log.d(TAG, "MotionEvent.ACTION_CANCEL");
                this.updateDrawRect(mDrawRect);
                mIsPressed = false;
                update();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        if (mDrawRect != null) {
        	// Amplifies each step: f becomes 2.5f - 1.5, so 1.04 becomes 1.1 and 0.96 becomes 0.9.
        	scaleFactor = scaleFactor + 1.5f * (scaleFactor - 1.f);
        	float min = MIN_SCALE * getWidth();
        	float current = mDrawRect.width() * scaleFactor;
        	// A step that would make the width smaller than 20% of the view width is skipped
        	// entirely rather than clamped. Returning true tells the detector the event was
        	// handled, so its scale factor does not keep accumulating.
        	if (current >= min) {
        		scaleDrawRect(scaleFactor);
        		checkValidDrawRect(false);
        		update();
        	}
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        debugLog("onScaleBegin");
        // While this flag is set, onTouchEvent returns before the drag code runs.
        mIsScaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        debugLog("onScaleEnd");
        // Saves the rect as it stands after scaling.
        mIsScaling = false;
        this.updateDrawRect(mDrawRect);
    }

    // Debug logging is disabled
    private void debugLog(String msg) {
    }
}

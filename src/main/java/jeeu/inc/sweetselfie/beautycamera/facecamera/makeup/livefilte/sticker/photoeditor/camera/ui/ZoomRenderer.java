/*
 * Turns a pinch into a camera zoom index and, while the pinch lasts, shows a dark circle with the
 * current zoom ratio in the view's centre. The detector calls begin, then each scale step, then
 * end. Begin records the starting index and shows the renderer. Each scale step multiplies a
 * running scale, maps it to an index clamped to 0..mZoomMax and tells the listener when the index
 * changes. End hides the renderer. The ratio on screen comes separately through setZoomValue.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

/**
 * Turns a pinch into a zoom index (spreading the fingers to twice their distance goes from no
 * zoom to full zoom) and shows the zoom ratio while the pinch lasts.
 */
public class ZoomRenderer extends OverlayRenderer implements ScaleGestureDetector.OnScaleGestureListener {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCircleRadius;
    private OnZoomChangedListener mListener;
    private int mZoomMax;
    private int mZoom;
    /**
     * Starts at 100, shown as x1.0, until setZoomValue is first called.
     */
    private int mZoomValue = 100;
    private int mStartZoom;
    /**
     * Product of every scale factor since the pinch began, so the index follows the whole pinch,
     * not just the last step.
     */
    private float mTotalScale;

    public interface OnZoomChangedListener {
        void onZoomStart();

        void onZoomEnd();

        void onZoomValueChanged(int index);
    }

    public ZoomRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 48 dp in pixels; at density 2 the radius is 96.
        mCircleRadius = (int) (48 * density);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(24 * density);
        mCirclePaint.setColor(0x66000000);
        // Hidden until a pinch begins.
        setVisible(false);
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    public void setZoomMax(int zoomMax) {
        mZoomMax = zoomMax;
    }

    /**
     * The zoom index of the camera.
     */
    public void setZoom(int index) {
        // Only stored, not drawn; it is the base of the next pinch and the value that changes are
        // compared against.
        mZoom = index;
    }

    /**
     * The zoom ratio shown, in hundredths (150 is x1.5).
     */
    public void setZoomValue(int value) {
        mZoomValue = value;
        update();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mStartZoom = mZoom;
        mTotalScale = 1f;
        setVisible(true);
        if (mListener != null) {
            mListener.onZoomStart();
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mTotalScale *= detector.getScaleFactor();
        // A total scale of 1 keeps mStartZoom, and 2 adds mZoomMax; e.g. with max 30, start 10 and
        // total 1.5, the index is 10 + 0.5*30 = 25.
        int index = Math.round(mStartZoom + (mTotalScale - 1f) * mZoomMax);
        // Pinching in below the start index or past twice the spread stops at the ends of
        // 0..mZoomMax.
        index = Math.max(0, Math.min(mZoomMax, index));
        // The listener hears only of real index changes, not of every scale step.
        if (index != mZoom) {
            mZoom = index;
            if (mListener != null) {
                mListener.onZoomValueChanged(index);
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        setVisible(false);
        if (mListener != null) {
            mListener.onZoomEnd();
        }
    }

    @Override
    public boolean needRedraw() {
        // The drawing has no animation of its own, so it never asks the overlay for extra frames.
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
        // Integer arithmetic keeps one decimal and truncates it: 150 gives x1.5 and 235 gives
        // x2.3.
        String text = "x" + mZoomValue / 100 + "." + mZoomValue % 100 / 10;
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}

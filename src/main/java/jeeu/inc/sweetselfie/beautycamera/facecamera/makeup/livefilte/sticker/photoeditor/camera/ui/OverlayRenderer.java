package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the preview by a RenderOverlay, in the overlay's coordinates.
 */
public abstract class OverlayRenderer {
    private RenderOverlay mOverlay;
    private boolean mVisible = true;
    protected int mLeft, mTop, mRight, mBottom;

    void setOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    /**
     * Null until the renderer is added to an overlay.
     */
    public Context getContext() {
        return mOverlay != null ? mOverlay.getContext() : null;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        update();
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Asks the overlay to draw again; does nothing before the renderer is added.
     */
    public void update() {
        if (mOverlay != null) {
            mOverlay.update();
        }
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    void draw(Canvas canvas) {
        if (mVisible) {
            onDraw(canvas);
        }
    }

    public abstract void onDraw(Canvas canvas);

    public boolean handlesTouch() {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * True when the overlay must draw the next frame at once, as for an animation; by default
     * while the renderer is visible.
     */
    public boolean needRedraw() {
        return isVisible();
    }
}

/*
 * Draws a list of overlay renderers on one view above the camera preview and forwards its touches
 * to a gesture handler. Each renderer added is given this view as its overlay and is laid out over
 * the view's full size, both when it is added after layout and on every later layout. A draw pass
 * draws every renderer in list order. If any renderer reports that it needs more frames, the pass
 * invalidates again. update() requests a redraw from any thread.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.PreviewGestures;

/**
 * The view over the preview that draws the renderers (focus ring, zoom, time stamp) and hands
 * touches to the preview gestures.
 */
public class RenderOverlay extends View {
    /**
     * Drawn in insertion order, so a renderer added later paints over earlier ones.
     */
    private final ArrayList<OverlayRenderer> mRenderers = new ArrayList<>();
    private PreviewGestures mGestures;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Android may skip onDraw for a View that keeps this flag set, and the renderers are drawn
        // only from onDraw.
        setWillNotDraw(false);
    }

    public void setGestures(PreviewGestures gestures) {
        mGestures = gestures;
    }

    public void addRenderer(OverlayRenderer renderer) {
        mRenderers.add(renderer);
        renderer.setOverlay(this);
        // Before the first layout the width is 0; onLayout lays the renderer out then.
        if (getWidth() > 0) {
            renderer.layout(0, 0, getWidth(), getHeight());
        }
        update();
    }

    /**
     * May be called from any thread.
     */
    public void update() {
        // invalidate() must run on the UI thread; from any other thread postInvalidate() queues
        // the request onto it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OverlayRenderer renderer : mRenderers) {
            // Coordinates are local to this view, so the box starts at 0,0 wherever the view sits
            // in its parent.
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no gestures set, every touch returns false and is left unconsumed.
        return mGestures != null && mGestures.dispatchTouch(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean redraw = false;
        for (OverlayRenderer renderer : mRenderers) {
            renderer.draw(canvas);
            // One renderer asking for more frames schedules another pass that redraws all of them.
            redraw |= renderer.needRedraw();
        }
        if (redraw) {
            invalidate();
        }
    }
}

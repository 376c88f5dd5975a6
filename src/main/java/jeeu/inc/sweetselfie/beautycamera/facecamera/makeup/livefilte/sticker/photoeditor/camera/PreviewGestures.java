/*
 * Routes each touch sequence on the preview to one of three handlers, chosen in dispatchTouch. A
 * sequence goes to the touch renderer, to the scale detector for zoom, or to the gesture detector
 * for taps and flings. The choice is made on the first finger down and on the first extra finger.
 * It is kept in mToRenderer and mZooming until the next ACTION_DOWN. The tap and fling callbacks
 * also read mZooming, so a zoom sequence produces neither. Zoom stays off until
 * setZoomEnabled(true) is called. Overlay redraws during a zoom need setRenderOverlay to have been
 * called first.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.OverlayRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.PieRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.RenderOverlay;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.ZoomRenderer;

/**
 * Touches on the preview: a renderer that takes touches (the time stamp) gets them first when it
 * wants them; otherwise two fingers zoom, a tap focuses and a fling switches camera or filter.
 */
public class PreviewGestures {
    private final SingleTapListener mTapListener;
    private final FlingListener mFlingListener;
    private final OverlayRenderer mTouchRenderer;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private RenderOverlay mOverlay;
    /**
     * While false, dispatchTouch returns false for every event, so the caller can handle touches
     * itself.
     */
    private boolean mEnabled = true;
    private boolean mZoomEnabled;
    /**
     * Cleared on each ACTION_DOWN and set by the first extra finger. It then stays true even after
     * fingers lift, until the next sequence starts.
     */
    private boolean mZooming;
    /**
     * Decided once per sequence on ACTION_DOWN. It makes every later event of that sequence go to
     * the touch renderer, whatever it returns.
     */
    private boolean mToRenderer;

    public interface SingleTapListener {
        void onSingleTapUp(View v, int x, int y);
    }

    public interface FlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * The pie renderer opens no menu on this screen, so touches never go to it.
     */
    public PreviewGestures(Context context, Handler handler, SingleTapListener tapListener,
                           FlingListener flingListener, ZoomRenderer zoom, PieRenderer pie,
                           OverlayRenderer touchRenderer) {
        mTapListener = tapListener;
        mFlingListener = flingListener;
        mTouchRenderer = touchRenderer;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This guards against a tap being reported after a zoom has started.
                if (mZooming) {
                    return false;
                }
                // No view is passed, only the touch point truncated to whole pixels of the view
                // that received the events.
                mTapListener.onSingleTapUp(null, (int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null when the detector holds no down event. The
                // listener's answer becomes the detector's return value.
                return !mZooming && e1 != null && mFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        }, handler);
        // The zoom renderer is the scale listener, so pinch changes reach it directly.
        mScaleDetector = new ScaleGestureDetector(context, zoom);
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setZoomEnabled(boolean enable) {
        mZoomEnabled = enable;
    }

    /**
     * A touch sequence that starts on the renderer stays with it until the last finger lifts.
     */
    public boolean dispatchTouch(MotionEvent m) {
        if (!mEnabled) {
            return false;
        }
        // The masked action drops the pointer index, so ACTION_POINTER_DOWN matches for whichever
        // finger goes down.
        int action = m.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mZooming = false;
            // The renderer is asked only when it exists, is visible and handles touch. Its
            // onTouchEvent answer for the down event decides ownership of the whole sequence.
            mToRenderer = mTouchRenderer != null && mTouchRenderer.isVisible()
                    && mTouchRenderer.handlesTouch() && mTouchRenderer.onTouchEvent(m);
            if (mToRenderer) {
                return true;
            }
        } else if (mToRenderer) {
            // The answer is ignored here because ownership was already settled on the down event.
            mTouchRenderer.onTouchEvent(m);
            return true;
        }
        if (mZoomEnabled && m.getPointerCount() > 1) {
            // Only the first extra finger switches modes, and the gesture detector is cancelled
            // once at that moment. For example, a third finger does nothing new.
            if (!mZooming && action == MotionEvent.ACTION_POINTER_DOWN) {
                mZooming = true;
                cancelGesture(m);
            }
        }
        if (mZooming) {
            mScaleDetector.onTouchEvent(m);
            if (mOverlay != null) {
                // This redraws the overlay so the zoom renderer can show the new level. It is
                // skipped when no overlay has been set.
                mOverlay.update();
            }
            return true;
        }
        // True is returned even when the detector ignores the event, so the rest of the sequence
        // keeps arriving here.
        mGestureDetector.onTouchEvent(m);
        return true;
    }

    /**
     * Ends the tap/fling detection so lifting the zoom fingers is not taken as a tap.
     */
    private void cancelGesture(MotionEvent m) {
        // A copy is sent so the caller's event stays unchanged, and the copy is recycled once the
        // detector has seen it.
        MotionEvent cancel = MotionEvent.obtain(m);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mGestureDetector.onTouchEvent(cancel);
        cancel.recycle();
    }
}

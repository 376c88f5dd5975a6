/*
 * Lets the screen hear when the default display turns by half a turn. setDisplayChangeListener
 * records the current rotation and registers a DisplayManager listener. On each change of that
 * display, the listener compares the new rotation with the stored one and calls the caller's
 * listener only when they differ by two quarter turns. Registering again replaces the earlier
 * registration. Callbacks continue until removeDisplayChangeListener is called.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Root of the camera screen. It tells a listener when the display turns upside down, which gives
 * no configuration change and so no relayout.
 */
public class CameraRootView extends FrameLayout {
    /**
     * At most one registration is held. It is null when none is registered.
     */
    private DisplayManager.DisplayListener mDisplayListener;
    /**
     * This is the rotation last seen for the default display, as a Surface.ROTATION_* value.
     */
    private int mRotation;

    public interface MyDisplayListener {
        void onDisplayChanged();
    }

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayChangeListener(final MyDisplayListener listener) {
        // The old registration is dropped first, so replacing the listener never leaves two
        // registered.
        removeDisplayChangeListener();
        final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        mRotation = display.getRotation();
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                // Changes to other displays are ignored.
                if (displayId != display.getDisplayId()) {
                    return;
                }
                int rotation = display.getRotation();
                // Surface.ROTATION_* count quarter turns, so a difference of 2 is a flip.
                if (Math.abs(rotation - mRotation) == 2) {
                    listener.onDisplayChanged();
                }
                // The rotation is stored even when no call is made, so each comparison is against
                // the last rotation seen.
                mRotation = rotation;
            }
        };
        // With a null handler, callbacks arrive on the looper of the thread that registers.
        getDisplayManager().registerDisplayListener(mDisplayListener, null);
    }

    public void removeDisplayChangeListener() {
        if (mDisplayListener != null) {
            getDisplayManager().unregisterDisplayListener(mDisplayListener);
            mDisplayListener = null;
        }
    }

    private DisplayManager getDisplayManager() {
        return (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
    }
}

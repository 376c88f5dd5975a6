package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter. Pressing it asks for focus, releasing it drops that, and a click takes the picture.
 */
public class ShutterButton extends ImageView {
    private OnShutterButtonListener mListener;
    private boolean mOldPressed;

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick();
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    /**
     * The focus call is posted when the button is released, so a click, which also releases it,
     * is handled before the focus is dropped.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (pressed) {
                callShutterButtonFocus(true);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callShutterButtonFocus(false);
                    }
                });
            }
        }
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null && getVisibility() == VISIBLE) {
            mListener.onShutterButtonClick();
        }
        return result;
    }
}

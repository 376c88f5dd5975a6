/*
 * A FrameLayout whose onLayout only forwards to the parent and whose checkLayoutFlip has an empty
 * body, so it lays out children like a plain FrameLayout.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraControls extends FrameLayout {

    public CameraControls(Context context) {
        super(context);
    }

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void checkLayoutFlip() {
    }
}

/*
 * Rotates the whole frame in 90-degree steps to follow the device orientation, and scales it on
 * quarter turns so that content sized by setDrawableSize still fits. setOrientation filters and
 * rounds raw angles and then calls rotate. When the frame or the content size is not yet known,
 * the rounded angle waits in mInitOrientation and is applied without animation at the next layout.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class RotateFrameLayout extends FrameLayout {

    /**
     * The last rounded orientation actually applied (0, 90, 180 or 270); each new raw angle is
     * measured against it.
     */
    private int mOrientation = 0;
    private int mInitOrientation = 0;
    private int mDrawableWidth;
    private int mDrawableHeight;

    public RotateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableSize(int width, int height) {
        mDrawableWidth = width;
        mDrawableHeight = height;
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A parked value of 0 looks the same as having nothing parked, so only nonzero values are
        // replayed here, once super has given the view its size.
        if (mInitOrientation != 0) {
            setOrientation(mInitOrientation, false);
            mInitOrientation = 0;
        }
    }

    public void setOrientation(int orientation) {
        setOrientation(orientation, true);
    }

    public void setOrientation(int orientation, boolean animation) {
        // Hysteresis: a raw 50 against an applied 0 is ignored even though it rounds to 90, while
        // 70 switches.
        if (distance(orientation, mOrientation) > 60) {
            orientation = getRoundedOrientation(orientation);
            if (rotate(-orientation, animation))
                mOrientation = orientation;
            else
                mInitOrientation = orientation;
        }
    }

    private int distance(int angle1, int angle2) {
        // Shortest arc between the two angles; for example, 350 and 0 give 350 % 360 = 350, which
        // folds to 10.
        int d = Math.abs(angle2 - angle1) % 360;
        return Math.abs(d > 180 ? 360 - d : d);
    }

    private boolean rotate(int angle, boolean animation) {
        int frameWidth = getWidth();
        int frameHeight = getHeight();

        if (frameWidth <= 0 || frameHeight <= 0) { return false; }

        if (mDrawableWidth <= 0 || mDrawableHeight <= 0) { return false; }

        float scale = 1.0f;
        // Only quarter turns swap the axes. For example, a 1080x1920 frame with portrait content
        // gets 1080/1920 = 0.5625, landscape content gets 1920/1080, and square content stays at
        // 1.
        if (angle % 180 != 0) {
            if (mDrawableHeight > mDrawableWidth)
                scale= (float)frameWidth / frameHeight;
            else if (mDrawableHeight < mDrawableWidth)
                scale = (float)frameHeight / frameWidth;
        }

        if (animation)
            rotateAnimation(frameWidth / 2, frameHeight / 2, angle, scale);
        else {
            setRotation(angle);
            setScaleX(scale);
            setScaleY(scale);
        }
        return true;
    }

    private boolean rotateAnimation(int x, int y, int angle, float scale) {
        Log.d("RotateImageView", "rotate from(" + getRotation() + ") to(" + angle + ")");

        setPivotX(x);
        setPivotY(y);

        // -270 and 90 look the same, so jumping there first makes the 200 ms animation turn 90
        // degrees instead of 270; the -360 case does the same in the other direction.
        if (getRotation() == -270 && angle == 0)
            setRotation(90);
        else if (getRotation() == 0 && angle == -270)
            setRotation(-360);
        this.animate()
                .rotation(angle)
                .scaleX(scale).scaleY(scale)
                .setDuration(200);
        return false;
    }

    private int getRoundedOrientation(int orientation) {
        // Each quadrant is centred on a right angle, so 300 gives 270; angles below 45 or from 315
        // up, negatives included, give 0.
        if (orientation >= 45 && orientation < 135)
            return 90;
        else if (orientation >=135 && orientation < 225)
            return 180;
        else if (orientation >=225 && orientation < 315)
            return 270;
        else
            return  0;
    }
}

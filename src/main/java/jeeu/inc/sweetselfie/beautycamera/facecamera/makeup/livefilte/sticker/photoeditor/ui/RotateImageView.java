/*
 * Rotates an image view in 90-degree steps to follow the device orientation, and scales it on
 * quarter turns using the intrinsic size of its bitmap. setOrientation filters and rounds raw
 * angles and then calls rotate. When the view has no size or no drawable yet, the rounded angle
 * waits in mInitOrientation until the next layout, where it is applied without animation.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RotateImageView extends ImageView {

    /**
     * The rounded orientation currently shown; incoming raw angles are compared with it, not with
     * the raw angle received last time.
     */
    private int mOrientation = 0;
    private int mInitOrientation = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Replays a parked nonzero orientation after super has laid the view out, then clears it
        // so the replay happens only once.
        if (mInitOrientation != 0) {
            setOrientation(mInitOrientation, false);
            mInitOrientation = 0;
        }
    }

    public void setOrientation(int orientation) {
        setOrientation(orientation, true);
    }

    public void setOrientation(int orientation, boolean animation) {
        // A change must exceed 60 degrees on the circle, so small wobbles near a quadrant border
        // do not flip the image back and forth.
        if (distance(orientation, mOrientation) > 60) {
            orientation = getRoundedOrientation(orientation);
            if (rotate(-orientation, animation))
                mOrientation = orientation;
            else
                mInitOrientation = orientation;
        }
    }

    private int distance(int angle1, int angle2) {
        // Folds any difference to 0..180; for example, angles 10 and 300 give 290, which becomes
        // 70.
        int d = Math.abs(angle2 - angle1) % 360;
        return Math.abs(d > 180 ? 360 - d : d);
    }

    private boolean rotate(int angle, boolean animation) {
        int frameWidth = getWidth();
        int frameHeight = getHeight();

        if (frameWidth <= 0 || frameHeight <= 0) { return false; }

        // The cast requires any drawable set here to be a BitmapDrawable; with no drawable, false
        // defers the rotation to layout.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
        if (bitmapDrawable == null) {
            return false;
        }
        int bitmapWidth = bitmapDrawable.getIntrinsicWidth();
        int bitmapHeight = bitmapDrawable.getIntrinsicHeight();

        float scale = 1.0f;
        // On a quarter turn, a taller-than-wide bitmap in a 720x1280 view gets 720/1280 = 0.5625,
        // a wider one gets the inverse, and a square one keeps 1.
        if (angle % 180 != 0) {
            if (bitmapHeight > bitmapWidth)
                scale= (float)frameWidth / frameHeight;
            else if (bitmapHeight < bitmapWidth)
                scale = (float)frameHeight / frameWidth;
        }

        // The animated path's own false return is ignored, so mOrientation is updated at once even
        // though the animation is still running.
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

        // Starting from the equivalent angle keeps the wrap between 0 and -270 a single 90-degree
        // turn.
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

/*
 * Switches the inherited aspect constraint on each measure pass: areas at least as wide as 9:16
 * are measured normally, and narrower ones are forced to 9:16.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class FlexibleAspectRatioFrameLayout extends FixedAspectRatioFrameLayout
{
    private static final String TAG = "FlexibleFrameLayout";

    public FlexibleAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        float ratio = (float)width / height;
        Log.d(TAG, String.format("onMeasure, width(%d) height(%d) aspectRatio(%f)", width, height, ratio));
        // Example: 1080 x 1920 gives exactly 0.5625, so the ratio is cleared. 1080 x 2340 gives
        // about 0.46, so 9:16 applies, and an exact width of 1080 then yields a height of 1920.
        if (ratio >= 9.0f/16.0f)
            aspectRatio = 0.0f;
        else
            aspectRatio = 9.0f/16.0f;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

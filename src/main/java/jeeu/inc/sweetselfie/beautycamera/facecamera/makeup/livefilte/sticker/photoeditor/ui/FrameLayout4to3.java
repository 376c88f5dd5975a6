/*
 * A frame layout that, after normal measurement, resizes itself so the longer side is four thirds
 * of the shorter measured side. At layout time it then stretches every child over its whole area.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FrameLayout4to3 extends FrameLayout
{
    private static final String TAG = "FrameLayout4to3";

    private float RATIO_4TO3 = 4.0f / 3.0f;

    public FrameLayout4to3(Context context)
    {
        super(context);
    }

    public FrameLayout4to3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FrameLayout4to3(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w;
        int h;
        if (getMeasuredHeight() > getMeasuredWidth())
        {
            w = getMeasuredWidth();
            // Portrait: the width is kept, so 720 wide gives 960 high.
            h = (int) (w * RATIO_4TO3);
        }
        else
        {
            h = getMeasuredHeight();
            // Square or landscape: the height is kept, so 600 high gives 800 wide.
            w = (int) (h * RATIO_4TO3);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        // Children were measured against the size before the 4:3 change, so each is laid out again
        // to fill the final bounds from the top-left corner.
        for (int i = 0; i < getChildCount(); i++)
        {
            View v = getChildAt(i);
            v.layout(0, 0, width, height);
        }
    }
}

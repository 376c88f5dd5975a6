/*
 * A frame layout that forces its size to a width-to-height ratio, defaulting to 3:4. The ratio is
 * read from the aspectRatio XML attribute or set later through setAspectRatio. onMeasure picks the
 * dimension the parent gives exactly, derives the other from the ratio, and passes both as exact
 * specs to the normal frame measurement. A ratio of zero, or a parent that gives neither dimension
 * exactly, falls back to plain frame measurement.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class FixedAspectRatioFrameLayout extends FrameLayout
{
    private static final String TAG = "FixedAspectRatioFrameLayout";

    /**
     * Width divided by height; zero turns the constraint off. Subclasses may overwrite it during
     * measurement.
     */
    protected float aspectRatio = 3.0f / 4.0f;

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

        init(context, attrs);
	}

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        aspectRatio = array.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, aspectRatio);
        array.recycle();
    }
    
    public void setAspectRatio(float ratio)
    {
    	// Skips the relayout when the ratio is unchanged; any other value triggers a new measure
    	// pass.
    	if (aspectRatio == ratio)
    		return;
    	aspectRatio = ratio;    		
    	requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (aspectRatio == 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        boolean widthFit;
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        boolean exactWidth = (widthMode == MeasureSpec.EXACTLY);
        boolean exactHeight = (heightMode == MeasureSpec.EXACTLY);

        //no exact size, so no clue what to do...
        if (!exactHeight && !exactWidth)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        else if (exactHeight && (!exactWidth || specWidth == 0))
        {
            // Height is fixed and the width is not usable, which includes an exact width of zero,
            // so the width follows from the height.
            widthFit = false;
        }
        else if (exactWidth && (!exactHeight || specHeight == 0))
        {
            widthFit = true;
        }
        else
        {
            //both are exact, width wins
            widthFit = true;
        }

        if (widthFit)
        {
            // Example: an exact width of 300 with ratio 0.75 gives a height of 300 / 0.75 = 400;
            // the cast truncates any fraction.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (specWidth / aspectRatio), MeasureSpec.EXACTLY);
        }
        else
        {
            // Example: an exact height of 800 with ratio 0.75 gives a width of 600.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (specHeight * aspectRatio), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * A horizontal layout wrapping a seek bar and a text label, both found by id among its inflated
 * children. init sets the range, starting progress and listener, and setText flashes a label that
 * then fades out. Each accessor does nothing or returns 0 when the seek bar or label is missing.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class HorizontalSeekbar extends LinearLayout
{
    private SeekBar mSeekBar;
    private TextView mTextView;

    public HorizontalSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSeekBar = (SeekBar) findViewById(R.id.horizontal_seekbar);
        mTextView = (TextView) findViewById(R.id.seekbar_text);
    }

    public void init(int max, int defaultProgress, SeekBar.OnSeekBarChangeListener listener)
    {
        // Looks the children up again rather than relying on onFinishInflate having already set
        // them.
        mSeekBar = (SeekBar) findViewById(R.id.horizontal_seekbar);
        mTextView = (TextView) findViewById(R.id.seekbar_text);

        if (mSeekBar != null)
        {
            mSeekBar.setMax(max);
            // Max is set before progress so the starting value is not clamped against the old
            // maximum.
            mSeekBar.setProgress(defaultProgress);
            mSeekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public int getMax() {
        return mSeekBar != null ? mSeekBar.getMax() : 0;
    }

    public void setProgress(int progress)
    {
        if (mSeekBar != null) mSeekBar.setProgress(progress);
    }

    public boolean isEqual(SeekBar seekBar) {
        // Lets a listener shared by several bars tell which one reported a change.
        return mSeekBar != null && mSeekBar == seekBar;
    }

    public void setText(String text)
    {
        if (mTextView == null) {
            return;
        }
        mTextView.setText(text);
        // Each call makes the label fully visible again, then waits 1000 ms and fades it to
        // transparent over 300 ms.
        mTextView.setAlpha(1.0f);
        mTextView.clearAnimation();
        mTextView.animate()
                .setStartDelay(1000)
                .setDuration(300)
                .alpha(0.0f)
                .start();
    }
}

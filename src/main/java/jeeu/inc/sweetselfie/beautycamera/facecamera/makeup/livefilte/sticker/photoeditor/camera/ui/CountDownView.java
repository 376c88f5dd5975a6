/*
 * Runs a self-timer on the main thread. startCountDown stores the start value and calls
 * remainingTimeChanged with it. That call shows the number, beeps if asked and posts mTick one
 * second later. Each mTick run calls remainingTimeChanged with one less, until zero restores the
 * start value and notifies the listener. cancelCountDown stops the chain. Detaching from the
 * window cancels and frees the tone generator.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * Shows the self-timer's seconds and counts them down, one a second, before a picture. The
 * listener hears once when the count reaches zero.
 */
public class CountDownView extends FrameLayout {
    private static final long TICK_MS = 1000;

    /**
     * The main looper runs the ticks on the UI thread, where the text view may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mRemainingSecondsView;
    private OnCountDownFinishedListener mListener;
    private ToneGenerator mToneGenerator;
    private boolean mPlaySound;
    private int mInitialSeconds;
    private int mRemainingSeconds;

    /**
     * Each run lowers the count by one. remainingTimeChanged decides whether to post the next run.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            remainingTimeChanged(mRemainingSeconds - 1);
        }
    };

    public interface OnCountDownFinishedListener {
        void onCountDownFinished();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setText relies on this lookup, so it may only be called after inflation.
        mRemainingSecondsView = (TextView) findViewById(R.id.remaining_seconds);
    }

    public void setCountDownFinishedListener(OnCountDownFinishedListener listener) {
        mListener = listener;
    }

    /**
     * Shows a number of seconds.
     */
    public void setText(int seconds) {
        mRemainingSecondsView.setText(String.valueOf(seconds));
    }

    public boolean isCountingDown() {
        return mRemainingSeconds > 0;
    }

    /**
     * Counts down from sec, beeping each second when playSound. Afterwards, or when cancelled,
     * the view shows sec again.
     */
    public void startCountDown(int sec, boolean playSound) {
        // A start of zero or less does nothing, and the listener is not called.
        if (sec <= 0) {
            return;
        }
        // A pending tick is removed, so starting again during a count does not run two chains at
        // once.
        mHandler.removeCallbacks(mTick);
        mInitialSeconds = sec;
        mPlaySound = playSound;
        // The tone generator is made on first need and kept for later counts until detach.
        if (playSound && mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        // For example, sec = 3 shows 3 and beeps, then 2 after one second and 1 after two. After
        // three seconds it shows 3 again and calls the listener.
        remainingTimeChanged(sec);
    }

    private void remainingTimeChanged(int seconds) {
        mRemainingSeconds = seconds;
        if (seconds <= 0) {
            setText(mInitialSeconds);
            if (mListener != null) {
                mListener.onCountDownFinished();
            }
            return;
        }
        setText(seconds);
        // When sound is on, startCountDown has already made the generator.
        if (mPlaySound) {
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void cancelCountDown() {
        // Cancelling when no count is running changes nothing, and the listener is not called.
        if (mRemainingSeconds > 0) {
            mRemainingSeconds = 0;
            mHandler.removeCallbacks(mTick);
            setText(mInitialSeconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountDown();
        if (mToneGenerator != null) {
            // It is set back to null so a later start with sound makes a new generator.
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }
}

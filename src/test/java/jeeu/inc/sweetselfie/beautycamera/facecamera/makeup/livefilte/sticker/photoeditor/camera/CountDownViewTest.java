/*
 * Inflates the countdown layout into a plain FrameLayout and runs a three-second countdown on the
 * main looper's clock. The test checks the displayed number after the first second, that the
 * finish listener runs exactly once, and that the text shows the starting count again when it
 * ends.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {
    /**
     * Counts listener calls, so a second finish call would show as a value above 1.
     */
    private int mFinished;

    /** Inflated into the preview layout as PhotoUI.initializeCountDown does. */
    @Test
    public void countsDownAndCallsBackOnce() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout preview = new FrameLayout(app);
        // Attached to the preview frame, so the countdown view is found inside it.
        LayoutInflater.from(app).inflate(R.layout.count_down_to_capture2, preview, true);
        CountDownView view = (CountDownView) preview.findViewById(R.id.count_down_to_capture);
        TextView seconds = (TextView) view.findViewById(R.id.remaining_seconds);
        view.setCountDownFinishedListener(new CountDownView.OnCountDownFinishedListener() {
            @Override
            public void onCountDownFinished() {
                mFinished++;
            }
        });

        // setText alone changes the display without starting a countdown.
        view.setText(10);
        assertEquals("10", seconds.getText().toString());
        view.startCountDown(3, true);
        assertTrue(view.isCountingDown());
        assertEquals("3", seconds.getText().toString());
        // After one second the display has stepped from 3 to 2, and the listener has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", seconds.getText().toString());
        assertEquals(0, mFinished);

        // Five more seconds is well past the end, so any repeated finish call would be counted
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, mFinished);
        assertFalse(view.isCountingDown());
        // When the countdown ends, the display is back to the starting count of 3.
        assertEquals("3", seconds.getText().toString());
    }
}

/*
 * Checks that AdsController walks its registered ad handlers in order until one loads, shows that
 * ad in its container, and tells its listener once when none loads. TestHandler answers from its
 * init params: at once for a refusal, and through the UI thread otherwise. register() therefore
 * idles the main looper to let the whole chain run. The controller creates the handlers from their
 * class, so the static tried list is how the test sees which ones were asked.
 */
package com.selnovex.sphere.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.milevex.ads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {
    static final List<String> tried = new ArrayList<>();

    /** A network whose answer is its params: "refuse" (load() false), "nofill" or "fill" (later). */
    public static class TestHandler extends AdHandler {
        /**
         * The params given at registration: refuse, nofill or fill.
         */
        String mAnswer;

        public TestHandler(Context context) {
            super(context);
        }

        @Override
        protected void onInit(Object params) {
            mAnswer = (String) params;
        }

        @Override
        protected boolean loadAd() {
            tried.add(mAnswer);
            // A refusal is returned at once, without any callback.
            if (mAnswer.equals("refuse")) {
                return false;
            }
            // Other answers arrive on the UI thread, so nothing is heard until the main looper
            // runs.
            runOnUiThread(() -> {
                if (mAnswer.equals("fill")) {
                    onLoaded(this);
                } else {
                    onLoadFailed(this, "no fill");
                }
            });
            return true;
        }

        @Override
        protected int getNativeAdLayoutId() {
            return R.layout.banner_large_default;
        }

        /**
         * Reports success without further work.
         */
        @Override
        protected boolean inflateAd() {
            return true;
        }
    }

    final Activity activity = Robolectric.setupActivity(Activity.class);
    final FrameLayout container = new FrameLayout(activity);
    final AdsController controller = new AdsController(activity, container);
    /**
     * Set by the listener: the handler that loaded, and below it, how many times loading failed
     * overall.
     */
    AdHandler loaded;
    int failures;

    void register(String... answers) {
        // tried is static, so it is cleared for each run.
        tried.clear();
        activity.setContentView(container);
        controller.setListener(new AdsController.OnAdControlListener() {
            public void onAdLoaded(AdHandler handler) { loaded = handler; }
            public void onAdLoadFailed() { failures++; }
            public void onAdShow(AdHandler handler) { }
            public void onAdClicked(AdHandler handler) { }
        });
        for (int i = 0; i < answers.length; i++) {
            // Named N0, N1 and so on in the order given, which is the order they are tried.
            controller.registerAdHandler("N" + i, TestHandler.class, answers[i]);
        }
        controller.loadNativeAd();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlersAreTriedInOrderUntilOneLoadsAndItIsShown() {
        register("refuse", "nofill", "fill", "fill");

        // The fourth handler is never asked once the third has loaded, and the third's ad is the
        // container's one child.
        assertEquals(Arrays.asList("refuse", "nofill", "fill"), tried);
        assertEquals("fill", ((TestHandler) loaded).mAnswer);
        assertEquals(1, container.getChildCount());
        assertEquals(0, failures);
    }

    @Test
    public void whenNoneLoadsTheListenerHearsOneFailureAndTheNextLoadStartsOver() {
        register("nofill", "refuse");
        // Both handlers failing gives one failure, not one per handler.
        assertEquals(1, failures);
        assertNull(loaded);

        controller.loadNativeAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A second load starts again from the first handler.
        assertEquals(Arrays.asList("nofill", "refuse", "nofill", "refuse"), tried);
        assertEquals(2, failures);
        assertEquals(0, container.getChildCount());
    }
}

/*
 * Tests AdBalanceMixer's network order, retry delays, exit popup and shutdown, with a plain
 * Activity as host. The mixer does its work on its own HandlerThread and posts back to the main
 * thread, so settle() and later() step both loopers under Robolectric's fake clock. loading()
 * reads the private unit fields by reflection to tell which network is loading now.
 * fruitlessRound() starts a round and samples the loading unit every 500 ms, the interval at which
 * each network here answers no fill and the next is tried.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/** No app activity hosting the mixer is in the build yet, so a plain Activity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class AdBalanceMixerTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    AdBalanceMixer mixer;
    HandlerThread thread;
    NetworkInfo network;

    @Before
    public void start() {
        mixer = new AdBalanceMixer(activity);
        // The private thread is fetched so the test can step its looper and check that it ends.
        thread = ReflectionHelpers.getField(mixer, "mHandlerThread");
        // Resumed before any load, as a hosting activity's onResume would do.
        mixer.onResume();
    }

    @After
    public void destroy() {
        mixer.onDestroy();
    }

    /** Lets the mixer's thread and the main looper run what is due now. */
    void settle() {
        // The thread runs, then the main looper, then the thread again: work the thread posts to
        // the main looper can post back, and the third pass runs that reply.
        shadowOf(thread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(thread.getLooper()).idle();
    }

    void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    String loading() {
        // Checks the four unit fields in turn and returns the tag of the first one loading, or
        // "none"; a null field is a unit that was not made.
        for (String unit : new String[] {"mExelBidUnit", "mFacebookUnit", "mTnkUnit", "mAdMobUnit"}) {
            AdUnit ad = ReflectionHelpers.getField(mixer, unit);
            if (ad != null && ad.isLoading()) {
                return ad.getTag();
            }
        }
        return "none";
    }

    /** Loads every network in turn; none fills. */
    List<String> fruitlessRound() {
        mixer.load(0);
        settle();
        List<String> order = new ArrayList<>();
        // Four samples, 500 ms apart, cover three networks and one step past the last.
        for (int i = 0; i < 4; i++) {
            order.add(loading());
            later(500);
        }
        return order;
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            // Keeps the first real NetworkInfo so that going online again restores it.
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void noNetworkFillsSoTheBackKeyShowsTheDefaultPopupWhoseExitFinishes() {
        // ExelBid, Facebook and AdMob load in turn and the Tnk unit never loads; by the fourth
        // sample nothing is loading.
        assertEquals(Arrays.asList("AdExelBidUnit", "AdFacebookUnit", "AdMobUnit", "none"), fruitlessRound());

        // The return value is true because a popup was shown, the default one since nothing
        // filled.
        assertTrue(mixer.showExitDialog());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AdDefaultDialog && popup.isShowing());
        assertEquals(activity.getString(R.string.name_macaron),
                ((TextView) popup.findViewById(R.id.native_ad_title)).getText().toString());

        // The right button finishes the host activity and dismisses the popup.
        popup.findViewById(R.id.dialog_button_right).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(popup.isShowing());
    }

    @Test
    public void cancellingThePopupStartsLoadingAgain() {
        fruitlessRound();
        mixer.showExitDialog();

        // Closing the popup starts a new round at the first network.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        settle();
        assertEquals("AdExelBidUnit", loading());
    }

    @Test
    public void afterAFruitlessRoundTheNextStartsThirtySecondsLater() {
        fruitlessRound();
        // 29 s after the round nothing loads; 1 s more starts the next round, 30 s after the round
        // ended.
        later(29_000);
        assertEquals("none", loading());
        later(1_000);
        assertEquals("AdExelBidUnit", loading());
    }

    @Test
    public void offlineTheMixerTriesAgainAfterTwentySeconds() {
        setOnline(false);
        // The network is checked when load is called, not when its 5 s delay ends: being offline
        // then turns it into a 20 s retry, so coming back online at once does not bring loading
        // forward.
        mixer.load(5_000);
        setOnline(true);
        later(19_999);
        assertEquals("none", loading());
        later(1);
        assertEquals("AdExelBidUnit", loading());
    }

    @Test
    public void destroyStopsTheMixersThread() throws InterruptedException {
        mixer.onDestroy();
        // Waits up to a second for the thread to quit before checking that it has ended.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}

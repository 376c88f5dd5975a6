/*
 * Tests BannerFragmentLarge's waterfall with a plain FragmentActivity as host. The fragment asks
 * each banner network in turn. When all three have answered no fill, it shows its built-in default
 * banner and calls the listener with false. Timings rest on each network answering 500 ms after
 * being asked, so the third answer lands at 1.5 s. A last test builds an AdMobBanner with no ad
 * view and runs it through its lifecycle calls.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/** No app activity hosting the banner is in the build yet, so a plain FragmentActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class BannerFragmentLargeTest {
    final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    final BannerFragmentLarge banner = new BannerFragmentLarge();
    /**
     * Records every value the listener is called with, in order.
     */
    final List<Boolean> heard = new ArrayList<>();

    @Test
    public void eachSdkIsAskedInTurnAndAfterTheLastNoFillTheDefaultBannerShows() {
        banner.setBannerFragmentListener(heard::add);

        // commitNow creates the view synchronously, so the first request goes out at time 0,
        // before the clock moves.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        // each stand-in logs under its SDK's tag when asked, and answers no-fill 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        List<String> sdks = Arrays.asList("FacebookAds", "ExelBid", "tnkad");
        // Logs are filtered to the three tags, keeping their order, which is the order in which
        // the networks were asked.
        assertEquals(sdks, ShadowLog.getLogs().stream().map(log -> log.tag).filter(sdks::contains)
                .collect(Collectors.toList()));
        assertEquals(Collections.emptyList(), heard);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // At 1600 ms the last no-fill has arrived, and the listener has heard false exactly once.
        assertEquals(Collections.singletonList(false), heard);
        View root = banner.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.default_ad_container).getVisibility());
        ImageView image = root.findViewById(R.id.default_banner);
        assertEquals(R.drawable.home_top_banner, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aViewMadeAgainFallsBackToItsOwnDefaultBannerAndTellsTheListener() {
        banner.setBannerFragmentListener(heard::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // Detaching and attaching destroys and recreates the fragment's view while keeping the
        // same fragment instance.
        activity.getSupportFragmentManager().beginTransaction().detach(banner).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(banner).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The second false comes from the new view's own round, which ends in its own default
        // banner.
        assertEquals(Arrays.asList(false, false), heard);
        ImageView image = banner.getView().findViewById(R.id.default_banner);
        assertEquals(R.drawable.home_top_banner, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAdMobBannerWithoutAnAdViewLoadsNothingAndLivesThroughResumePauseAndDestroy() {
        AdMobBanner unit = new AdMobBanner(activity, null, null);
        // With no ad view there is nothing to load, so load returns false; the lifecycle calls
        // that follow must not throw either.
        assertFalse(unit.load());
        unit.onResume();
        unit.onPause();
        unit.onDestroy();
    }
}

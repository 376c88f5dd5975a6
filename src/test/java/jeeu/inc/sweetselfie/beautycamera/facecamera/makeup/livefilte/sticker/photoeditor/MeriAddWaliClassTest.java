/*
 * Tests Meri_Add_Wali_Class's interstitial rules by replacing its mInterstitialAd with a SpyAd
 * that counts calls to show and loadAd and can be forced to report itself loaded. Each test builds
 * a fresh instance through interstitial(), calls ADD_Chalao or ADD_Chalao_Counter, and reads the
 * counts.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeriAddWaliClassTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** Counts what the app asks of the interstitial; loaded when told so, else as the SDK says. */
    class SpyAd extends InterstitialAd {
        /**
         * A Boolean rather than a boolean, so that null means "ask the real SDK", which has no
         * fill in these tests.
         */
        Boolean loaded;
        int shows;
        int loads;

        SpyAd() {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            return loaded != null ? loaded : super.isLoaded();
        }

        @Override
        public void show() {
            // Only counts, and never calls the real show, so no ad window opens during a test.
            shows++;
        }

        @Override
        public void loadAd(AdRequest request) {
            loads++;
            // Passes the request on to the SDK so its no-fill answer still arrives and can set off
            // the next request.
            super.loadAd(request);
        }
    }

    Meri_Add_Wali_Class interstitial(SpyAd ad) {
        Meri_Add_Wali_Class meri = new Meri_Add_Wali_Class(context);
        // The field is assigned after construction, so every later call the class makes on its ad
        // goes to the spy.
        meri.mInterstitialAd = ad;
        return meri;
    }

    @Test
    public void noAdLoadedSoNothingShowsAndAnotherIsAskedFor() {
        SpyAd ad = new SpyAd();
        Meri_Add_Wali_Class meri = interstitial(ad);

        meri.ADD_Chalao();

        assertEquals(0, ad.shows);
        // There is no show but one loadAd: with nothing loaded, the call asks for a new ad
        // instead.
        assertEquals(1, ad.loads);
        // the first request's no-fill answer asks again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ad.loads);
    }

    @Test
    public void aLoadedAdShowsOnEverySecondCapture() {
        SpyAd ad = new SpyAd();
        ad.loaded = true;
        Meri_Add_Wali_Class meri = interstitial(ad);

        int[] shows = new int[4];
        for (int i = 0; i < shows.length; i++) {
            meri.ADD_Chalao_Counter();
            shows[i] = ad.shows;
        }
        // Shows happen on the 1st and 3rd captures, so the counts read 1, 1, 2, 2:
        // ADD_Chalao_Counter shows on odd calls, counting from one.
        assertEquals("[1, 1, 2, 2]", Arrays.toString(shows));
        // ADD_Chalao ignores the capture counter and shows whenever an ad is loaded, taking the
        // total to 3.
        meri.ADD_Chalao();
        assertEquals(3, ad.shows);
    }

    @Test
    public void adsSwitchedOffShowNothing() {
        // Turns ads off through the "value" key of the AdsNO preferences; commit writes
        // synchronously, before the class reads it.
        context.getSharedPreferences("AdsNO", Context.MODE_PRIVATE).edit().putBoolean("value", false).commit();
        SpyAd ad = new SpyAd();
        ad.loaded = true;
        Meri_Add_Wali_Class meri = interstitial(ad);

        meri.ADD_Chalao();
        meri.ADD_Chalao_Counter();
        assertEquals(0, ad.shows);
    }
}

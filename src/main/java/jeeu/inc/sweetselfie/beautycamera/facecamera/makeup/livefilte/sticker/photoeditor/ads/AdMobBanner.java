/*
 * Wraps a caller-supplied AdMob banner view as an AdUnit. The constructor attaches the ad listener
 * and initializes the Mobile Ads SDK. load() queues a request on the UI thread with the view
 * hidden, and the listener shows the view on success, hides it on failure and reports both through
 * the AdUnit callbacks. A null view, or one dropped because SDK initialization threw, makes load()
 * return false and the lifecycle methods do nothing. The static populateBannerAdView builds an
 * unattached view sized either as a popup medium rectangle or as an explicit or screen-wide
 * banner.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;
import com.milevex.utils.DisplayUtil;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class AdMobBanner extends AdUnit {
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Null when none was supplied or when SDK initialization threw; load() and the lifecycle
     * methods then skip it.
     */
    private AdView mAdView;
    private VideoController mVideoController;
    private String mEventAction = "AdMobBanner";

    private int mWidth;
    private int mHeight;

    public AdMobBanner(Activity activity, AdView adView, OnAdListener listener) {
        super(activity, listener);
        this.mAdView = adView;
        init();
    }

    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setEventAction(String action) {
        // Suffixes the caller's tag, so "Home" becomes "Home-AdMobBanner".
        mEventAction = action + "-AdMobBanner";
    }

    @Override
    public void cancel() {

    }

    @Override
    public void init() {
        if (mAdView == null) {
            Log.e(TAG, "AdMob: mAdView is null");
            return;
        }
        // The listener is attached before initialization, so it stays on the view even if
        // initialization then fails and the field is cleared.
        mAdView.setAdListener(mAdMobListener);
        try {
            // Errors as well as exceptions are caught, so a failing SDK setup leaves this unit
            // without a view instead of crashing the activity.
            MobileAds.initialize(mActivity, ADMOB_APP_ID);
        } catch (java.lang.Error error) {
            error.printStackTrace();
            mAdView = null;
        } catch (java.lang.Exception exception) {
            exception.printStackTrace();
            mAdView = null;
        }

    }

    @Override
    public boolean load() {
        if (mAdView != null) {
            // The request is posted to the UI thread, so load() returns true once it is queued,
            // not once an ad arrives.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Kept invisible until onAdLoaded, so nothing shows while a request is pending
                    // or after it fails; INVISIBLE still reserves the layout space.
                    mAdView.setVisibility(View.INVISIBLE);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    mAdView.loadAd(builder
                            .addTestDevice("850F2F18C7D5DEF12B0DD2A4FFB8B313")
                            .addTestDevice("AF53A6D22EE71A4B530E206B7182CF49")
                            .build());
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean display() {
        // nothing to do
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Drives the view's visibility from load results and forwards each event to the AdUnit
     * callbacks; load and click events also go to both analytics trackers under the gallery ad
     * event names.
     */
    private AdListener mAdMobListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            debugLog("onAdsLoaded");
            mAdView.setVisibility(View.VISIBLE);
            onLoaded(AdMobBanner.this);

            FirebaseTracker.sendEvent(mActivity, "GalleryAD_IMP", "ADPlatform", "AdMob");
            TandEvent.sendEvent(mActivity, "GalleryAD_IMP", "ADPlatform", "AdMob");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            debugLog("onError, " + errorCode);
            mAdView.setVisibility(View.INVISIBLE);
            onLoadFailed(AdMobBanner.this);
        }

        @Override
        public void onAdOpened() {
            debugLog("onAdsLoaded");
            onClicked(AdMobBanner.this);
            // load() hides the view first, so the clicked ad disappears until the next one loads.
            load();

            FirebaseTracker.sendEvent(mActivity, "GalleryAD_Click", "ADPlatform", "AdMob");
            TandEvent.sendEvent(mActivity, "GalleryAD_Click", "ADPlatform", "AdMob");
        }
    };

    /**
     * Builds an unattached AdView for the given unit ID. POPUP always gets the medium rectangle
     * size. Otherwise the given width and height in dp are used, but if either is zero or
     * negative, both are replaced: the display width and the small native banner dimension, each
     * passed through DisplayUtil.pxToDp. For example, 320 x 0 counts as unset, so the 320 is
     * discarded too.
     */
    public static AdView populateBannerAdView(Context context, String placementId, AdSize size, int adWidth, int adHeight) {
        debugLog("AdMobBanner", "populateBannerAdView, width:" + adWidth + ", height:" + adHeight);
        DisplayUtil.dpToPixel(10);
        AdView adView = new AdView(context);
        adView.setAdUnitId(placementId);
        if (size == AdSize.POPUP) {
            adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        } else {
            if (adWidth <= 0 || adHeight <= 0) {
                adWidth = DisplayUtil.pxToDp(DisplayUtil.getDisplayWidth(context));
                adHeight = DisplayUtil.pxToDp(context.getResources().getDimensionPixelSize(R.dimen.native_banner_small_height));
                debugLog("AdMobBanner", "setAdSize with default size, width:" + adWidth + ", height:" + adHeight);
            }
            adView.setAdSize(new com.google.android.gms.ads.AdSize(adWidth, adHeight));
        }

        return adView;
    }
}

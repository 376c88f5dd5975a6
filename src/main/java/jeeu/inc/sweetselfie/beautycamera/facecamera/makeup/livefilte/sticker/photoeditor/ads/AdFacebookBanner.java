/*
 * Loads a Facebook native banner ad into a container supplied by the caller, and re-renders that
 * container each time a new ad arrives. load() goes through createAndLoadNativeAd(), which creates
 * a fresh NativeBannerAd for each request and uses mIsLoading to skip requests while one is
 * outstanding; onAdLoaded or onError clears that flag. On success reloadAdContainer() swaps the
 * rendered banner into the container, and a click immediately requests the next ad. display()
 * shows nothing itself, because the ad appears in the container as soon as it loads.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

// Facebook Native Ad for gallery screen
public class AdFacebookBanner extends AdUnit implements NativeAdListener {
    private String mPlacementId;
    private ViewGroup mContainer;
    private NativeBannerAd mFacebookNativeAd;
    private NativeBannerAdView.Type mAdType;
    private NativeAdViewAttributes adViewAttributes;
    private String mEventAction = "Facebook";

    /**
     * True from the loadAd() call until the SDK answers with onAdLoaded or onError; it keeps
     * requests from overlapping.
     */
    private boolean mIsLoading = false;

    public AdFacebookBanner(Activity activity, ViewGroup container, AdSize adSize, String placementId, OnAdListener listener) {
        super(activity, listener);

        mContainer = container;
        // Any size other than SMALL, including null, gets the taller 120 template.
        mAdType = (adSize == AdSize.SMALL) ? NativeBannerAdView.Type.HEIGHT_100 : NativeBannerAdView.Type.HEIGHT_120;
        mPlacementId = placementId;
        init();
    }

    public void setEventAction(String eventAction) {
        // Appends the platform suffix, so "Gallery" becomes "Gallery-Facebook".
        mEventAction = eventAction + "-Facebook";
    }
    
    @Override
    public void init() {
        adViewAttributes = new NativeAdViewAttributes();
        adViewAttributes.setBackgroundColor(Color.WHITE);
        adViewAttributes.setTitleTextColor(Color.argb(255, 78, 86, 101));
        adViewAttributes.setDescriptionTextColor(Color.argb(255, 78, 86, 101));
        adViewAttributes.setButtonBorderColor(0xffe03663);
        adViewAttributes.setButtonTextColor(Color.WHITE);
        adViewAttributes.setButtonColor(0xffe03663);
    }

    @Override
    public boolean load() {
        createAndLoadNativeAd();
        // Reports true even when createAndLoadNativeAd() skipped the request because one was still
        // pending.
        return true;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean display() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFacebookNativeAd != null) {
            // Detaches the last ad from the rendered view it was registered with.
            mFacebookNativeAd.unregisterView();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        debugLog("onError, " + adError.getErrorMessage());
        mIsLoading = false;
        onLoadFailed(AdFacebookBanner.this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        debugLog("onAdLoaded");

        mIsLoading = false;
        // Only the most recently created ad is rendered; a callback for an ad that has since been
        // replaced is logged and dropped.
        if (mFacebookNativeAd != null && mFacebookNativeAd == ad) {
            reloadAdContainer(mContainer);
            onLoaded(AdFacebookBanner.this);
        } else {
            Log.e(TAG, "Race condition, load() called again before last ad was displayed");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        debugLog("onAdClicked");
        onClicked(this);
        // Requests a replacement so the container gets a new ad after the tapped one.
        load();
        FirebaseTracker.sendEvent(mActivity, "GalleryAD_Click", "ADPlatform", "Facebook");
        TandEvent.sendEvent(mActivity, "GalleryAD_Click", "ADPlatform", "Facebook");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        debugLog("onLoggingImpression");
    }

    protected void createAndLoadNativeAd() {
        debugLog("createAndLoadNativeAd");
        if (mIsLoading) {
            Log.e(TAG, "waiting requested ad, skip request");
            return;
        }

        mFacebookNativeAd = new NativeBannerAd(mActivity, mPlacementId);
        mFacebookNativeAd.setAdListener(this);
        mFacebookNativeAd.loadAd();
        mIsLoading = true;
    }

    private void reloadAdContainer(ViewGroup container) {
        debugLog("reloadAdContainer");
        if (mFacebookNativeAd != null && mFacebookNativeAd.isAdLoaded()) {
            // The previous registration is released before its view is removed and a new one is
            // rendered.
            mFacebookNativeAd.unregisterView();
            container.removeAllViews();
            View adView = NativeBannerAdView.render(mActivity, mFacebookNativeAd, mAdType, adViewAttributes);
            container.addView(adView, 0);
            container.setBackgroundColor(Color.TRANSPARENT);

            // Impression events are sent here, when the banner is put on screen, not from
            // onLoggingImpression.
            FirebaseTracker.sendEvent(mActivity, "GalleryAD_IMP", "ADPlatform", "Facebook");
            TandEvent.sendEvent(mActivity, "GalleryAD_IMP", "ADPlatform", "Facebook");
        }
    }
}

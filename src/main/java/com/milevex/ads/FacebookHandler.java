/*
 * Adapts the Facebook Audience Network native ad to the AdHandler mediation base. loadAd builds a
 * NativeAd with the shared listener, which passes errors, loads, clicks and impressions to the
 * base class. inflateAd then fills the inherited mLayout: it adds one AdChoices view, sets the
 * texts, sizes the media view from the cover image and registers the views for clicks. destroy
 * releases that registration.
 */
package com.milevex.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.selnovex.sphere.mediation.AdHandler;

public class FacebookHandler extends AdHandler {
    public static final String IDENTIFIER = "FACEBOOK";

    public static void initialize(Context context) {
    }

    private NativeAd mFacebookNativeAd;
    private String mPlacementId;

    public FacebookHandler(Context context) {
        super(context);
    }

    @Override
    public void onInit(Object params) {
        if(params instanceof String)
            mPlacementId = (String) params;
    }

    @Override
    protected boolean loadAd() {
        // The listener's identity check compares callbacks against this field, so a callback from
        // a replaced ad is dropped.
        mFacebookNativeAd = new NativeAd(mContext, mPlacementId);
        mFacebookNativeAd.setAdListener(mAdListener);
        mFacebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        return true;
    }

    @Override
    public int getNativeAdLayoutId() {
        return R.layout.banner_large_facebook;
    }

    @Override
    protected boolean inflateAd() {
        if (mFacebookNativeAd == null) {
            return false;
        }

        // An invalidated ad is not shown, and false is returned just as when nothing was loaded.
        if(mFacebookNativeAd.isAdInvalidated()) {
            return false;
        } else {
            inflateAd(mFacebookNativeAd);
        }
        return true;
    }

    private NativeAdListener mAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            debugLog("Facebook: onMediaDownloaded");
        }

        @Override
        public void onError(Ad ad, AdError error) {

            String msg;
            if(error != null) {
                msg = error.getErrorMessage();
            }else {
                msg = "F null";
            }

            onLoadFailed(FacebookHandler.this, msg);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the ad currently held in the field counts as loaded. A callback from an earlier
            // ad, or one that arrives while the field is null, is only logged.
            if(mFacebookNativeAd != null && mFacebookNativeAd == ad) {
                onLoaded(FacebookHandler.this);
            } else {
                Log.e(TAG, "Facebook: error! maybe race condition, mFacebookNativeAd:"
                        + mFacebookNativeAd + ", ad:" + ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            onClicked(FacebookHandler.this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The impression callback, not inflateAd, is what reports the ad as shown.
            onShow(FacebookHandler.this);
        }
    };


    private void inflateAd(NativeAd nativeAd) {
        // Without a layout nothing is touched. Otherwise the earlier registration is released
        // first, so the same layout can be bound again on each inflate.
        if(mLayout == null) return;

        /**
         * Unregister last ad
         */
        nativeAd.unregisterView();

        mLayout.setVisibility(View.VISIBLE);


        ViewGroup adView = mLayout;

        // Add the AdChoices icon
        if(adChoicesView == null && mContext != null) {
            // The AdChoices view is created once per handler and kept in a field, so later
            // inflates only make it visible again and never add it twice.
            adChoicesView = new AdChoicesView(mContext, nativeAd, true);

            ViewGroup choice = adView.findViewById(R.id.native_ad_choice_container);
            if(choice != null) {
                choice.addView(adChoicesView);
            }else {
                // Without a dedicated container, the AdChoices view goes to the front of the
                // layout at index 0.
                adView.addView(adChoicesView, 0);
            }
        }

        if(adChoicesView != null)
            adChoicesView.setVisibility(View.VISIBLE);

        ImageView nativeAdIcon          = (ImageView)  adView.findViewById(R.id.native_ad_icon);
        MediaView nativeAdMain          = (MediaView)  adView.findViewById(R.id.native_ad_main);

        setAction(nativeAd.getAdCallToAction());
        setTitle(nativeAd.getAdvertiserName());
        setDescription(nativeAd.getAdBodyText());
        if(nativeAdIcon != null) {
            nativeAdIcon.setVisibility(View.VISIBLE);
        }

        if(nativeAdMain != null) {
            nativeAdMain.setVisibility(View.VISIBLE);

            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

            int width;
            // The layout's own width is used once it has been laid out. Before that it is 0, so
            // the screen width is used instead. The default height is a third of the screen
            // height.
            if(mLayout.getWidth() > 0) {
                width = mLayout.getWidth();
            }else {
                width = displayMetrics.widthPixels;
            }
            int height = displayMetrics.heightPixels / 3;


            NativeAdBase.Image image = nativeAd.getAdCoverImage();
            if(image != null) {
                int w = image.getWidth();
                int h = image.getHeight();

                // keep the cover image's aspect ratio, at most a third of the screen height
                height = (int)(((double)width / w) * h);
                // For example, a width of 1080 and a 1200x628 cover give 0.9 * 628 = 565.2,
                // truncated to 565. On a screen 2220 pixels tall the cap is 740, so 565 is kept.
                height = Math.min(height, displayMetrics.heightPixels / 3);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            nativeAdMain.setLayoutParams(layoutParams);
        }


        // Register the ad view, media view and icon for click events.
            nativeAd.registerViewForInteraction(adView, nativeAdMain, nativeAdIcon);
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the Facebook ad releases the views it registered for
        // interaction.
        super.destroy();
        if(mFacebookNativeAd != null) {
            mFacebookNativeAd.unregisterView();
        }
    }

    private AdChoicesView adChoicesView;

    private static final boolean ENABLE_FACEBOOK_TEST_DEVICE = false;
    @Override
    public void setTestMode(boolean testMode) {
        // True swaps in a fixed placement id, which the next loadAd uses. False clears the SDK's
        // registered test devices.
        if(testMode) {
            mPlacementId = "YOUR_PLACEMENT_ID";
        } else {
            //Facebook test 기기 전부 설정
            if(testMode) {
                Log.e("AdFacebookUnit", "addTestDevice");
                AdSettings.addTestDevice("ef9ac45d-223a-4551-9f0d-7a1c4bd2736d");
                AdSettings.addTestDevice("9d029928-a039-4db2-99a6-aea7d4f94e58");
                AdSettings.addTestDevice("5f6b2122-0ee0-49a9-90e0-01ec1d9143ca");
                AdSettings.addTestDevice("227d383d-ae8e-470e-941d-622324b18b35");
            }else {
                AdSettings.clearTestDevices();
            }
        }
    }

}

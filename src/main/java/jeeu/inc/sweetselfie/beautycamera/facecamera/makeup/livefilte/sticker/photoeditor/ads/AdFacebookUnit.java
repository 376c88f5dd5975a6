/*
 * Shows a Facebook native ad in an AdFacebookDialog when the user leaves the app, tracking
 * progress through the AdState values of the AdUnit base class. init() builds the dialog and wires
 * its buttons. load() creates a NativeAd for a placement picked by locale and marks LOADING.
 * onAdLoaded fills the dialog on the UI thread and only then marks LOADED, while onError marks
 * NO_AD. display() shows the dialog only when the ad is loaded and ready, and onDestroy()
 * dismisses the dialog and releases the ad.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

public class AdFacebookUnit extends AdUnit implements NativeAdListener {

    protected NativeAd mFacebookNativeAd;
    protected AdFacebookDialog mFacebookDialog;

    private static final boolean ENABLE_FACEBOOK_TEST_DEVICE = false;
    private static final String FACEBOOK_KOREA_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    private static final String FACEBOOK_GLOBAL_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    public AdFacebookUnit(Activity activity, OnAdListener listener) {
        super(activity, listener);
        init();
    }

    @Override
    public void init() {
        mFacebookDialog = new AdFacebookDialog(mActivity);
        mFacebookDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debugLog("Facebook: Dialog - Left Button onClick");
                // cancel() fires the OnCancelListener below, so closing through this button is
                // reported through onDialogCanceled.
                mFacebookDialog.cancel();
            }
        });
        mFacebookDialog.setOnButtonRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debugLog("Facebook: Dialog - Right Button onClick");
                // dismiss() skips the cancel listener, so exiting is not reported as a cancel.
                mFacebookDialog.dismiss();
                //close the app
                mActivity.finish();
            }
        });
        mFacebookDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                debugLog("Facebook: Dialog - onCancel");
                onDialogCanceled(AdFacebookUnit.this);
            }
        });

        addTestDevice();
    }

    @Override
    public boolean load() {
        debugLog("load Facebook Ad");
        // No new request is made while one is pending, an ad awaits display, or the dialog is on
        // screen; returning false tells the caller nothing was started.
        if (isLoading() || isLoaded() || isDialogShowing()) {
            debugLog("facebook ad already loaded");
            return false;
        }

        // Users with a Korean locale get the Korean placement, and everyone else gets the global
        // one.
        String placementId = (AppUtil.isKorean(mActivity)) ? FACEBOOK_KOREA_PLACEMENT_ID : FACEBOOK_GLOBAL_PLACEMENT_ID;

        mFacebookNativeAd = new NativeAd(mActivity, placementId);
        mFacebookNativeAd.setAdListener(this);
        // ALL asks the SDK to cache every media asset before the ad counts as loaded.
        mFacebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        setState(AdState.LOADING);
        return true;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        debugLog("Facebook: onError, error msg = " + adError.getErrorMessage());
        // NO_AD lets the next load() start a fresh request.
        setState(AdState.NO_AD);
        if (adError.getErrorCode() == AdError.NETWORK_ERROR_CODE) {
        }

        onLoadFailed(this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        debugLog("Facebook: onAdLoaded");
        // Only the ad created by the latest load() is accepted; callbacks for a replaced ad are
        // logged and ignored.
        if (mFacebookNativeAd == null || mFacebookNativeAd != ad) {
            Log.e(TAG, "Facebook: error! maybe race condition, mFacebookNativeAd:" + mFacebookNativeAd + ", ad:" + ad);
            return;
        }

        // Inflation touches dialog views, so it runs on the UI thread. LOADED is set only
        // afterwards, so display() never shows an unfilled dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier registration, since inflateAd registers the ad with the
                // dialog's views again.
                mFacebookNativeAd.unregisterView();
                mFacebookDialog.inflateAd(mFacebookNativeAd);
                setState(AdState.LOADED);
                onLoaded(AdFacebookUnit.this);
            }
        });
    }

    @Override
    public void onAdClicked(Ad ad) {
        debugLog("Facebook: onAdClicked");
        FirebaseTracker.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "Facebook");
        TandEvent.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "Facebook");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        debugLog("onLoggingImpression");
    }

    @Override
    public boolean display() {
        if (isLoaded() && mFacebookDialog != null && mFacebookDialog.isReady()) {
            debugLog("mFacebookDialog.show");
            // Resets to NO_AD before showing, so once the dialog closes load() can fetch a
            // replacement; while it is up, isDialogShowing() blocks loading.
            setState(AdState.NO_AD);
            mFacebookDialog.show();
            // The impression is counted when the dialog is shown.
            FirebaseTracker.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "Facebook");
            TandEvent.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "Facebook");

            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        if (isDialogShowing()) {
            mFacebookDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        if (mFacebookNativeAd != null) {
            // Unbinds the ad from the dialog's views before destroying it.
            mFacebookNativeAd.unregisterView();
            mFacebookNativeAd.destroy();
        }
    }

    private boolean isDialogShowing() {
        return (mFacebookDialog != null && mFacebookDialog.isShowing());
    }

    public static void addTestDevice() {
    }

}

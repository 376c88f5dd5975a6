/*
 * Shows an AdMob ad in an AdMobDialog popup, tracking progress through the AdUnit state. init
 * builds the dialog and wires its buttons: left cancels, right dismisses and finishes the
 * activity. It also builds one reusable ad request and creates either a banner or, when
 * USE_NATIVE_EXPRESS is set, a native express view inside the dialog. load moves the state to
 * LOADING and requests on the UI thread, and the listener moves it to LOADED or NO_AD. display
 * shows the dialog only from LOADED, resetting the state to NO_AD so a later load can start.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.NetworkUtil;

public class AdMobUnit extends AdUnit {

    protected static final boolean ENABLE_ADMOB_TEST_DEVICE = false;

    private static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";

    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Read by both init and load to choose between the express and banner views; if it changed
     * between those calls, load would skip the view init created.
     */
    protected static boolean USE_NATIVE_EXPRESS;

    /**
     * Created once in init and kept for the life of the unit; every ad view lives inside it.
     */
    protected AdMobDialog mAdMobDialog;

    private AdRequest mAdRequest;
    private AdView mAdView;
    private VideoController mVideoController;
    private NativeExpressAdView mExpressAdView;

    /**
     * Set when a request is issued and used only to log how long the load took.
     */
    private long mLoadingTime;

    public AdMobUnit(Activity activity, OnAdListener listener) {
        super(activity, listener);
        init();
    }

    @Override
    public void init() {

        mAdMobDialog = new AdMobDialog(mActivity);
        mAdMobDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("AdMob: Dialog - Left Button onClick");
                mAdMobDialog.cancel();
            }
        });
        mAdMobDialog.setOnButtonRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("AdMob: Dialog - Right Button onClick");
                mAdMobDialog.dismiss();
                mActivity.finish();
            }
        });
        mAdMobDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                debugLog("AdMob: Dialog - onCancel");
                // Cancelling, whether by back press or the left button, reports to the AdUnit
                // owner; the right button dismisses instead, which does not fire this listener.
                onDialogCanceled(AdMobUnit.this);
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        // When enabled, the two devices are registered as test devices; either way the request is
        // built once here and reused by every load.
        if (ENABLE_ADMOB_TEST_DEVICE) {
            builder = builder.addTestDevice("AF53A6D22EE71A4B530E206B7182CF49")
                    .addTestDevice("850F2F18C7D5DEF12B0DD2A4FFB8B313");
        }
        mAdRequest = builder.build();

        if (USE_NATIVE_EXPRESS) {
            // nothing to do
        } else {
            // Banner path: the view is built into the dialog and then the SDK is initialized; if
            // either step fails the view is null and load() returns false.
            mAdView = mAdMobDialog.populateBannerAdView(ADMOB_BANNER_ID);
            if (mAdView != null) {
                mAdView.setAdListener(mAdMobListener);
                try {
                    MobileAds.initialize(mActivity, ADMOB_APP_ID);
                } catch (java.lang.Error error) {
                    error.printStackTrace();
                    mAdView = null;
                } catch (java.lang.Exception exception) {
                    exception.printStackTrace();
                    mAdView = null;
                }
            }
        }

        if (USE_NATIVE_EXPRESS) {
            if (mExpressAdView == null) {
                // Created only once, even if init runs again.
                mExpressAdView = mAdMobDialog.populateNativeExpressAdView(ADMOB_AD_UNIT_ID);
                if (mExpressAdView != null) {
                    // Set its video options.
                    mExpressAdView.setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build());
                    // The VideoController can be used to get lifecycle events and info about an ad's video
                    // asset. One will always be returned by getVideoController, even if the ad has no video
                    // asset.
                    mVideoController = mExpressAdView.getVideoController();
                    mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            debugLog("Video playback is finished.");
                            super.onVideoEnd();
                        }
                    });

                    // Set an AdListener for the AdView, so this unit can take action when an ad has finished
                    // loading.
                    mExpressAdView.setAdListener(mAdMobListener);
                }
            }
        }
    }

    @Override
    public boolean load() {
        debugLog("load AdMob Ad");

        if (mAdView == null && mExpressAdView == null) {
            return false;
        }
        // Refuses to start while a request is pending, while an ad is waiting to be shown, without
        // a network connection, or while the dialog is on screen. For example, after a successful
        // load the state is LOADED, so further calls return false until display() resets it.
        if (isLoading() || isLoaded() || !NetworkUtil.isNetworkAvailable(mActivity) || isDialogShowing()) {
            debugLog("AdMob ad is loading or showing or no network");
            return false;
        } else {
            // The state is set before posting, so a second call made before the UI thread runs the
            // request is already rejected.
            setState(AdState.LOADING);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (USE_NATIVE_EXPRESS) {
                        if (mExpressAdView != null) {
                            mExpressAdView.loadAd(mAdRequest);
                            mLoadingTime = System.currentTimeMillis();
                        }
                    } else {
                        if (mAdView != null) {
                            mAdView.loadAd(mAdRequest);
                            mLoadingTime = System.currentTimeMillis();
                        }
                    }
                }
            });
            return true;
        }
    }

    @Override
    public boolean display() {
        if (isLoaded() && mAdMobDialog != null) {
            debugLog("mAdMobDialog.show");
            // Resetting to NO_AD before showing lets load() fetch the next ad once the dialog
            // closes; isDialogShowing blocks it while the dialog is open.
            setState(AdState.NO_AD);
            mAdMobDialog.show();
            FirebaseTracker.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "AdMob");
            TandEvent.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "AdMob");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void cancel() {
        if (isDialogShowing()) {
            mAdMobDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (mExpressAdView != null) {
            mExpressAdView.resume();
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mExpressAdView != null) {
            mExpressAdView.pause();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (mExpressAdView != null) {
            mExpressAdView.destroy();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Every load result moves the state out of LOADING, so a failed request does not block later
     * loads.
     */
    private AdListener mAdMobListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            debugLog("onAdsLoaded, time: " + (System.currentTimeMillis() - mLoadingTime));

            if (mVideoController != null) {
                if (mVideoController.hasVideoContent()) {
                    debugLog("Received an ad that contains a video asset.");
                } else {
                    debugLog("Received an ad that does not contain a video asset.");
                }
            }

            setState(AdState.LOADED);
            onLoaded(AdMobUnit.this);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            debugLog("AdMob: onError, error code = " + errorCode);
            setState(AdState.NO_AD);
            onLoadFailed(AdMobUnit.this);
        }

        @Override
        public void onAdOpened() {
            debugLog("AdMob: onAdOpened");

            FirebaseTracker.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "AdMob");
            TandEvent.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "AdMob");
        }
    };

    /**
     * Null-safe check used by load and cancel.
     */
    private boolean isDialogShowing() {
        return mAdMobDialog != null && mAdMobDialog.isShowing();
    }
}

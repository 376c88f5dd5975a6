/*
 * A fragment that fills its banner container with either a Facebook or an AdMob banner, switching
 * provider on failure and falling back to a built-in image. The placement id from the layout
 * attribute or setFacebookPlacementId picks the AdMob unit, the event label, the ad size and the
 * default provider. When the LOAD_AD argument is true, the view posts refreshAd once. refreshAd
 * picks the provider from mUseFacebookBanner, builds that provider's unit on first use while
 * destroying the other, and posts the unit to the container queue so its run method loads it. The
 * listener counts failures, flips the provider and retries once, and after two failures shows the
 * default banner.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.NetworkUtil;

public class BannerFragment extends Fragment {

    public static final String TAG = "BannerFragment";
    /**
     * Argument key; the fragment requests ads only when this boolean argument is true, and
     * defaults to false.
     */
    public static String LOAD_AD = "load_ad";
    AdMobBanner mAdMobBanner;
    private AdFacebookBanner mFacebookBanner;
    /**
     * Copied into mUseFacebookBanner by onCreate, so changing it after onCreate does not change
     * the provider in use.
     */
    private boolean mDefaultUseFacebookBanner = false;
    /**
     * Provider for the next request. onCreate re-copies it from mDefaultUseFacebookBanner.
     */
    private boolean mUseFacebookBanner = mDefaultUseFacebookBanner;
    private String mAdMobUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
    private static final String FACEBOOK_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    private String mFacebookPlacementId = FACEBOOK_PLACEMENT_ID;

    /**
     * 30 s = 30,000 ms; once a banner has loaded, it is not re-requested sooner than this after
     * the last queued request.
     */
    private static final int MIN_REFRESH_INTERVAL = 30 * 1000;

    /**
     * Set on the first successful load and never cleared here; it stops failure retries and the
     * default image from replacing a live ad.
     */
    private boolean mIsLoaded = false;
    private boolean isDestroyed = false;

    private int mFailedCount = 0;

    /**
     * Reset to zero in onResume so the first refresh after resuming is never throttled.
     */
    private long lastRequestTime = 0;

    private AdUnit.AdSize mAdSize = AdUnit.AdSize.SMALL;

    private LinearLayout adViewBannerContainer;

    private boolean mLoadAd = false;

    /**
     * Flips only the default; the active provider takes it up in onCreate.
     */
    public void switchAd() {
        this.mDefaultUseFacebookBanner = !mDefaultUseFacebookBanner;
    }

    public BannerFragment() {

    }

    private AdUnit.OnAdListener mAdListener = new AdUnit.OnAdListener() {
        @Override
        public void onLoaded(AdUnit unit) {
            debugLog("onLoaded: " + unit.TAG);
            mIsLoaded = true;
            mFailedCount = 0;
        }

        @Override
        public void onLoadFailed(AdUnit unit) {
            debugLog("onLoadFailed: " + unit.TAG);
            // Failures after a successful load are ignored, so a live banner keeps its provider.
            // Example: Facebook fails (count 1), the provider flips to AdMob and refreshAd
            // retries; if AdMob also fails (count 2), the container is cleared, because
            // loadDefaultBanner adds its image only to an empty container.
            if (!mIsLoaded) {
                mFailedCount++;
                mUseFacebookBanner = !mUseFacebookBanner;
                if (mFailedCount < 2) {
                    refreshAd(); // retry
                } else {
                    adViewBannerContainer.removeAllViews();
                    loadDefaultBanner();
                }
            }
        }

        @Override
        public void onClicked(AdUnit unit) {

        }

        @Override
        public void onDialogCanceled(AdUnit unit) {

        }
    };
    private String mEventAction = "Banner";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mLoadAd = bundle.getBoolean(LOAD_AD, false);
        }

        // Resets the active provider to the default each time the fragment is created.
        mUseFacebookBanner = mDefaultUseFacebookBanner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        debugLog("onCreateView");
        isDestroyed = false;

        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        adViewBannerContainer = (LinearLayout)view.findViewById(R.id.adViewContainer);

        // Deferred to the container's message queue rather than run inside onCreateView; loadAdMob
        // later reads the container's width and height.
        adViewBannerContainer.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadAd) {
                    refreshAd();
                }
            }
        });

        return view;
    }

    /**
     * Null or empty ids are ignored. The gallery placement id selects the gallery AdMob unit, the
     * Gallery label and SMALL size. Any other id selects the exit unit, the Sponsor label and
     * POPUP size, and makes Facebook the default provider.
     */
    public void setFacebookPlacementId(Context context, String facebookId) {
        if (facebookId != null && !facebookId.isEmpty()) {
            mFacebookPlacementId = facebookId;

            String galleryBannerId = context.getString(R.string.facebook_placement_id_gallery);
            if (mFacebookPlacementId.equals(galleryBannerId)) {
                mAdMobUnitId = context.getString(R.string.admob_gallery_banner_id);
                mEventAction = "Gallery";
                mAdSize = AdUnit.AdSize.SMALL;
            } else {
                mAdMobUnitId = context.getString(R.string.admob_exit_banner_id);
                mEventAction = "Sponsor";
                mAdSize = AdUnit.AdSize.POPUP;
                mDefaultUseFacebookBanner = true;
            }
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        debugLog("onInflate");

        // Only the first attribute of the BannerFragment styleable is read, as the placement id;
        // its text is taken before the array is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerFragment);

        CharSequence s = a.getText(0);
        a.recycle();

        if (s != null) {
            setFacebookPlacementId(context, s.toString());
        }

    }

    @Override
    public void onDestroyView() {
        debugLog("onDestroyView");
        // Lets loadDefaultBanner skip adding an image once the view is gone.
        isDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(mAdMobBanner!=null) {
            mAdMobBanner.onDestroy();
        }
        if(mFacebookBanner!=null) {
            mFacebookBanner.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        lastRequestTime = 0;

        if(mAdMobBanner!=null) {
            mAdMobBanner.onResume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes pending posted load runnables so no request starts while paused; only the AdMob
        // banner also gets a pause call.
        if(mFacebookBanner!=null) {
            adViewBannerContainer.removeCallbacks(mFacebookBanner);
        }

        if(mAdMobBanner!=null) {
            adViewBannerContainer.removeCallbacks(mAdMobBanner);
            mAdMobBanner.onPause();
        }
        super.onPause();
    }

    /**
     * Does nothing without an activity, and shows the default banner when the network is
     * unavailable.
     */
    public void refreshAd() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                if (mUseFacebookBanner) {
                    loadFacebookAd();
                } else {
                    loadAdMob();
                }
            } else {
                loadDefaultBanner();
            }
        }
    }

    /**
     * A null unit, which happens when the container was missing at creation, goes to the default
     * banner path.
     */
    private void refreshAd(final AdUnit unit) {
        debugLog("refreshAd, unit: " + (unit != null ? unit.TAG : null));
        if (unit == null) {
            Log.e(TAG, "ad unit is null!!");
            loadDefaultBanner();
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Throttle: if a banner has loaded and the last request was, say, at 100,000 ms with now
        // at 120,000 ms, then 20,000 < 30,000. The default path then returns at once because
        // mIsLoaded is true, so nothing changes.
        if (mIsLoaded && currentTime - lastRequestTime < MIN_REFRESH_INTERVAL) {
            loadDefaultBanner();
        } else {
            if(adViewBannerContainer!=null) {
                // Removing any pending copy of the unit before posting it again keeps at most one
                // queued load per unit; the request time is stamped when the load is queued, not
                // when it completes.
                adViewBannerContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        adViewBannerContainer.removeCallbacks(unit);
                        adViewBannerContainer.post(unit);
                        lastRequestTime = System.currentTimeMillis();
                    }
                });
            } else {
                Log.e(TAG, "banner container is null");
            }
        }
    }

    private void loadFacebookAd() {
        debugLog("loadFacebookAd");
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // The Facebook unit is created once and kept; creating it clears the container and
        // destroys any AdMob banner so only one provider owns the container.
        if (mFacebookBanner == null) {

            if (adViewBannerContainer != null) {

                adViewBannerContainer.removeAllViews();

                if (mAdMobBanner != null) {
                    mAdMobBanner.onDestroy();
                    mAdMobBanner = null;
                }

                mFacebookBanner = new AdFacebookBanner(activity, adViewBannerContainer, mAdSize, mFacebookPlacementId, mAdListener);
                mFacebookBanner.setEventAction(mEventAction);
            }
        }

        refreshAd(mFacebookBanner);
    }

    private void loadAdMob() {
        debugLog("loadAdMob");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mAdMobBanner == null) {

            if (adViewBannerContainer != null) {

                adViewBannerContainer.removeAllViews();

                if (mFacebookBanner != null) {
                    mFacebookBanner.onDestroy();
                    mFacebookBanner = null;
                }

                // The ad view is sized from the container's current width and height and added as
                // its only child before the unit that loads it is created.
                AdView admobAdView = mAdMobBanner.populateBannerAdView(activity, mAdMobUnitId, mAdSize, adViewBannerContainer.getWidth(), adViewBannerContainer.getHeight());
                adViewBannerContainer.removeAllViews();
                adViewBannerContainer.addView(admobAdView);

                mAdMobBanner = new AdMobBanner(activity, admobAdView, mAdListener);
                mAdMobBanner.setEventAction(mEventAction);
                mAdMobBanner.init();
            }
        }

        refreshAd(mAdMobBanner);
    }

    /**
     * Does nothing once any ad has loaded or the view is destroyed, and adds its image only to an
     * empty container, so it never stacks on another banner. SMALL uses the home banner image
     * cropped to fill, while POPUP and LARGE use the popup image fitted inside. Tapping calls
     * AppSettings.linkToPlayStore, and each shown image logs GalleryAD_IMP to both trackers
     * whatever the size.
     */
    private void loadDefaultBanner() {
        debugLog("loadDefaultBanner");

        if (adViewBannerContainer == null) {
            Log.e(TAG, "banner container is null");
            return;
        }

        if (isDestroyed || mIsLoaded) {

            debugLog("ad banner loaded or activity destroyed");
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity != null) {
            int childCount = adViewBannerContainer.getChildCount();
            if (childCount == 0) {
                debugLog("show default banner");
                ImageView bannerImage = new ImageView(activity);
                if (mAdSize == AdUnit.AdSize.SMALL) {
                    bannerImage.setImageResource(R.drawable.homebanner_default);
                    bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    bannerImage.setImageResource(R.drawable.popup_banner_default);
                    bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                             AppSettings.linkToPlayStore(getActivity());
                        }
                    }
                });
                adViewBannerContainer.addView(bannerImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                FirebaseTracker.sendEvent(getContext(), "GalleryAD_IMP", "ADPlatform", "Default AD");
                TandEvent.sendEvent(getContext(), "GalleryAD_IMP", "ADPlatform", "Default AD");

            }
        }
    }

    private void debugLog(String msg) {
        if (AdUnit.DEBUG_LOG) {
            AdUnit.debugLog(TAG, msg);
        }
    }
}

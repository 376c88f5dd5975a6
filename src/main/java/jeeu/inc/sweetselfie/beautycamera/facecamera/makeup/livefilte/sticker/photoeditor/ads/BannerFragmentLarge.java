/*
 * Shows a large banner ad through an AdsController and falls back to a built-in default image when
 * no ad loads. onCreateView inflates the layout, finds the ad container, clears the cached default
 * image view and registers the ad handlers. onResume then resumes the controller and requests an
 * ad, and onPause and onDestroyView pass those lifecycle steps on. Controller callbacks switch
 * between the ad container and the default container, and mIsLoaded keeps a loaded ad from being
 * replaced by a later failure. Impressions and clicks go to two analytics trackers with the same
 * event names.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milevex.StoreInfo;
import com.milevex.ads.ExelBidHandler;
import com.milevex.ads.FacebookHandler;
import com.milevex.ads.TNKHandler;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;
import com.selnovex.sphere.analytics.ParamBuilder;
import com.selnovex.sphere.mediation.AdHandler;
import com.selnovex.sphere.mediation.AdsController;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class BannerFragmentLarge extends Fragment implements AdsController.OnAdControlListener {
	private static final String TAG = "BannerFragmentLarge";

	/**
	 * Chooses the registration order of the ad handlers in initAds.
	 */
	public static final boolean MARKET_PLAYSTORE = StoreInfo.isPlayStore();

	private static final String EXELBID_UNIT_ID = "1x1x1x1x1x1x1x1x1x1x1x1x1x1x1x1x1x1x1x1x";
	private static final String FACEBOOK_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

	private static final String TNK_LOGIC = "app_home_banner";

	private View mRootView;
	private AdsController mAdsController;
	private ViewGroup adViewBannerContainer;
	private ImageView mDefaultBannerView;
	private BannerFragmentListener mListener;
	/**
	 * Set on the first successful ad load and never cleared in this class; it gates both the
	 * listener's true call and any fallback to the default banner.
	 */
	private boolean	mIsLoaded = false;

	public void setBannerFragmentListener(BannerFragmentListener listener) {
		mListener = listener;
	}

	/**
	 * Both lookups are null-checked, so a layout missing either view still works.
	 */
	private void hideDefaultBanner() {
		View view = mRootView.findViewById(R.id.default_ad_container);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if (adViewBannerContainer != null) {
			adViewBannerContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The controller is bound to the ad container found in onCreateView, so that lookup must come
	 * first. Handlers are cleared before registering, so exactly three are registered; the Play
	 * Store order is FACEBOOK, EXELBID, TNK and the other order is EXELBID, TNK, FACEBOOK.
	 */
	private void initAds() {
		mAdsController = new AdsController(getContext(), adViewBannerContainer);
		mAdsController.setListener(this);
		mAdsController.clearAllAdHandlers();
		if (MARKET_PLAYSTORE) {
			mAdsController.registerAdHandler("FACEBOOK", FacebookHandler.class, FACEBOOK_PLACEMENT_ID);
			mAdsController.registerAdHandler("EXELBID", ExelBidHandler.class, EXELBID_UNIT_ID);
			mAdsController.registerAdHandler("TNK", TNKHandler.class, TNK_LOGIC);
		} else {
			mAdsController.registerAdHandler("EXELBID", ExelBidHandler.class, EXELBID_UNIT_ID);
			mAdsController.registerAdHandler("TNK", TNKHandler.class, TNK_LOGIC);
			mAdsController.registerAdHandler("FACEBOOK", FacebookHandler.class, FACEBOOK_PLACEMENT_ID);
		}
	}

	private void showDefaultBanner(String failMessage) {
		if (mIsLoaded) {
			// 이미 하나가 로딩된 상태라면 디폴트를 보여줄 필요가 없다.
			return;
		}
		debugLog("show default banner");
		// The image, the listener call with false and the impression events happen only on the
		// first fallback of each view. Later calls just make the default container visible again.
		if (mDefaultBannerView == null) {
			// A null cached view marks the first fallback for this view, so the setup below runs
			// once per inflated view.
			mDefaultBannerView = (ImageView) mRootView.findViewById(R.id.default_banner);
			mDefaultBannerView.setImageResource(R.drawable.home_top_banner);

			if (mListener != null) {
				mListener.onBannerLoaded(false);
			}

			if (failMessage != null && failMessage.length() > 0) {
			}
			FirebaseTracker.sendEvent(getContext(), "HomeAD_IMP", "ADPlatform", "Default AD");
			TandEvent.sendEvent(getContext(), "HomeAD_IMP", "ADPlatform", "Default AD");
		}

		View view = mRootView.findViewById(R.id.default_ad_container);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debugLog("onCreateView");
		mRootView = inflater.inflate(R.layout.fragment_banner_large, container, false);

		adViewBannerContainer = (ViewGroup) mRootView.findViewById(R.id.banner_container);
		// Clearing the cache makes a fallback on a freshly inflated view set the image, tell the
		// listener and send the impression events again.
		mDefaultBannerView = null;
		initAds();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdsController.onResume();
		// Each resume asks for a new ad, not only the first one.
		mAdsController.loadNativeAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdsController.onPause();
	}

	@Override
	public void onDestroyView() {
		// The controller is torn down before the fragment's view is released.
		mAdsController.onDestroy();
		super.onDestroyView();
	}

	private void debugLog(String text) {
	}

	/** 광고 콜백. */
	public interface BannerFragmentListener {
		void onBannerLoaded(boolean isAdLoaded);
	}

	// AdsController.OnAdControlListener
	@Override
	public void onAdLoaded(AdHandler handler) {
		// Only the first load tells the listener true; every load marks the state loaded and swaps
		// the default container for the ad container.
		if (!mIsLoaded) {
			if (mListener != null) {
				if (!mIsLoaded) {
					mListener.onBannerLoaded(true);
				}
			}
		}
		mIsLoaded = true;
		hideDefaultBanner();
	}

	@Override
	public void onAdLoadFailed() {
		// Ignored once any ad has loaded, so a later handler failure never hides a working ad.
		if (!mIsLoaded) {
			showDefaultBanner("failed");
		}
	}

	@Override
	public void onAdShow(AdHandler adHandler) {
		// Uses the same HomeAD_IMP event as the default fallback, but with the handler's name,
		// title and description in place of "Default AD".
		Bundle params = new Bundle();
		params.putString("ADPlatform", adHandler.getName());
		params.putString("ADTitle", adHandler.getTitle());
		params.putString("Description", adHandler.getDescription());
		FirebaseTracker.sendEvent(getContext(), "HomeAD_IMP", params);
		TandEvent.sendEvent(getContext(), "HomeAD_IMP", new ParamBuilder()
				.setParam("ADPlatform", adHandler.getName())
				.setParam("ADTitle", adHandler.getTitle())
				.setParam("Description", adHandler.getDescription()));
	}

	@Override
	public void onAdClicked(AdHandler adHandler) {
		// Click events carry the same three fields as impressions, under HomeAD_Click.
		Bundle params = new Bundle();
		params.putString("ADPlatform", adHandler.getName());
		params.putString("ADTitle", adHandler.getTitle());
		params.putString("Description", adHandler.getDescription());
		FirebaseTracker.sendEvent(getContext(), "HomeAD_Click", params);
		TandEvent.sendEvent(getContext(), "HomeAD_Click", new ParamBuilder()
				.setParam("ADPlatform", adHandler.getName())
				.setParam("ADTitle", adHandler.getTitle())
				.setParam("Description", adHandler.getDescription()));
	}
}

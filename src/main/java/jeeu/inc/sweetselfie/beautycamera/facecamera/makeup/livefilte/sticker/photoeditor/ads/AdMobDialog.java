/*
 * Hosts an AdMob ad inside a transparent, untitled dialog built from the admob_ad_unit layout.
 * Each populate method clears the ad placeholder and adds one fresh view to it. That view is a
 * native express view, a medium rectangle banner, or an inflated native app-install or content
 * layout whose asset views are bound before setNativeAd is called. showDefaultPopup swaps between
 * the placeholder and a fallback container, whose taps, like the call-to-action button's, open the
 * linked top banner. Owners supply the left and right button handlers.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.milevex.utils.DisplayUtil;

import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class AdMobDialog extends Dialog {

    private static final String TAG = "AdMobDialog";

    private ViewGroup mAdMobContainer;
    private ViewGroup mDefaultPopupContainer;
    private View mCtaButton;
    private View mExitButton;

    /**
     * Any looked-up view may be absent from the layout, so each one is null-checked before use;
     * the window background is made transparent so only the layout draws.
     */
    public AdMobDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admob_ad_unit);

        mAdMobContainer = (ViewGroup)findViewById(R.id.fl_adplaceholder);
        mDefaultPopupContainer = (ViewGroup)findViewById(R.id.default_ad_container);
        if (mDefaultPopupContainer != null) {
            // The fallback container and the call-to-action button share one handler that opens
            // the linked top banner.
            mDefaultPopupContainer.setOnClickListener(mOnClickedDefault);
        }

        mCtaButton = findViewById(R.id.native_ad_call_to_action);
        if (mCtaButton != null) {
            mCtaButton.setOnClickListener(mOnClickedDefault);
        }

        // Kept as a field because showDefaultPopup restyles it as well as receiving a click
        // handler.
        mExitButton = findViewById(R.id.dialog_button_right);
    }

    /**
     * Looked up on every call rather than cached; a missing button makes the call a no-op.
     */
    public void setOnButtonLeftClickListener(View.OnClickListener listener) {
        View view = findViewById(R.id.dialog_button_left);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        if (mExitButton != null) {
            mExitButton.setOnClickListener(listener);
        }
    }

    /**
     * Shows exactly one of the fallback container and the ad placeholder. The call-to-action is
     * shown only with the fallback, and the exit button's background switches to match. Does
     * nothing at all if the layout has no fallback container.
     */
    public void showDefaultPopup(boolean enabled) {
        if (mDefaultPopupContainer != null) {
            if (enabled) {
                mDefaultPopupContainer.setVisibility(View.VISIBLE);
                if (mAdMobContainer != null) {
                    mAdMobContainer.setVisibility(View.GONE);
                }
                if (mCtaButton != null) {
                    mCtaButton.setVisibility(View.VISIBLE);
                }
                if (mExitButton != null) {
                    mExitButton.setBackgroundResource(R.drawable.rounded_corner_dialog_button);
                }
            } else {
                mDefaultPopupContainer.setVisibility(View.GONE);
                if (mAdMobContainer != null) {
                    mAdMobContainer.setVisibility(View.VISIBLE);
                }
                if (mCtaButton != null) {
                    mCtaButton.setVisibility(View.GONE);
                }
                if (mExitButton != null) {
                    mExitButton.setBackgroundResource(R.drawable.rounded_corner_dialog_ad_cta);
                }
            }
        }
    }

    /**
     * Looks the placeholder up again, empties it and adds a new 320 x 250 native express view with
     * zero padding; the caller must load the returned view. Returns null when the layout lacks the
     * placeholder.
     */
    public NativeExpressAdView populateNativeExpressAdView(String placementId) {
        mAdMobContainer = (ViewGroup)findViewById(R.id.fl_adplaceholder);
        if (mAdMobContainer != null) {
            mAdMobContainer.setVisibility(View.VISIBLE);
            mAdMobContainer.setPadding(0, 0, 0, 0);
            NativeExpressAdView adView = new NativeExpressAdView(getContext());
            adView.setVisibility(View.VISIBLE);
            adView.setAdSize(new AdSize(320, 250));
            adView.setAdUnitId(placementId);

            mAdMobContainer.removeAllViews();
            mAdMobContainer.addView(adView);

            if (mCtaButton != null) {
                // The fallback call-to-action is hidden while an ad fills the placeholder.
                mCtaButton.setVisibility(View.GONE);
            }

            return adView;
        }

        return null;
    }

    /**
     * Like the express variant, but for a medium rectangle banner that fills the placeholder
     * inside 10 dp of padding on every side. Unlike it, this changes neither the placeholder's
     * visibility nor the call-to-action button.
     */
    public AdView populateBannerAdView(String placementId) {
        mAdMobContainer = (ViewGroup)findViewById(R.id.fl_adplaceholder);
        if (mAdMobContainer != null) {
            int padding = DisplayUtil.dpToPixel(10);
            mAdMobContainer.setPadding(padding, padding, padding, padding);
            AdView adView = new AdView(getContext());
            adView.setAdUnitId(placementId);
            adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

            mAdMobContainer.removeAllViews();
            mAdMobContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return adView;
        }

        return null;
    }

    /**
     * Inflates the app-install layout without a parent, binds the ad to it and replaces whatever
     * the placeholder held. The placeholder must exist and be a FrameLayout, because it is cast
     * and used without a null check.
     */
    public void populateAppInstallAdView(NativeAppInstallAd ad) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_ad_app_install, null);

        populateAppInstallAdView(ad, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Content-ad counterpart of the method above, with the same FrameLayout precondition.
     */
    public void populateContentAdView(NativeContentAd ad) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_ad_content, null);

        populateContentAdView(ad, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    public void inflateAd(NativeContentAd nativeContentAd) {
    }

    /**
     * Registers each asset view with the ad view before filling it, because the getters used below
     * return those registered views. Price, store and icon are hidden when the ad has no value for
     * them.
     */
    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video callbacks only pass the end event on to the default handler.
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

        // Populate the title view.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        // Populate the body view.
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

        // Set the CTA view. This is a button.
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // If there is no price data, hide the price view. Otherwise populate it.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        // If there is no store data, hide the store view. Otherwise populate it.
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        // The star rating view is hidden whether or not rating data is present.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            adView.getStarRatingView().setVisibility(View.GONE);
        }

        // A missing icon collapses its view with GONE, unlike the content ad's logo below, which
        // keeps its space.
        NativeAd.Image icon = nativeAppInstallAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign the app install ad to the app install ad view. This allows the app install ad view
        // to hold and manage the ad. It must be called last, after other views have been assigned,
        // because when this is called, the NativeAppInstallAdView checks its internal state and
        // prepares the corresponding views for display.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Sets headline, body, call to action and advertiser directly, shows the first image if there
     * is one, and shows the logo or leaves an invisible gap for it; setNativeAd comes last, as in
     * the app-install variant.
     */
    public void populateContentAdView(NativeContentAd nativeContentAd,
                                      NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Only the first image is shown, if there is one.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // With no images, the image view keeps whatever the inflated layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Check for null before falling back.
        NativeAd.Image logo = nativeContentAd.getLogo();
        if (logo == null) {
            // INVISIBLE rather than GONE keeps the logo's space, so the other assets do not shift.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Shared tap handler for the fallback container and the call-to-action button; it uses the
     * dialog's own context.
     */
    private View.OnClickListener mOnClickedDefault = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppSettings.linkToTopBanner(getContext());
        }
    };

    private void debugLog(String msg) {
    }
}

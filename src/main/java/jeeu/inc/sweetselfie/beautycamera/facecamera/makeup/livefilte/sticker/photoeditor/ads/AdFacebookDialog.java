/*
 * A full-screen dialog, built from the facebook_ad_unit layout, that hosts a Facebook native ad
 * with two buttons. The constructor inflates the layout and records in mIsReady whether that
 * worked. The owner then wires the buttons and, once an ad has loaded, calls inflateAd(). That
 * method fills the title, body, social context and call-to-action views, sizes the media view to
 * the cover image and registers the ad for clicks. Calling inflateAd() again for a new ad replaces
 * the AdChoices view and rebinds the texts in place.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class AdFacebookDialog extends Dialog {
    private final static String TAG = "AdFacebookDialog";

    private AdChoicesView adChoicesView;
    /**
     * False when setContentView threw; owners check isReady() before calling show().
     */
    private boolean mIsReady;

    public AdFacebookDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);

        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must run before setContentView, since Android rejects window feature requests after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIsReady = true;

        try {
            setContentView(R.layout.facebook_ad_unit);
        } catch (Exception e) {
            e.printStackTrace();
            mIsReady = false;
        }
    }

    public boolean isReady() {
        return mIsReady;
    }

    public void setOnButtonLeftClickListener(android.view.View.OnClickListener listener) {
        View view = findViewById(R.id.dialog_button_left);
        // Each button is optional; if the layout lacks it, the listener is silently dropped.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnButtonRightClickListener(android.view.View.OnClickListener listener) {
        View view = findViewById(R.id.dialog_button_right);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void inflateAd(NativeAd nativeAd) {
        View view = findViewById(R.id.ad_unit);
        if (view != null) {
            // The cast requires the layout's ad_unit view to be a LinearLayout.
            inflateAd(nativeAd, (LinearLayout) view, getContext());
        }
    }

    private void inflateAd(NativeAd nativeAd, LinearLayout adView, Context context) {
        // The AdChoices view is built for each ad inflated and takes the place of the earlier
        // ad's, so its link is the current ad's and repeat inflates do not stack extra views.
        if (adChoicesView != null) {
            ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
        }
        // Add the Facebook Logo view
        adChoicesView = new AdChoicesView(this.getContext(), nativeAd, true);
        ViewGroup adChoiceContainer = adView.findViewById(R.id.native_ad_choice_container);
        if (adChoiceContainer != null) {
            // When no dedicated container exists, the AdChoices view goes first in the ad layout
            // instead.
            adChoiceContainer.addView(adChoicesView);
        } else {
            adView.addView(adChoicesView, 0);
        }

        //Get views
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        // The ad_unit layout must hold every one of these views, since they are used below without
        // null checks.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        //Set the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Before the first layout pass getWidth() is 0, so the full screen width is used.
        int width = (adView.getWidth() > 0) ? adView.getWidth() : metrics.widthPixels;
        // Without a cover image, the media view takes a third of the screen height.
        int height = metrics.heightPixels / 3;

        NativeAdBase.Image adImage = nativeAd.getAdCoverImage();
        if (adImage != null) {
            int imageW = adImage.getWidth();
            int imageH = adImage.getHeight();

            // Scales the image to the width, capped at a third of the screen. For example, a width
            // of 1080 with a 1200x628 image gives 1080/1200*628 = 565; on a 1920 px tall screen
            // the cap is 640, so 565 is used.
            height = Math.min((int) (((double) width / imageW) * imageH), metrics.heightPixels / 3);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        nativeAdMedia.setLayoutParams(layoutParams);

        // Register the ad view with its media and icon views for clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon);
    }
}

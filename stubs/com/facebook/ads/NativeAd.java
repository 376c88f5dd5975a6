package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAd. It never loads (see NativeAdBase),
 * so its texts and cover image are null.
 */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView) {
        registerView(view);
    }
}

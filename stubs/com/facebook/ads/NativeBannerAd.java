package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeBannerAd. It never loads (see
 * NativeAdBase).
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}

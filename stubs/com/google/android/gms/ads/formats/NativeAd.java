package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAd. No ad server is here, so no native ad
 * is ever made; the types exist for the code that would show one.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}

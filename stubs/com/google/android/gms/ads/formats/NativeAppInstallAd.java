package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAppInstallAd (see NativeAd).
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract VideoController getVideoController();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getPrice();

    public abstract CharSequence getStore();

    public abstract Double getStarRating();

    public abstract NativeAd.Image getIcon();
}

package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeContentAdView (see NativeAdView).
 */
public class NativeContentAdView extends NativeAdView {
    private View mImageView;
    private View mLogoView;
    private View mAdvertiserView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters only store the view; the SDK also registers it for click tracking.
     */
    public void setImageView(View view) {
        mImageView = view;
    }

    public View getImageView() {
        return mImageView;
    }

    public void setLogoView(View view) {
        mLogoView = view;
    }

    public View getLogoView() {
        return mLogoView;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public View getAdvertiserView() {
        return mAdvertiserView;
    }
}

package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAdView: the root of a native ad layout,
 * holding the views that show each asset. It shows nothing of its own.
 */
public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private NativeAd mNativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
    }
}

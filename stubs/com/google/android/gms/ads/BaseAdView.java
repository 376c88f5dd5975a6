package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's BaseAdView: an ad slot measured to its ad size. No ad server is
 * here, so each load ends in onAdFailedToLoad (see AdRequest) and the slot shows nothing of its
 * own.
 */
public abstract class BaseAdView extends FrameLayout {
    private final AdSlot mSlot = new AdSlot();
    private AdSize mAdSize;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mSlot.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mSlot.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        mSlot.load(request);
    }

    public void resume() {
    }

    public void pause() {
    }

    /** No callback reaches the listener after this. */
    public void destroy() {
        mSlot.adListener = null;
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize != null) {
            float density = getResources().getDisplayMetrics().density;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(mAdSize.mWidth * density), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(mAdSize.mHeight * density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

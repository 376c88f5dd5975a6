package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. No ad server is here: each load ends in
 * onAdFailedToLoad (see AdRequest), so the ad is never loaded and show() shows nothing.
 */
public class InterstitialAd {
    private final Context mContext;
    private final AdSlot mSlot = new AdSlot();

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mSlot.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mSlot.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        mSlot.load(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("Ads", "interstitial " + mSlot.adUnitId + " is not loaded, nothing to show in " + mContext);
    }
}

package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdBase. No ad server is here: every load
 * ends, after a network round trip on the main looper, in onError with a no-fill error, and the ad
 * never holds content.
 */
public abstract class NativeAdBase implements Ad {
    private static final long ROUND_TRIP_MS = 500;

    public enum MediaCacheFlag {
        NONE,
        ALL,
    }

    public abstract static class Image {
        public abstract int getWidth();

        public abstract int getHeight();
    }

    protected final Context mContext;
    protected final String mPlacementId;
    private NativeAdListener mListener;
    private View mRegisteredView;

    NativeAdBase(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.NONE);
    }

    public void loadAd(MediaCacheFlag flag) {
        Log.d("FacebookAds", "load " + mPlacementId + ": no ad server, no fill");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        }, ROUND_TRIP_MS);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** An ad that holds no content cannot be shown. */
    public boolean isAdInvalidated() {
        return !isAdLoaded();
    }

    /** Clicks on the registered view are reported to the listener as ad clicks. */
    void registerView(View view) {
        unregisterView();
        mRegisteredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(NativeAdBase.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (mRegisteredView != null) {
            mRegisteredView.setOnClickListener(null);
            mRegisteredView = null;
        }
    }

    /** A destroyed ad is unbound and reports nothing more. */
    public void destroy() {
        unregisterView();
        mListener = null;
    }
}

package com.onnuridmc.exelbid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onnuridmc.exelbid.common.ExelBidError;
import com.onnuridmc.exelbid.common.NativeViewBinder;
import com.onnuridmc.exelbid.common.OnAdNativeListener;

/**
 * Stand-in for the ExelBid SDK's ExelBidNative. No ad server is here: each load ends, after a
 * network round trip on the main looper, in onFailed(NO_FILL), so the ad is never ready and
 * show() has nothing to put in the bound views.
 */
public class ExelBidNative {
    private static final long ROUND_TRIP_MS = 500;

    private final String mUnitId;
    private final OnAdNativeListener mListener;
    private NativeViewBinder mViewBinder;

    public ExelBidNative(Context context, String unitId, OnAdNativeListener listener) {
        mUnitId = unitId;
        mListener = listener;
    }

    public void setNativeViewBinder(NativeViewBinder binder) {
        mViewBinder = binder;
    }

    public void loadAd() {
        Log.d("ExelBid", "load " + mUnitId + ": no ad server, no fill");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFailed(ExelBidError.NO_FILL);
                }
            }
        }, ROUND_TRIP_MS);
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        Log.w("ExelBid", "no ad loaded for " + mUnitId + ", nothing to show");
    }
}

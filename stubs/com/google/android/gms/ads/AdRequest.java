package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest. No ad server is here: a request is answered,
 * after a network round trip on the main looper, with ERROR_CODE_NO_FILL.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    static final long ROUND_TRIP_MS = 500;

    private final Set<String> mTestDevices;

    private AdRequest(Set<String> testDevices) {
        mTestDevices = testDevices;
    }

    void answerNoFill(final String adUnitId, final AdListener listener) {
        Log.d("Ads", "request " + adUnitId + " (test devices " + mTestDevices + "): no ad server, no fill");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }, ROUND_TRIP_MS);
    }

    public static class Builder {
        private final Set<String> mTestDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<>(mTestDevices));
        }
    }
}

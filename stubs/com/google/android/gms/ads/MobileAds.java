package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds: remembers the app id.
 */
public class MobileAds {
    private static String sAppId;

    public static synchronized void initialize(Context context, String appId) {
        if (!appId.equals(sAppId)) {
            sAppId = appId;
            Log.d("Ads", "initialized for " + appId + " (no ad server)");
        }
    }
}

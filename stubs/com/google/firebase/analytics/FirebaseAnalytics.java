package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: writes each event, its parameters and the current screen to
 * the log.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private String mCurrentScreen;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Names go unchecked here; Firebase rejects invalid ones.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name).append(" {");
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, text.append(" } screen=").append(mCurrentScreen).toString());
    }

    /**
     * screenClassOverride is ignored; Firebase records it as screen class.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mCurrentScreen = screenName != null ? screenName : activity.getClass().getSimpleName();
        Log.i(TAG, "screen " + mCurrentScreen);
    }
}

/*
 * Tracks a version number for the analytics keys in the shared preferences that SpherePreference
 * supplies. upgradePreference reads a missing version as 0 and writes CURRENT_PREF_VERSION
 * whenever the stored value differs; it touches no other key.
 */
package com.selnovex.sphere.analytics.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnovex.sphere.common.SpherePreference;

public class AnalyticsPreference extends SpherePreference {
    private static final String ANALYTICS_PREFIX = "analytics_";

    private static final String ANALYTICS_KEY_CURRENT_VERSION = ANALYTICS_PREFIX + "key_current_version";

    private static final int CURRENT_PREF_VERSION = 1;

    public static final String KEY_IS_FIRST = ANALYTICS_PREFIX + "key_is_first";
    public static final String KEY_ENABLE_COLLECTION = ANALYTICS_PREFIX + "key_enable_collection";

    public static void upgradePreference(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        int version = pref.getInt(ANALYTICS_KEY_CURRENT_VERSION, 0);
        if (version != CURRENT_PREF_VERSION) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(ANALYTICS_KEY_CURRENT_VERSION, CURRENT_PREF_VERSION);
            // apply queues the write to disk without blocking the caller.
            editor.apply();
        }
    }
}

/*
 * Holds process-wide analytics settings in static fields. load copies the stored first-launch and
 * collection-enabled flags from AnalyticsPreference into memory, and their two setters write
 * memory and preferences together so the two stay in step. Referrer, session timeout and retry
 * limit live only in memory and return to their initial values when the process restarts. Until
 * load runs, the flags keep their initial values: isFirst false, collection on.
 */
package com.selnovex.sphere.analytics.common;

import android.content.Context;

import com.selnovex.sphere.common.SphereConfig;

public class AnalyticsConfig {
    public static boolean isFirst = false;
    public static String referrer;
    public static long sessionTimeout = 10000;
    private static final int SESSION_TIMEOUT = 10 * 1000;
    public static final int NAME_LENGTH_LIMIT = 40;
    public static final int PARAM_SIZE_LIMIT = 25;
    public static final int VALUE_LENGTH_LIMIT = 100;
    public static boolean collectionEnabled = true;
    public static final int MAX_PENDING_ENTRY_COUNT = 30;
    public static final boolean INCLUDE_SCREEN_VIEW = true;

    public static int maxRetry = 3;

    public static void load(Context context) {
        // Both read as true when the preference was never written, so a fresh install counts as a
        // first launch with collection on.
        isFirst = AnalyticsPreference.readBoolean(context, AnalyticsPreference.KEY_IS_FIRST, true);
        collectionEnabled = AnalyticsPreference.readBoolean(context, AnalyticsPreference.KEY_ENABLE_COLLECTION, true);
    }

    public static void setAnalyticsCollectionEnabled(Context context, boolean enabled) {
        collectionEnabled = enabled;
        AnalyticsPreference.writeBoolean(context, AnalyticsPreference.KEY_ENABLE_COLLECTION, enabled);
    }

    public static void setIsFirst(Context context, boolean first) {
        isFirst = first;
        AnalyticsPreference.writeBoolean(context, AnalyticsPreference.KEY_IS_FIRST, first);
    }

    public static void setReferrer(String referrer) {
        AnalyticsConfig.referrer = referrer;
    }

    public static void setSessionTimeoutMs(long sessionTimeout) {
        AnalyticsConfig.sessionTimeout = sessionTimeout;
    }

    public static String getUrl(){
        return SphereConfig.getServerUrl() + "/adid/event";
    }

}

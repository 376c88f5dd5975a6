/*
 * Stores the SDK's small state in one private SharedPreferences file: two ids, the
 * limit-ad-tracking flag, a last-update time, and JSON arrays under keys the caller chooses. The
 * named getters and setters fix each key and the default returned when a value is absent. They sit
 * on typed helpers that fetch the same file on every call. Each write goes through Editor.apply,
 * which changes the in-memory copy at once and saves to disk in the background. A read right after
 * a write therefore sees the new value.
 */
package com.selnovex.sphere.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnovex.sphere.util.LogUtil;

import org.json.JSONArray;

public class SpherePreference {

    private static final String SPHERE_PREFERENCE = "com.selnovex.sphere";
    private static final String PREF_KEY_ADID = "key_adid";
    private static final String PREF_KEY_TDID = "key_tdid";
    private static final String PREF_KEY_LIMIT_AD_TRACKING_ENABLED = "key_limit_ad_tracking_enabled";
    private static final String PREF_KEY_APPS_LAST_UPDATE = "key_apps_last_update";
    private static final String PREF_KEY_CURRENT_VERSION = "key_current_version";

    /**
     * Layout version this code expects; upgradePreference stamps it into the file.
     */
    private static final int CURRENT_PREF_VERSION = 1;

    public static void writeAdid(Context context, String newAdid) {
        writeString(context, PREF_KEY_ADID, newAdid);
    }

    /**
     * Returns null when nothing has been saved, which SphereIdManager treats as not known yet.
     */
    public static String readAdid(Context context) {
        return readString(context, PREF_KEY_ADID, null);
    }

    public static void writeTdid(Context context, String newTdid) {
        writeString(context, PREF_KEY_TDID, newTdid);
    }

    public static String readTdid(Context context) {
        return readString(context, PREF_KEY_TDID, null);
    }

    public static void writeLimitAdTrackingEnabled(Context context, boolean newEnabled) {
        writeBoolean(context, PREF_KEY_LIMIT_AD_TRACKING_ENABLED, newEnabled);
    }

    /**
     * Defaults to false when no reply has been saved.
     */
    public static boolean readLimitAdTrackingEnabled(Context context) {
        return readBoolean(context, PREF_KEY_LIMIT_AD_TRACKING_ENABLED, false);
    }

    public static void writeAppsLastUpdate(Context context, long lastUpdate) {
        writeLong(context, PREF_KEY_APPS_LAST_UPDATE, lastUpdate);
    }

    /**
     * Returns 0 when the value has never been written.
     */
    public static long readAppsLastUpdate(Context context) {
        return readLong(context, PREF_KEY_APPS_LAST_UPDATE, 0L);
    }

    /**
     * A file with no version key reads as 0. Any stored version other than 1 takes the default
     * branch, which only writes 1 and neither moves nor clears stored values. Once 1 is stored,
     * the call does nothing.
     */
    public static void upgradePreference(Context context) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final int currentPrefVersion = sharedPreferences.getInt(PREF_KEY_CURRENT_VERSION, 0);
        if(currentPrefVersion != CURRENT_PREF_VERSION) {
            SharedPreferences.Editor e = sharedPreferences.edit();
            switch(currentPrefVersion) {
                default:
                    e.putInt(PREF_KEY_CURRENT_VERSION, CURRENT_PREF_VERSION);
            }
            e.apply();
        }
    }

    private static String readString(Context context, String key, String defaultValue) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    private static void writeString(Context context, String key, String value) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, value);
        e.apply();
    }

    private static int readInt(Context context, String key, int defaultValue) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    private static void writeInt(Context context, String key, int value) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt(key, value);
        e.apply();
    }

    private static long readLong(Context context, String key, long defaultValue) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    private static void writeLong(Context context, String key, long value) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor e = sharedPreferences.edit();
        e.putLong(key, value);
        e.apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        final SharedPreferences.Editor e = sharedPreferences.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    /**
     * Returns null for a missing key, an empty string, or text that is not a valid JSON array. A
     * key holding a non-string value also lands in the catch, because getString throws
     * ClassCastException; every failure is logged, not thrown.
     */
    public static JSONArray readJsonArray(Context context, String key) {
        JSONArray result = null;
        try {
            SharedPreferences sPref = getSharedPreferences(context);
            String strJson = sPref.getString(key, "");
            if (strJson != null && !strJson.isEmpty()) {
                result = new JSONArray(strJson);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return result;
    }

    /**
     * A null array removes the key, so a later readJsonArray for it returns null.
     */
    public static void writeJsonArray(Context context, String key, JSONArray value) {

        try {
            SharedPreferences sPref = getSharedPreferences(context);
            SharedPreferences.Editor e = sPref.edit();
            if (value != null) {
                e.putString(key, value.toString());
            } else {
                e.remove(key);
            }
            e.apply();

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SPHERE_PREFERENCE,
                Context.MODE_PRIVATE);
    }
}

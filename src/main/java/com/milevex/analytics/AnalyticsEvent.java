/*
 * Holds the category strings used for ad and exit-dialog tracking, and builds a label from the
 * system language and the SIM country. The label is made at init or on the first request and
 * cached in a static field. Later calls return that same text even if the locale changes.
 */
package com.milevex.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AnalyticsEvent {

    public static final String CATEGORY_TIMESTAMP = "TimeStamp";
    public static final String CATEGORY_MASK = "Mask";

    public static final String BLANK_STRING = "[blank]";

    //배너
    public static final String CATEGORY_BANNER_SHOW = "AD Banner: show";
    public static final String CATEGORY_BANNER_CLICKED = "AD Banner: clicked";
    public static final String CATEGORY_BANNER_ERROR = "AD Banner: error";

    public static final String CATEGORY_LAUNCHER_SPONSOR_SHOW = "AD Sponsor: show";
    public static final String CATEGORY_LAUNCHER_BANNER_SHOW = "AD-Launcher:show";
    public static final String CATEGORY_LAUNCHER_BANNER_CLICKED = "AD-Launcher:clicked";

    public static final String CATEGORY_EXIT_DIALOG_SHOW = "exit_popup_show";
    public static final String CATEGORY_EXIT_DIALOG_CLICKED = "exit_popup_clicked";


    public static void init(Context context) {
        // init always overwrites the cached label, and sets it to null when the context is null.
        mLabel = makeLabel(context);
    }

    private static String mLabel = null;

    public static String getLabelText(Context context) {
        // A null context yields no label and leaves the cache empty, so the next call tries again.
        // Until then "no context" is returned.
        if(mLabel != null) {
            return mLabel;
        }
        mLabel = makeLabel(context);
        if(mLabel != null) {
            return mLabel;
        }
        return "no context";
    }

    /**
     * Make label string
     * string format ->  "lang:" + language + ", code:" + country
     */
    private static String makeLabel(Context context) {
        if(context != null) {
            // For example, an English system with a Korean SIM gives "lang:en, code:kr".
            return "lang:" + getSystemLanguage(context) + ", code:" + getCountryIso(context);
        }else {
            Log.e("AnalyticsEvent", "makeLabel, context is null");
        }

        return null;
    }

    public static String getSystemLanguage(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        return conf.locale.getLanguage();
    }

    // 유저 sim 국가정보
    public static String getCountryIso(Context context) {
        TelephonyManager manager;

        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimCountryIso();
    }

}

package com.tnkfactory.ad;

import android.util.Log;

/**
 * Stand-in for the TNK ad SDK's Logger: writes the SDK's messages to the log while logging is on
 * (the default).
 */
public class Logger {
    private static final String TAG = "tnkad";
    private static boolean sEnabled = true;

    public static void enableLogging(boolean enabled) {
        sEnabled = enabled;
    }

    public static void e(String message) {
        if (sEnabled) {
            Log.e(TAG, message);
        }
    }
}

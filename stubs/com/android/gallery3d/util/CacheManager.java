package com.android.gallery3d.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the Gallery app's CacheManager: the member the app calls.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    /**
     * Deletes the image cache files older versions left in the external cache folder.
     */
    public static void makeClearOldFiles(Context context) {
        File dir = context.getExternalCacheDir();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.delete()) {
                Log.w(TAG, "cannot delete " + file);
            }
        }
    }
}

// Stands in for com.android.gallery3d.util.CacheManager of the platform Gallery2 app (not served by
// any registry): only the member the app calls.
package com.android.gallery3d.util;

import android.content.Context;

import java.io.File;

public class CacheManager {

    /**
     * Deletes the files the app keeps in its cache folders, so caches built by an older version
     * are rebuilt.
     */
    public static void makeClearOldFiles(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }
}

/*
 * Fetches an HTML page from a URL, keeps a copy in a cache directory, and returns the text or
 * null. loadHtml turns the URL into a hex MD5 file name, and getCacheFile places that name under a
 * "tnkad" folder in the app cache directory. readHtml then either downloads and rewrites that file
 * or reads it back, depending on how its modification time compares with the caller's expire
 * value. Every failure along the way is logged and ends in a null result rather than an exception.
 */
package com.tnkfactory.ad.mraid;

import android.content.Context;
import android.util.Log;

import com.tnkfactory.ad.FileUtils;
import com.tnkfactory.ad.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class HtmlLoader {

    /**
     * Creates the folder when needed. On any exception this logs and returns null, and readHtml's
     * catch then turns that into a null result.
     */
    private static File getCacheFile(Context context, String filename) {
        File file = null;
        try {
            File rootdir = new File(context.getCacheDir(), "tnkad");
            if (!rootdir.exists())
                rootdir.mkdirs();
            file = new File(rootdir, filename);
        } catch(Exception e) {
            Log.e("tnkad", "loadHtml GICF " + e.toString());
        }
        return file;
    }

    public static String loadHtml(Context context, String url, String host, long expire) {
        String fileName = getFileName(url);
        if (fileName == null)
            return null;
        return readHtml(getCacheFile(context, fileName), url, host, expire);
    }

    private static String readHtml(File file, String url, String host, long expire) {
        String html = null;
        StringBuilder builder = new StringBuilder();
        try {
            // An empty file counts as missing, so it is fetched again. expire is compared with the
            // file's modification time in epoch milliseconds: a copy written at 5000 is refetched
            // when expire is 6000 and read from disk when expire is 4000.
            long lastModified = (file.exists() && file.length() > 0) ? file.lastModified() : 0;
            // Download again when there is no cached copy or it is older than expire
            if (lastModified == 0 || lastModified < expire) {
                URLConnection conn = new URL(url).openConnection();
                conn.setConnectTimeout(7000);
                conn.setReadTimeout(10000);

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                try {
                    String line;
                    // Each line is rejoined with "\n", so line endings become "\n" and the text
                    // always ends with one; the cached branch below does the same.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                } finally {
                    reader.close();
                }
                // If the connection or read throws, nothing is written, the old file stays as it
                // was, and null is returned; an expired copy is not used as a fallback.
                String content = builder.toString();
                // 파일로 저장
                FileUtils.writeFile(content.getBytes(), file);
                html = content;
            } else {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                html = builder.toString();
            }
        } catch(Exception e) {
            Logger.e("readHtml : " + e.toString());
        } catch(AssertionError e) {
            Logger.e("readHtml : " + e.toString());
        }
        return html;
    }

    private static String getFileName(String url) {
        String fileName = null;
        try {
            // A null or empty URL gives null, so loadHtml returns null without touching the cache.
            if (url != null && url.length() > 0) {
                // The whole url's digest, so each url has its own file, also one ending in "/".
                byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("utf-8"));
                // BigInteger drops leading zeros, so a digest starting with a zero byte gives a
                // name shorter than 32 hex digits; different digests still give different names.
                fileName = new BigInteger(1, digest).toString(16);
            }
        } catch(Exception e) {
            Logger.e("loadHtml GFFU " + url + " : " + e.toString());
        }
        return fileName;
    }

}

package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: a width and height in dp.
 */
public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int mWidth;
    final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}

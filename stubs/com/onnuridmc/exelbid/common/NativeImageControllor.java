package com.onnuridmc.exelbid.common;

import android.graphics.Bitmap;

/**
 * Stand-in for the ExelBid SDK's NativeImageControllor: lets the app change an ad image before it
 * is shown.
 */
public interface NativeImageControllor {
    Bitmap mainImageDisplay(Bitmap bitmap, int width, int height);

    Bitmap iconImageDisplay(Bitmap bitmap, int width, int height);
}

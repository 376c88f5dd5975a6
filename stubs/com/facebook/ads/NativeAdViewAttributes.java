/*
 * Stores banner colours; only the background is drawn here, while the SDK applies text and button
 * colours.
 */
package com.facebook.ads;

import android.graphics.Color;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: the colours a rendered
 * banner uses.
 */
public class NativeAdViewAttributes {
    int mBackgroundColor = Color.WHITE;
    int mTitleTextColor;
    int mDescriptionTextColor;
    int mButtonBorderColor;
    int mButtonTextColor;
    int mButtonColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        mTitleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        mDescriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        mButtonBorderColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        mButtonTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        mButtonColor = color;
        return this;
    }
}

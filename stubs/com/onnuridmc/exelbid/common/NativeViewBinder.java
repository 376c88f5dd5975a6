package com.onnuridmc.exelbid.common;

import android.view.View;

/**
 * Stand-in for the ExelBid SDK's NativeViewBinder: which views of a layout show which asset.
 */
public class NativeViewBinder {
    public final View layout;
    public final int mainImageId;
    public final int callToActionButtonId;
    public final int titleTextViewId;
    public final int textTextViewId;
    public final int iconImageId;

    private NativeViewBinder(Builder builder) {
        layout = builder.mLayout;
        mainImageId = builder.mMainImageId;
        callToActionButtonId = builder.mCallToActionButtonId;
        titleTextViewId = builder.mTitleTextViewId;
        textTextViewId = builder.mTextTextViewId;
        iconImageId = builder.mIconImageId;
    }

    public static class Builder {
        private final View mLayout;
        private int mMainImageId;
        private int mCallToActionButtonId;
        private int mTitleTextViewId;
        private int mTextTextViewId;
        private int mIconImageId;

        public Builder(View layout) {
            mLayout = layout;
        }

        public Builder mainImageId(int id) {
            mMainImageId = id;
            return this;
        }

        public Builder callToActionButtonId(int id) {
            mCallToActionButtonId = id;
            return this;
        }

        public Builder titleTextViewId(int id) {
            mTitleTextViewId = id;
            return this;
        }

        public Builder textTextViewId(int id) {
            mTextTextViewId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            mIconImageId = id;
            return this;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}

package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeExpressAdView; see BaseAdView.
 */
public class NativeExpressAdView extends BaseAdView {
    private final VideoController mVideoController = new VideoController();
    private VideoOptions mVideoOptions;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /**
     * Stored but never applied here; the SDK applies them.
     */
    public void setVideoOptions(VideoOptions options) {
        mVideoOptions = options;
    }

    public VideoController getVideoController() {
        return mVideoController;
    }
}

package com.tnkfactory.ad;

/**
 * Stand-in for the TNK ad SDK's NativeAdListener.
 */
public interface NativeAdListener {
    int FAIL_NO_AD = -1;

    void onLoad(NativeAdItem item);

    void onFailure(int errorCode);

    void onClick();

    void onShow();
}

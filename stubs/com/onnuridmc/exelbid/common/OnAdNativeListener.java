package com.onnuridmc.exelbid.common;

/**
 * Stand-in for the ExelBid SDK's OnAdNativeListener.
 */
public interface OnAdNativeListener {
    void onFailed(ExelBidError error);

    void onShow();

    void onClick();

    void onLoaded();
}

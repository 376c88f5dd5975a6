/*
 * Each callback calls the handler's base-class method, passing the handler itself as the source.
 * This is how load results, clicks and impressions reach the mediation layer.
 */
package com.milevex.ads;

import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;

/**
 * Forwards TNK native ad events to the handler. The item passed to onLoad is kept in the handler.
 */
class TNKNativeAdListener implements NativeAdListener {
    final TNKHandler tnkHandler;

    TNKNativeAdListener(TNKHandler handler) {
        this.tnkHandler = handler;
    }

    @Override
    public void onLoad(NativeAdItem item) {
        tnkHandler.mTnkAdItem = item;
        tnkHandler.onLoaded(tnkHandler);
    }

    @Override
    public void onFailure(int errorCode) {
        String value;
        switch (errorCode) {
            // Only FAIL_NO_AD gets a name; any other code is reported by its number, so 3 becomes
            // "error Code:3".
            case FAIL_NO_AD:
                value = "NO_AD";
                break;
            default:
                value = "error Code:" + errorCode;
                break;
        }

        tnkHandler.onLoadFailed(tnkHandler, value);
    }

    @Override
    public void onClick() {
        tnkHandler.onClicked(tnkHandler);
    }

    @Override
    public void onShow() {
        tnkHandler.onShow(tnkHandler);
    }
}

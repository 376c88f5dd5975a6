package com.google.android.gms.ads;

/**
 * Part of the Google Mobile Ads SDK stand-in: the unit id and listener of one ad, and its load.
 */
final class AdSlot {
    String adUnitId;
    AdListener adListener;

    /** The listener in place when the answer arrives gets it. */
    void load(AdRequest request) {
        request.answerNoFill(adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }
}

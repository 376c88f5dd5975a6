package com.google.android.gms.ads;

/**
 * Part of the Google Mobile Ads SDK stand-in: the unit id and listener of one ad, and its load.
 */
final class AdSlot {
    String adUnitId;
    AdListener adListener;
    private boolean loading;

    /** The listener in place when the answer arrives gets it; a load asked while one is pending is dropped. */
    void load(AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        request.answerNoFill(adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }
}

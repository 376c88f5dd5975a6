package com.onnuridmc.exelbid.common;

/**
 * Stand-in for the ExelBid SDK's ExelBidError.
 */
public enum ExelBidError {
    NETWORK_EXCEPTION("Network error"),
    NO_FILL("No ad to show");

    private final String mErrorMessage;

    ExelBidError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return name() + ": " + mErrorMessage;
    }
}

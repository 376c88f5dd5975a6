package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError: a code and a message.
 */
public class AdError {
    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;

    static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

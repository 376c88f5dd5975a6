package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
        this.errorCode = errorCode;
    }
}

package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesRepairableException. Play services are
 * absent here, never in need of repair, so nothing throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}

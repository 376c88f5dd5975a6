package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Google Play services' AdvertisingIdClient. Play services are not installed here,
 * so the lookup throws GooglePlayServicesNotAvailableException.
 */
public class AdvertisingIdClient {
    /** Play services' status code for "service missing". */
    private static final int SERVICE_MISSING = 1;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    public static final class Info {
        private final String mId;

        private Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}

package com.facebook.ads;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook Audience Network SDK's AdSettings: keeps the test device list.
 */
public class AdSettings {
    private static final Set<String> sTestDevices = new HashSet<>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
        Log.d("AdSettings", "test devices: " + sTestDevices);
    }

    public static synchronized void clearTestDevices() {
        sTestDevices.clear();
    }
}

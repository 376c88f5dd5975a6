/*
 * Receives a broadcast carrying an install referrer and passes its "referrer" string extra, which
 * may be null, to the analytics config.
 */
package com.milevex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnovex.sphere.analytics.common.AnalyticsConfig;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsConfig.setReferrer(intent.getStringExtra("referrer"));
    }
}

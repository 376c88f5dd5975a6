/*
 * Thin wrapper over SphereAnalytics. init turns on library logging and starts SphereAnalytics with
 * the application. Every sendEvent overload ends in logEvent with an optional parameter builder.
 */
package com.milevex.analytics;

import android.app.Application;
import android.content.Context;

import com.selnovex.sphere.Sphere;
import com.selnovex.sphere.analytics.ParamBuilder;
import com.selnovex.sphere.analytics.SphereAnalytics;

public class TandEvent {

    private static final String TAG = "TandEvent";

    public static void init(Application app) {
        Sphere.enableLog(true);

        SphereAnalytics.start(app);
    }

    public static void sendEvent(Context context, String event) {
        // Name-only event; a null ParamBuilder is passed on.
        sendEvent(context, event, null);
    }

    /**
     * Builds a one-entry parameter set from the given name and value before logging the event.
     */
    public static synchronized void sendEvent(Context context, String event, String param, String value) {
        ParamBuilder builder = new ParamBuilder();
        builder.setParam(param, value);

        sendEvent(context, event, builder);
    }

    public static synchronized void sendEvent(Context context, String event, ParamBuilder paramBuilder) {
        SphereAnalytics.logEvent(event, paramBuilder);
    }
}

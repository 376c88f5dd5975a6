package com.tnkfactory.ad;

import android.content.Context;

/**
 * Stand-in for the TNK ad SDK's ServiceCallback: the answer of a TnkSession call, on the main
 * looper.
 */
public interface ServiceCallback {
    void onReturn(Context context, Object value);
}

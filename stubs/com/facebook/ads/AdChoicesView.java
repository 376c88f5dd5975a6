package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK's AdChoicesView. No ad server is here, so it
 * shows nothing of its own.
 */
public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}

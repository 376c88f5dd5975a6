package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeBannerAdView: renders a banner of the
 * type's height in the given background colour. The ad holds no content here, so nothing else is
 * drawn.
 */
public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100(100),
        HEIGHT_120(120);

        private final int mHeightDp;

        Type(int heightDp) {
            mHeightDp = heightDp;
        }
    }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        int height = Math.round(type.mHeightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundColor(attributes.mBackgroundColor);
        ad.registerView(view);
        return view;
    }
}

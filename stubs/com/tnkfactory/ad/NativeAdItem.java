package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the TNK ad SDK's NativeAdItem. No ad server is here: prepareAd ends, after a
 * network round trip on the main looper, in onFailure(FAIL_NO_AD), so the item never holds
 * content (its texts and images are null).
 */
public class NativeAdItem {
    private static final long ROUND_TRIP_MS = 500;

    private final int mStyle;
    private final NativeAdListener mListener;
    private ViewGroup mLayout;

    public NativeAdItem(Context context, int style, NativeAdListener listener) {
        mStyle = style;
        mListener = listener;
    }

    public void prepareAd(String logic) {
        Logger.e("prepareAd " + logic + " (style " + mStyle + "): no ad server, no ad");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(NativeAdListener.FAIL_NO_AD);
            }
        }, ROUND_TRIP_MS);
    }

    public Bitmap getIconImage() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getActionText() {
        return null;
    }

    public Bitmap getCoverImage() {
        return null;
    }

    /** Clicks on the attached layout are reported to the listener. */
    public void attachLayout(ViewGroup layout) {
        detachLayout();
        mLayout = layout;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick();
            }
        });
    }

    public void detachLayout() {
        if (mLayout != null) {
            mLayout.setOnClickListener(null);
            mLayout = null;
        }
    }
}

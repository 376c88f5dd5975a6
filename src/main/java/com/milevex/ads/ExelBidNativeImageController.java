/*
 * Image hook for the ExelBid SDK that reads the handler's layout and context. Main images pass
 * through unchanged, while usable icons are given rounded corners.
 */
package com.milevex.ads;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.onnuridmc.exelbid.common.NativeImageControllor;

class ExelBidNativeImageController implements NativeImageControllor {
    final ExelBidHandler handler;

    ExelBidNativeImageController(ExelBidHandler handler) {
        this.handler = handler;
    }

    @Override
    public Bitmap mainImageDisplay(Bitmap bitmap, int width, int height) {
        return bitmap;
    }

    @Override
    public Bitmap iconImageDisplay(Bitmap bitmap, int width, int height) {
        // A missing layout, a null bitmap or a non-positive size returns the bitmap untouched.
        // Otherwise the icon view is made visible first.
        if(handler.mLayout != null && bitmap != null && width > 0 && height > 0 ) {
            ImageView icon = handler.mLayout.findViewById(R.id.native_ad_icon);
            if(icon != null) {
                icon.setVisibility(View.VISIBLE);
            }

            return Utils.getRoundedCornerBitmap(handler.mContext, bitmap, 10, width, height, false, false, false, false);
        }

        return bitmap;
    }
}

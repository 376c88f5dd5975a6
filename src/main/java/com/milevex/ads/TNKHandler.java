/*
 * Adapts the TNK native ad SDK to the AdHandler mediation base. loadAd asks a new NativeAdItem to
 * prepare an ad for the stored logic string. TNKNativeAdListener stores the loaded item in
 * mTnkAdItem and reports back. After that, inflateAd copies the item's icon, texts and cover into
 * the inherited views and attaches the layout.
 */
package com.milevex.ads;

import android.content.Context;

import com.selnovex.sphere.mediation.AdHandler;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.NativeAdItem;

public class TNKHandler extends AdHandler {
    public static final String IDENTIFIER = "TNK";

    protected boolean TNK_ENABLE_LOGGING = false;

    private String mLogic;
    protected NativeAdItem mTnkAdItem;

    public TNKHandler(Context context) {
        super(context);
    }

    @Override
    public void onInit(Object params) {
        if(params instanceof String)
            mLogic = (String) params;

        // When the logging flag is set, init turns on SDK logging through setTestMode.
        if(TNK_ENABLE_LOGGING) {
            setTestMode(true);
        }
    }

    @Override
    protected boolean loadAd() {
        // The listener keeps the item once it has loaded.
        new NativeAdItem(mContext, 6, new TNKNativeAdListener(this)).prepareAd(mLogic);
        return true;
    }

    @Override
    public int getNativeAdLayoutId() {
        return R.layout.banner_large_default;
    }

    @Override
    protected boolean inflateAd() {
        if(mTnkAdItem == null) {
            return false;
        }

        setIcon(mTnkAdItem.getIconImage());// AdHandler 의 기본 기능.
        setTitle(mTnkAdItem.getTitle());// AdHandler 의 기본 기능.
        setDescription(mTnkAdItem.getDescription());
        setAction(mTnkAdItem.getActionText());
        setMainImage(mTnkAdItem.getCoverImage());

        mTnkAdItem.attachLayout(mLayout);
        return true;
    }

    @Override
    public void destroy() {
        // The attached layout is released only if an item was ever loaded.
        super.destroy();
        if(mTnkAdItem != null) {
            mTnkAdItem.detachLayout();
        }
    }

    @Override
    public void setTestMode(boolean testMode) {
        Logger.enableLogging(testMode);
    }
}

/*
 * Adapts the ExelBid native ad SDK to the AdHandler mediation base. onInit stores the unit id, and
 * loadAd creates a new ExelBidNative with this object as its listener. The SDK's load, failure,
 * show and click callbacks go to the matching base-class methods. inflateAd works only after
 * loadAd has created the ad object; it binds the ad's content to view ids in the inherited mLayout
 * and shows it.
 */
package com.milevex.ads;

import android.content.Context;

import com.onnuridmc.exelbid.ExelBidNative;
import com.onnuridmc.exelbid.common.ExelBidError;
import com.onnuridmc.exelbid.common.NativeViewBinder;
import com.onnuridmc.exelbid.common.OnAdNativeListener;
import com.selnovex.sphere.mediation.AdHandler;

public class ExelBidHandler extends AdHandler implements OnAdNativeListener {
    public static final String IDENTIFIER = "EXELBID";

    protected static final boolean EXELBID_TEST_MODE = false;

    private String mUnitId;
    private boolean mIsTestMode = false;
    private ExelBidNative mExelBidNativeAd;

    public ExelBidHandler(Context context) {
        super(context);
    }

    @Override
    public void onInit(Object params) {
        // A parameter that is not a String is ignored, so the unit id keeps its earlier value,
        // which may be null.
        if(params instanceof String)
            mUnitId = (String) params;
    }

    @Override
    protected boolean loadAd() {
        // Each load replaces the previous ad object, so inflateAd binds the newest one. True is
        // returned once the request starts, before its outcome is known.
        mExelBidNativeAd = new ExelBidNative(mContext, mUnitId, this);
        mExelBidNativeAd.loadAd();
        return true;
    }

    @Override
    public int getNativeAdLayoutId() {
        return R.layout.banner_large_default;
    }

    @Override
    protected boolean inflateAd() {
        if(mExelBidNativeAd == null) {
            return false;
        }

        mExelBidNativeAd.setNativeViewBinder(new NativeViewBinder.Builder(mLayout)
                .mainImageId(R.id.native_ad_main)
                .callToActionButtonId(R.id.native_ad_call_to_action)
                .titleTextViewId(R.id.native_ad_title)
                .textTextViewId(R.id.native_ad_description)
                .iconImageId(R.id.native_ad_icon)
                .build()
        );

        mExelBidNativeAd.show();
        return true;
    }

    @Override
    public void onLoaded() {
        onLoaded(this);
    }

    @Override
    public void onFailed(ExelBidError exelBidError) {
        // A null error still reaches onLoadFailed, with a fixed message in place of the error
        // text.
        String errorMsg;
        if(exelBidError != null) {
            errorMsg = exelBidError.toString();
        }else {
            errorMsg = "O null";
        }

        if(exelBidError == ExelBidError.NETWORK_EXCEPTION) {
        }

        onLoadFailed(this, errorMsg);
    }

    @Override
    public void onShow() {
        onShow(this);
    }

    @Override
    public void onClick() {
        onClicked(this);
    }

    @Override
    public void setTestMode(boolean testMode) {
        mIsTestMode = testMode;
    }
}

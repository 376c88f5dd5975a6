/*
 * Builds a two-pass bilateral blur as a group of two sampling filters that use the same vertex and
 * fragment shaders read from raw resources. Both passes get the blur size as a texel offset ratio,
 * placed in a different slot for each, and both share one distance normalization factor. setAmount
 * maps a 0..1 strength onto that factor: 10 up to 0.5, then falling linearly to 7 at 1.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.util.Log;

import com.milevex.jimage.R;

/**
 * Bilateral blur filter
 */
public class GLFilterBilateralBlur extends GLFilterGroup {

    private static final String TAG = "GLFilterBilateralBlur";

    private static final float DISTANCE_NORMALIZATION_FACTOR_MIN = 7f;
    private static final float DISTANCE_NORMALIZATION_FACTOR_MAX = 10f;

    protected GLFilterBilateralTextureSampling mFilter1;
    protected GLFilterBilateralTextureSampling mFilter2;

    public GLFilterBilateralBlur(Context context) {
        this(context, 1f);
    }

    public GLFilterBilateralBlur(Context context, float blurSize) {
        // The list starts empty; each addFilter below becomes the output filter, so the second
        // pass's frame ends up as the group's output.
        super(null);

        String bilateralBlurVertexShader = GlUtil.readTextFileFromRawResource(context,
                                R.raw.bilateral_blur_vertex_shader);
        String bilateralBlurFragmentShader = GlUtil.readTextFileFromRawResource(context,
                                R.raw.bilateral_blur_fragment_shader);

        mFilter1 = new GLFilterBilateralTextureSampling(bilateralBlurVertexShader, bilateralBlurFragmentShader);
        addFilter(mFilter1);//将此filter添加到此filter group的首位

        mFilter2 = new GLFilterBilateralTextureSampling(bilateralBlurVertexShader, bilateralBlurFragmentShader);
        addFilter(mFilter2);//将此filter添加到此filter group的尾部

        setBlurSize(blurSize);
        // Starts at the maximum factor, the same value setAmount gives for any amount up to 0.5.
        setDistanceNormalizationFactor(DISTANCE_NORMALIZATION_FACTOR_MAX);
    }

    /**
     * 美颜程度由小到大，参数值由0.0到1.0
     * @param amount
     */
    public void setAmount(float amount) {
        // Any amount of 1 or more clamps to the minimum factor 7.
        if (amount >= 1f) {
            setDistanceNormalizationFactor(DISTANCE_NORMALIZATION_FACTOR_MIN);
        } else if (amount > 0.5f) {
            //按照0.5作为分界线，实现平滑变化
            float d = DISTANCE_NORMALIZATION_FACTOR_MAX - (amount - 0.5f) * 2f
                                * (DISTANCE_NORMALIZATION_FACTOR_MAX - DISTANCE_NORMALIZATION_FACTOR_MIN);
            // For example amount 0.75 gives 10 - 0.25 * 2 * 3 = 8.5, and amount 1 would give 7, so
            // the ranges join without a jump.
            setDistanceNormalizationFactor(d);
        } else {
            setDistanceNormalizationFactor(DISTANCE_NORMALIZATION_FACTOR_MAX);
        }
    }

    protected void setBlurSize(float size) {
        setTexelOffsetRatio(size);
    }

    private void setTexelOffsetRatio(float ratio) {
        // The ratio goes in the first slot for mFilter1 and in the second for mFilter2, with zero
        // in the other slot.
        mFilter1.setRatio(ratio, 0);
        mFilter2.setRatio(0, ratio);
    }

    public void setDistanceNormalizationFactor(float newValue) {
        Log.d(TAG, "setDistanceNormalizationFactor: " + newValue);
        mFilter1.setDistanceNormalizationFactor(newValue);
        mFilter2.setDistanceNormalizationFactor(newValue);
    }
}

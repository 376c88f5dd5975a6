/*
 * Smooths skin as a filter group over one input texture. A darkened copy of the source feeds a
 * mask generator (green/blue overlay, bilateral high pass, contrast boost), while the untouched
 * source goes through a tone curve and a blend dissolve. The compositing shader then mixes the
 * original with the smoothed image, weighted by the mask. setOutputSize must run before draw: it
 * sizes the intermediate passes at the sampling ratio and the composite at full size. The amount
 * drives the blend and the high pass, and draw does nothing when the amount is 0.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.PointF;

public class GLFilterSkinSmoothingPlus extends GLFilterGroup {
    private static final String TAG = "GLFilterSkinSmoothing";

    private float mAmount;
    private float mSharpnessFactor;
    private float mSamplingRatio = 0.5f;
    private GLFilterExposure mExposureFilter = new GLFilterExposure(-1f);
    private GLFilterMaskGenerator mMaskGeneratorFilter;
    private GLFilterToneCurve mSkinToneCurveFilter;
    private GLFilterBlendDissolve mBlendDissolveFilter;
    private GLFilterSharpen mSharpenFilter;
    private GLFilterThreeInput mComposeFilter;

    private static final boolean USE_SHARPNESS = false;
    private static final boolean DOWN_SCALING_FILTER = true;
    private static final float DOWN_SCALING_RATIO = 0.5f;

    /**
     * Where mask.b is 0 the output is fully smoothed, and where it is 1 the original shows
     * through; mask.b = 0.25 gives 75% smoothed. The alpha is forced to 1.
     */
    public static final String SKIN_SMOOTHING_COMPOSITING_FRAGMENT_SHADER = "" +
                    "precision lowp float;\n" +
                    " varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform sampler2D inputImageTexture3;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    vec4 toneCurvedImage = texture2D(inputImageTexture2, textureCoordinate);\n" +
                    "    vec4 mask = texture2D(inputImageTexture3, textureCoordinate);\n" +
                    "    gl_FragColor = vec4(mix(image.rgb,toneCurvedImage.rgb,1.0 - mask.b),1.0);\n" +
                    " }";

    /**
     * Defaults the amount to 0.7.
     */
    public GLFilterSkinSmoothingPlus(Context context) {
        this(context, 0.7f);
    }

    public GLFilterSkinSmoothingPlus(Context context, float amount) {
        super(null);

        addFilter(mExposureFilter);

            mMaskGeneratorFilter = new GLFilterMaskGenerator(context);
            addFilter(mMaskGeneratorFilter);

            mSkinToneCurveFilter = new GLFilterToneCurve();

            addFilter(mSkinToneCurveFilter);

            mBlendDissolveFilter = new GLFilterBlendDissolve();
            addFilter(mBlendDissolveFilter);

        mComposeFilter = new GLFilterThreeInput(SKIN_SMOOTHING_COMPOSITING_FRAGMENT_SHADER);
        addFilter(mComposeFilter);

        // The tone curve passes through (0.4706, 0.5725), above the diagonal, so midtones are
        // lifted.
        setAmount(amount);
        setSharpnessFactor(0.4f);
        setRadius(3f);
        setControlPoints(new PointF[]{ new PointF(0f, 0f), new PointF(0.47058824f, 0.57254905f), new PointF(1f, 1f)});
    }

    /**
     * Ratios of 0 or less are ignored and larger ones are capped at 0.5: 0.8 becomes 0.5, while
     * 0.25 stays 0.25.
     */
    public void setSamplingRatio(float ratio) {
        if (ratio > 0)
            mSamplingRatio = Math.min(0.5f, ratio);
    }

    public void setRadius(float radius) {
        if (mMaskGeneratorFilter != null)
            mMaskGeneratorFilter.setHighPassRadiusInPixels(radius);
    }

    public float getAmount() {
        return mAmount;
    }

    /**
     * Pushes the new amount to the blend and the mask generator, overwriting any scaling applied
     * earlier by setValue.
     */
    public void setAmount(float amount) {
        mAmount = amount;
        if (mBlendDissolveFilter != null)
            mBlendDissolveFilter.setAmount(amount);

        if (mSharpenFilter!=null)
            mSharpenFilter.setSharpness(mSharpnessFactor * amount);

        if (mMaskGeneratorFilter != null)
            mMaskGeneratorFilter.setAmount(amount);
    }

    public void setSharpnessFactor(float sharpnessFactor) {
        mSharpnessFactor = sharpnessFactor;
        if (mSharpenFilter!=null)
            mSharpenFilter.setSharpness(mSharpnessFactor * mAmount);
    }

    public void setControlPoints(PointF[] controlPoints) {
        if (mSkinToneCurveFilter != null)
            mSkinToneCurveFilter.setRgbCompositeControlPoints(controlPoints);
    }

    /**
     * When the group accepts a value range, only the blend is scaled by it: an amount of 0.7 with
     * a value of 0.5 gives a blend of 0.35, while the mask generator keeps 0.7.
     */
    @Override
    public void setValue(float value) {
        super.setValue(value);
        if (isSupportValueRange()) {
            float amount = mAmount * getValue();
            if (mBlendDissolveFilter != null) {
                mBlendDissolveFilter.setAmount(amount);
            }

            if (mSharpenFilter != null) {
                mSharpenFilter.setSharpness(mSharpnessFactor * amount);
            }
        }
    }

    /**
     * The full size is kept in mWidth and mHeight for the composite. With a ratio of 0.5, a
     * 1080x1920 target runs the inner passes at 540x960, and the int *= float step truncates odd
     * results.
     */
    @Override
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // the intermediate passes run at the reduced sampling size
        if (DOWN_SCALING_FILTER) {
            width *= mSamplingRatio;
            height *= mSamplingRatio;
        }

        mExposureFilter.setOutputSize(width, height);
        mMaskGeneratorFilter.setOutputSize(width, height);
        mSkinToneCurveFilter.setOutputSize(width, height);
        mBlendDissolveFilter.setOutputSize(width, height);

        mComposeFilter.setOutputSize(mWidth, mHeight);
    }

    /**
     * The mask is built from the exposure-lowered copy, but the tone curve reads the original
     * source; draw fills compose slots 2 (mask) and 1 (smoothed) itself.
     */
    @Override
    public void draw() {
        for (GLFilterBase filterBase : mInitialFilters) {
            filterBase.setInputFrameBuffer(mFilterSourceTexture, 0);
        }


        int currentTexture = mFilterSourceTexture;
        if (mAmount > 0) {
            mExposureFilter.setInputFrameBuffer(mFilterSourceTexture);
            mExposureFilter.draw();
            currentTexture = mExposureFilter.getOutputTexture();

            mMaskGeneratorFilter.setInputFrameBuffer(currentTexture);
            mMaskGeneratorFilter.draw();
            currentTexture = mMaskGeneratorFilter.getOutputTexture();
            mComposeFilter.setInputFrameBuffer(currentTexture, 2);

            mSkinToneCurveFilter.setInputFrameBuffer(mFilterSourceTexture);
            mSkinToneCurveFilter.draw();
            currentTexture = mSkinToneCurveFilter.getOutputTexture();

            mBlendDissolveFilter.setInputFrameBuffer(currentTexture);
            mBlendDissolveFilter.draw();
            currentTexture = mBlendDissolveFilter.getOutputTexture();
            mComposeFilter.setInputFrameBuffer(currentTexture, 1);

            mComposeFilter.draw();
            currentTexture = mComposeFilter.getOutputTexture();
        }
    }

    /**
     * Builds the skin mask in three passes in the order added: channel overlay, bilateral high
     * pass, then boost.
     */
    class GLFilterMaskGenerator extends GLFilterGroup {
        /**
         * Both alphas are 1, so ba reduces to 2·g·b: g = 0.5 and b = 0.6 give 0.6.
         */
        private static final String GB_CHANNEL_OVERLAY_FRAGMENT_SHADER = "" +
                "precision lowp float;\n" +
                " varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " void main()\n" +
                " {\n" +
                "     vec4 image = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     vec4 base = vec4(image.g,image.g,image.g,1.0);\n" +
                "     vec4 overlay = vec4(image.b,image.b,image.b,1.0);\n" +
                "     float ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n" +
                "\n" +
                "     gl_FragColor = vec4(ba,ba,ba,image.a);\n" +
                " }";

        /**
         * Three hard-light steps push the value toward 0 or 1, then a linear stretch maps 75/255
         * to 0 and 164/255 to 1. For example, 0.6 goes to 0.68, then 0.795, then 0.916, and (0.916
         * − 0.294) × 2.865 ≈ 1.78.
         */
        private static final String MASK_BOOST_FRAGMENT_SHADER = "" +
                "precision lowp float;\n" +
                " varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " void main()\n" +
                " {\n" +
                "     vec4 color = texture2D(inputImageTexture,textureCoordinate);\n" +
                "\n" +
                "     float hardLightColor = color.b;\n" +
                "     for (int i = 0; i < 3; ++i)\n" +
                "     {\n" +
                "         if (hardLightColor < 0.5) {\n" +
                "             hardLightColor = hardLightColor  * hardLightColor * 2.;\n" +
                "         } else {\n" +
                "             hardLightColor = 1. - (1. - hardLightColor) * (1. - hardLightColor) * 2.;\n" +
                "         }\n" +
                "     }\n" +
                "\n" +
                "     float k = 255.0 / (164.0 - 75.0);\n" +
                "     hardLightColor = (hardLightColor - 75.0 / 255.0) * k;\n" +
                "\n" +
                "     gl_FragColor = vec4(vec3(hardLightColor),color.a);\n" +
                " }";

        private GLFilterBilateralHighPass mHighPassFilter;

        public GLFilterMaskGenerator(Context context) {
            super(null);

            GLFilterBase overlayFilter = new GLFilterBase(GB_CHANNEL_OVERLAY_FRAGMENT_SHADER);
            addFilter(overlayFilter);

            mHighPassFilter = new GLFilterBilateralHighPass(context);
            addFilter(mHighPassFilter);

            GLFilterBase maskBoostFilter = new GLFilterBase(MASK_BOOST_FRAGMENT_SHADER);
            addFilter(maskBoostFilter);
        }

        public void setAmount(float amount) {
            if (mHighPassFilter != null)
                mHighPassFilter.setAmount(amount);
        }

        /**
         * Also called by the outer constructor with 3 pixels through setRadius.
         */
        public void setHighPassRadiusInPixels(float radiusInPixels) {
            if (mHighPassFilter != null)
                mHighPassFilter.setRadiusInPixels(radiusInPixels);
        }
    }
}

/*
 * Brightens or darkens an image by a fixed number of stops, chosen at construction and sent to the
 * shader on each draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Scales colours by 2^exposure: -1 halves them, 1 doubles them.
 */
public class GLFilterExposure extends GLFilterBase {

    private static final String EXPOSURE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float exposure;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n" +
            "}";

    /**
     * Final and without a setter, so a different exposure needs a new filter.
     */
    private final float mExposure;
    private int mExposureLocation;

    public GLFilterExposure(float exposure) {
        super(EXPOSURE_FRAGMENT_SHADER);
        mExposure = exposure;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // For example, 0.5 multiplies rgb by about 1.414, and alpha passes through unchanged.
        setFloat(mExposureLocation, mExposure);
    }
}

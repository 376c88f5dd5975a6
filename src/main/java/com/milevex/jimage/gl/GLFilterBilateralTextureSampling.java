package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * One pass of a separable blur. The shaders take texelWidthOffset and texelHeightOffset (one
 * sampling step in texture units) and, for the bilateral shaders, distanceNormalizationFactor.
 */
public class GLFilterBilateralTextureSampling extends GLFilterBase {

    private volatile float mRatioX, mRatioY;
    private volatile float mDistanceNormalizationFactor;
    private int mTexelWidthLocation, mTexelHeightLocation, mDistanceLocation;

    public GLFilterBilateralTextureSampling(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Step in output pixels along x and y; (2, 0) samples every second pixel of a row.
     */
    public void setRatio(float ratioX, float ratioY) {
        mRatioX = ratioX;
        mRatioY = ratioY;
    }

    public void setDistanceNormalizationFactor(float factor) {
        mDistanceNormalizationFactor = factor;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        mTexelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        mDistanceLocation = GLES20.glGetUniformLocation(getProgram(), "distanceNormalizationFactor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mTexelWidthLocation, mRatioX / mWidth);
        setFloat(mTexelHeightLocation, mRatioY / mHeight);
        setFloat(mDistanceLocation, mDistanceNormalizationFactor);
    }
}

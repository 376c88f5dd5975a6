/*
 * Sharpens each pixel by pushing it away from its four direct neighbours. The strength can be set
 * at any time, and the neighbour distance is derived from the output size on each draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Unsharp 4-neighbour sharpening; sharpness 0 leaves the image as it is.
 */
public class GLFilterSharpen extends GLFilterBase {

    /**
     * The centre weight of 1+4s minus the four neighbours at s sums to 1, so flat areas keep their
     * colour. With s = 0.5, a centre of 0.6 among neighbours of 0.5 becomes 0.8.
     */
    private static final String SHARPEN_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "uniform float sharpness;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 around = texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb;\n" +
            "    gl_FragColor = vec4(center.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, center.a);\n" +
            "}";

    /**
     * Starts at 0, so a new filter changes nothing until setSharpness is called.
     */
    private volatile float mSharpness;
    private int mTexelSizeLocation;
    private int mSharpnessLocation;

    public GLFilterSharpen() {
        super(SHARPEN_FRAGMENT_SHADER);
    }

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // One texel in texture units, so the neighbours are the adjacent pixels; a 1080-wide
        // output gives 1/1080.
        setFloatVec2(mTexelSizeLocation, new float[]{1f / mWidth, 1f / mHeight});
        setFloat(mSharpnessLocation, mSharpness);
    }
}

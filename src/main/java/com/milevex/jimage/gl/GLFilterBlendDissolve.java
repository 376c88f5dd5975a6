/*
 * Blends two textures linearly by one adjustable amount, which is sent as the mixturePercent
 * uniform before each draw. The textures come in through the three-input base's slots.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Mixes slot 1 over slot 0: amount 0 gives slot 0, 1 gives slot 1.
 */
public class GLFilterBlendDissolve extends GLFilterThreeInput {

    private static final String DISSOLVE_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = mix(textureColor, textureColor2, mixturePercent);\n" +
            "}";

    /**
     * Volatile, so an amount set on another thread is seen by the next draw.
     */
    private volatile float mAmount;
    private int mAmountLocation;

    public GLFilterBlendDissolve() {
        // 0.5 averages the two inputs equally.
        this(0.5f);
    }

    public GLFilterBlendDissolve(float amount) {
        super(DISSOLVE_BLEND_FRAGMENT_SHADER);
        mAmount = amount;
    }

    public void setAmount(float amount) {
        mAmount = amount;
    }

    public float getAmount() {
        return mAmount;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The location is fixed for a program, so it is read once here and not on each draw.
        mAmountLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // This runs after super.onPreDraw has bound the slots. Amounts outside 0..1 extrapolate
        // past either input.
        setFloat(mAmountLocation, mAmount);
    }
}

/*
 * Blends each pixel's colour toward a chosen vignette colour according to its distance from the
 * image centre, and keeps the pixel's own alpha. setVignetteColor may store the colour at any
 * time. onPreDraw reads it once per draw and uploads it to the uniform location that onInit found.
 */
package com.milevex.jimage.gl;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * Darkens toward the corners into a colour, from a ring around the centre outwards. The colour's
 * alpha sets how far the corners go into it.
 */
public class GLFilterVignette extends GLFilterBase {

    /**
     * With d the distance from (0.5, 0.5) in texture coordinates, smoothstep is 0 up to 0.3 and 1
     * from 0.75, scaled by the colour's alpha. At a corner, d is about 0.707 and smoothstep about
     * 0.97, so opaque black keeps under 3% of the pixel.
     */
    private static final String VIGNETTE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec4 vignetteColor;\n" +
            "const highp float vignetteStart = 0.3;\n" +
            "const highp float vignetteEnd = 0.75;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    highp float percent = smoothstep(vignetteStart, vignetteEnd, d) * vignetteColor.a;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vignetteColor.rgb, percent), color.a);\n" +
            "}";

    private volatile int mColor = Color.BLACK;
    private int mColorLocation;

    public GLFilterVignette() {
        super(VIGNETTE_FRAGMENT_SHADER);
    }

    public void setVignetteColor(int argb) {
        mColor = argb;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mColorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Reading the field once into a local keeps all four channels from the same value, even if
        // setVignetteColor runs meanwhile.
        int color = mColor;
        setFloatVec4(mColorLocation, new float[]{Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f});
    }
}

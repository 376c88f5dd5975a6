package com.milevex.jimage.gl;

import android.content.Context;

/**
 * Image minus its bilateral blur, around mid grey: flat areas give 0.5, detail and edges move
 * away from it.
 */
public class GLFilterBilateralHighPass extends GLFilterBilateralBlur {

    private static final String HIGH_PASS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 image = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = vec4(image.rgb - blurred.rgb + vec3(0.5), image.a);\n" +
            "}";

    public GLFilterBilateralHighPass(Context context) {
        super(context);
        // slot 0 gets the group's source, slot 1 the blur before it
        addFilter(new GLFilterThreeInput(HIGH_PASS_FRAGMENT_SHADER));
    }

    /**
     * The nine samples of each pass reach radiusInPixels to either side.
     */
    public void setRadiusInPixels(float radiusInPixels) {
        setBlurSize(radiusInPixels / 4f);
    }
}

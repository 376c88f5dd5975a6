package com.milevex.jimage.gl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Colour lookup through a 512x512 table of 8x8 tiles, 64x64 each: blue picks the tile, red and
 * green the cell in it. The table is read from a drawable on the GL thread, when first drawn,
 * and sits in slot 1; the image comes in through slot 0 as in a one-input filter.
 */
public class GLFilterLookup extends GLFilterThreeInput {

    private static final String LOOKUP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blueColor = textureColor.b * 63.0;\n" +
            "    highp vec2 quad1;\n" +
            "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "    highp vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "    highp vec2 cell = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * textureColor.rg;\n" +
            "    lowp vec4 newColor1 = texture2D(inputImageTexture2, quad1 * 0.125 + cell);\n" +
            "    lowp vec4 newColor2 = texture2D(inputImageTexture2, quad2 * 0.125 + cell);\n" +
            "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "    gl_FragColor = vec4(newColor.rgb, textureColor.w);\n" +
            "}";

    private final Resources mResources;
    private final int mLookupResId;
    private int mLookupTexture;

    public GLFilterLookup(Context context, int lookupResId) {
        super(LOOKUP_FRAGMENT_SHADER);
        mResources = context.getResources();
        mLookupResId = lookupResId;
    }

    @Override
    public void init() {
        super.init();
        mLookupTexture = NO_TEXTURE;
    }

    @Override
    public void destroy() {
        GlUtil.deleteTexture(mLookupTexture);
        super.destroy();
    }

    @Override
    protected int nextAvailableTextureIndex() {
        return 0;
    }

    @Override
    protected void onInit() {
        super.onInit();
        if (mLookupTexture == NO_TEXTURE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap table = BitmapFactory.decodeResource(mResources, mLookupResId, options);
            mLookupTexture = GlUtil.createBitmapTexture(table, true);
            setInputFrameBuffer(mLookupTexture, 1);
        }
    }
}

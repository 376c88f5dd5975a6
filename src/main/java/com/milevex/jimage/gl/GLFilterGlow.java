package com.milevex.jimage.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.milevex.jimage.R;

/**
 * Inner glow: a light band along the four edges, fading inwards over the radius (a fraction of
 * the shorter side). Shader in raw/innerglow.
 */
public class GLFilterGlow extends GLFilterBase {

    private volatile float mRadius = 0.1f;
    private int mRadiusLocation, mSideScaleLocation;

    public GLFilterGlow(Context context) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.innerglow));
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        mSideScaleLocation = GLES20.glGetUniformLocation(getProgram(), "sideScale");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        float shorter = Math.min(mWidth, mHeight);
        setFloatVec2(mSideScaleLocation, new float[]{mWidth / shorter, mHeight / shorter});
        setFloat(mRadiusLocation, mRadius);
    }
}

package com.milevex.jimage.gl;

/**
 * Cuts the centre of the input to an aspect ratio (height / width). setOutputSize takes the
 * input's size; the output shrinks to the largest centred part of that ratio.
 */
public class GLCropFrame extends GLFilterBase {

    private int mInputWidth, mInputHeight;
    private float mAspectRatio;
    private int mCropInputWidth, mCropInputHeight;
    private float mCropRatio;

    @Override
    public void setOutputSize(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
    }

    @Override
    public void draw() {
        int width = mInputWidth;
        int height = mInputHeight;
        if (height > width * mAspectRatio) {
            height = Math.round(width * mAspectRatio);
        } else {
            width = Math.round(height / mAspectRatio);
        }

        if (mInputWidth != mCropInputWidth || mInputHeight != mCropInputHeight || mAspectRatio != mCropRatio) {
            mCropInputWidth = mInputWidth;
            mCropInputHeight = mInputHeight;
            mCropRatio = mAspectRatio;
            // e.g. 1080x1920 cut to 1:1 samples t from 0.21875 to 0.78125
            float dx = (1f - width / (float) mInputWidth) / 2f;
            float dy = (1f - height / (float) mInputHeight) / 2f;
            setTexCoordArray(GlUtil.createFloatBuffer(new float[]{
                    dx, dy,
                    1f - dx, dy,
                    dx, 1f - dy,
                    1f - dx, 1f - dy
            }));
        }

        super.setOutputSize(width, height);
        super.draw();
    }
}

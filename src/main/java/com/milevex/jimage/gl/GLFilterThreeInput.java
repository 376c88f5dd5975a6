package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * A pass over up to three textures: slot 0 is inputImageTexture (the usual source), slots 1 and
 * 2 are inputImageTexture2 and inputImageTexture3. A shader may leave the third one out.
 * In a group it is an initial filter: the group's source goes to slot 0 and the previous
 * filter's output to slot 1. A subclass that fills slot 1 itself takes its input in slot 0 by
 * returning 0 from nextAvailableTextureIndex.
 */
public class GLFilterThreeInput extends GLFilterBase {

    private final int[] mInputTextures = new int[3];
    private final int[] mInputLocations = new int[3];

    public GLFilterThreeInput(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void setInputFrameBuffer(int inputTexture, int textureIndex) {
        if (textureIndex == 0) {
            super.setInputFrameBuffer(inputTexture, 0);
        } else {
            mInputTextures[textureIndex] = inputTexture;
        }
    }

    @Override
    protected int nextAvailableTextureIndex() {
        return 1;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mInputLocations[1] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        mInputLocations[2] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        for (int i = 1; i < mInputTextures.length; i++) {
            if (mInputLocations[i] >= 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mInputTextures[i]);
                GLES20.glUniform1i(mInputLocations[i], i);
            }
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onPostDraw() {
        for (int i = 1; i < mInputTextures.length; i++) {
            if (mInputLocations[i] >= 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        super.onPostDraw();
    }
}

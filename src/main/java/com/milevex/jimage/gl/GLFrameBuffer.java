/*
 * Holds one off-screen render target: a texture of a given size attached as the colour buffer of a
 * framebuffer. prepareFrameBuffer creates both and reallocates them only when the size changes.
 * destroy deletes them through GL. init merely zeroes the fields, so ids from a lost context are
 * never deleted. isValid needs both ids nonzero, and the getters hand out the ids and size for
 * drawing into the target and reading it back.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A framebuffer object with one RGBA texture as its colour attachment. GL calls must run on the
 * GL thread; init() only forgets the ids (after the context is gone).
 */
public class GLFrameBuffer {
    private static final String TAG = "GLFrameBuffer";

    private int mFrameBuffer;
    private int mTexture;
    private int mWidth;
    private int mHeight;

    public GLFrameBuffer() {
    }

    /**
     * Allocates the texture and framebuffer at this size; an unchanged size keeps the present
     * ones. Leaves framebuffer 0 bound.
     */
    public void prepareFrameBuffer(int width, int height) {
        // Zeroed ids, as after init, always fall through to a fresh allocation.
        if (isValid() && width == mWidth && height == mHeight) {
            return;
        }
        // Deleting the old pair first keeps a size change from leaking the previous texture and
        // framebuffer.
        destroy();

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // Null data allocates uninitialised storage to render into. Linear filtering and edge
        // clamping suit sampling the texture afterwards.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, ids, 0);
        mFrameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged. The ids are kept and the size is recorded, so
        // isValid still reports true.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "framebuffer " + width + "x" + height + " incomplete: 0x" + Integer.toHexString(status));
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("prepareFrameBuffer");

        // The size is stored last because the early return compares against it.
        mWidth = width;
        mHeight = height;
    }

    public void init() {
        mFrameBuffer = 0;
        mTexture = 0;
        mWidth = 0;
        mHeight = 0;
    }

    public void destroy() {
        if (mFrameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
        }
        GlUtil.deleteTexture(mTexture);
        init();
    }

    public int getTexture() {
        return mTexture;
    }

    public int getFrameBuffer() {
        return mFrameBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isValid() {
        return mFrameBuffer != 0 && mTexture != 0;
    }
}

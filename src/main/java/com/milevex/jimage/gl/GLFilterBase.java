/*
 * Extends GLFrameBase with a scalar value, a value-range flag, a queue of pending runnables and a
 * drawing region. Runnables queued through addGLRunnable are run once and then discarded in
 * onPreDraw, before the superclass's own pre-draw step; init discards any that are still pending.
 * setRegion replaces the vertex and texture-coordinate buffers that getVertexArray and
 * getTexCoordArray return, which start as the full-rectangle buffers.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Base class for all custom picture filter
 */
public class GLFilterBase extends GLFrameBase {

    public static final float DEFAULT_VALUE = 1f;

    protected static final float FRACTION_OF_WIDTH = 720f;

    private static final String TAG = "GLFilterBase";

    private float mValue = DEFAULT_VALUE;

    private boolean mIsSupportValueRange = false;

    /**
     * Created lazily by the first addGLRunnable call and guarded by this object's lock in
     * addGLRunnable and onPreDraw.
     */
    private ArrayList<Runnable> mGLRunnables;

    private FloatBuffer mVertexArray;//顶点坐标数据
    private FloatBuffer mTexCoordArray;//纹理坐标数据

    public GLFilterBase(String vertexShaderSources, String fragmentShaderSources) {
        super(vertexShaderSources, fragmentShaderSources);

        mVertexArray = FULL_RECTANGLE_BUF;
        mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
    }

    public GLFilterBase(String fragmentShaderSources) {
        this(DEFAULT_VERTEX_SHADER, fragmentShaderSources);
    }

    public GLFilterBase() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public synchronized void addGLRunnable(Runnable runnable) {
        if (mGLRunnables == null) {
            mGLRunnables = new ArrayList<>();
        }
        mGLRunnables.add(runnable);
    }

    public GLFilterBase supportValueRange(boolean support) {
        mIsSupportValueRange = support;
        return this;
    }

    public boolean isSupportValueRange() {
        return mIsSupportValueRange;
    }

    /**
     * 设置与绘图区域相关的顶点坐标数据和纹理坐标数据
     */
    public void setRegion(float left, float top, float right, float bottom) {
        // Exact comparison matches only the unit square; for example 0, 1, 1, 0 reuses the shared
        // full-rectangle buffers instead of allocating new ones.
        if (left == 0f && bottom == 0f && top == 1f && right == 1f) {
            //如果是占满整个屏幕，则直接使用默认数组
            mVertexArray = FULL_RECTANGLE_BUF;
            mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
            return;
        }

        // Corners are listed as bottom-left, bottom-right, top-left, top-right, in 0..1 texture
        // space.
        float[] textureCoords = new float[] {
                left, bottom,
                right, bottom,
                left, top,
                right, top
        };
        mTexCoordArray = GlUtil.createFloatBuffer(textureCoords);

        //转换到OpenGL的坐标系，(-1.0f, 1.0f)
        for (int i = 0; i < textureCoords.length; i++) {

            // Maps 0..1 onto -1..1 in place; for example left 0.25 becomes -0.5 and right 0.75
            // becomes 0.5.
            textureCoords[i] = 2f * textureCoords[i] - 1.0f;
        }

        mVertexArray = GlUtil.createFloatBuffer(textureCoords);
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    protected void bindOutputFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
    }

    @Override
    public void init() {
        super.init();

        // Pending runnables are dropped here rather than run.
        if (mGLRunnables != null) {
            mGLRunnables.clear();
        }
    }

    @Override
    protected synchronized void onPreDraw() {
        if (mGLRunnables != null && !mGLRunnables.isEmpty()) {

            // Runs while holding the lock, so concurrent addGLRunnable calls wait until the queue
            // has been run and cleared.
            for (Runnable runnable : mGLRunnables) {
                runnable.run();
            }

            mGLRunnables.clear();
        }

        super.onPreDraw();
    }

    @Override
    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public void setTexCoordArray(FloatBuffer texCoordArray) {
        mTexCoordArray = texCoordArray;
    }
}

/*
 * Splits the input image into a col×row grid and runs a separate filter on each cell, then
 * composites the results back into this object's output framebuffer. setMultiFilter precomputes
 * one crop texture-coordinate buffer and one placement vertex buffer per cell, indexed r*mCol+c in
 * step with mFilters. For each cell, draw() crops the source into the cell-sized
 * mMultiFrameBuffer, runs that cell's filter on it, and draws the filter's output into the cell's
 * region of the full output. Replaced filters go to mDeleteQueue and are destroyed at the start of
 * the next draw().
 */
package com.milevex.jimage.gl;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GLMultiFilter extends GLFilterGroup {

    private static final String TAG = GLMultiFilter.class.getSimpleName();
    private static final boolean USE_FILTER_REGION = false;
    /**
     * Grid dimensions. draw() divides by both, so setMultiFilter must set them to nonzero values
     * first or integer division throws.
     */
    private int mCol, mRow;
    /**
     * Guarded by its own monitor because setMultiFilter and setFilterAt add to it while draw() and
     * destroy() drain it.
     */
    ArrayList<GLFilterBase> mDeleteQueue = new ArrayList<GLFilterBase>();
    /**
     * Scratch target one cell in size; every cell reuses it for the crop pass.
     */
    GLFrameBuffer mMultiFrameBuffer = new GLFrameBuffer();
    ArrayList<FloatBuffer> mMultiTexCoordArray = new ArrayList<FloatBuffer>();
    ArrayList<FloatBuffer> mMultiVertexArray = new ArrayList<FloatBuffer>();
    private float[] coords = new float[8];

    /**
     * filters needs at least col*row entries in row-major order, and a null entry becomes a plain
     * GLFilterBase. In a 2×2 grid, cell (c=0,r=0) gets texture coordinates
     * (0,0.5),(0.5,0.5),(0,1),(0.5,1), which map to vertices (-1,0),(0,0),(-1,1),(0,1), the
     * top-left quarter.
     */
    public synchronized void setMultiFilter(int col, int row, ArrayList<GLFilterBase> filters) {
        mCol = col;
        mRow = row;
        mMultiTexCoordArray.clear();
        mMultiVertexArray.clear();
        // Old filters are queued rather than destroyed here; draw() destroys them before it
        // renders.
        synchronized (mDeleteQueue) {
            mDeleteQueue.addAll(mFilters);
        }
        mFilters.clear();
        mInitialFilters.clear();

        for (int r = 0; r < mRow; r++) {
            for (int c = 0; c < mCol; c++) {
                int index = (r * mCol) + c;
                GLFilterBase f = filters.get(index);
                if (f == null) {
                    f = new GLFilterBase();
                }

                if (f != null) {
                    final RectF division = getDivisionRect(c, r);
                    // Corner order is bottom-left, bottom-right, top-left, top-right, the same as
                    // FULL_RECTANGLE_COORDS, so the strip in draw() covers the cell.
                    coords[0] = coords[4] = division.left;
                    coords[5] = coords[7] = division.top;
                    coords[2] = coords[6] = division.right;
                    coords[1] = coords[3] = division.bottom;
                    FloatBuffer ft = GlUtil.createFloatBuffer(coords);
                    mMultiTexCoordArray.add(ft);

                    for (int i = 0; i < coords.length; i++) {
                        // 이미지 좌표계를 GL 좌표계로 변환함.
                        // x,y를 [0, 1]에서 [-1, 1]로 변환
                        coords[i] = coords[i] * 2.0f - 1.0f;
                    }

                    ft = GlUtil.createFloatBuffer(coords);
                    mMultiVertexArray.add(ft);
                    // Added in the same order as the buffers, which keeps mFilters.get(index)
                    // aligned with both lists.
                    addFilter(f);
                }
            }
        }
    }

    /**
     * An out-of-range index is ignored, and null installs a plain GLFilterBase. The old filter is
     * queued for destruction and dropped from mInitialFilters.
     */
    public synchronized void setFilterAt(int at, GLFilterBase filter) {
        if (at < 0 || at >= mFilters.size()) {
            return;
        }

        if (filter == null) {
            filter = new GLFilterBase();
        }

        GLFilterBase old = mFilters.get(at);
        synchronized (mDeleteQueue) {
            mDeleteQueue.add(old);
        }
        if (mInitialFilters.contains(old)) {
            mInitialFilters.remove(old);
        }

        mFilters.set(at, filter);
        if (filter == null) {
            return;
        }

        // A filter reporting a nonzero slot gets the source texture at slot 0 in every draw().
        if (filter.nextAvailableTextureIndex() != 0) {
            mInitialFilters.add(filter);
        }
    }

    /**
     * Uses y-up texture space with top above bottom, so height() is negative. For 2 rows, r=0 is
     * offset up by 0.5 to span t 0.5–1, and r=1 stays at t 0–0.5.
     */
    private RectF getDivisionRect(int c, int r) {
        float h = 1f / mRow;
        float w = 1f / mCol;
        RectF division = new RectF(0f, h, w, 0f);
        division.offsetTo(0f, h);
        division.offset(division.width() * c, -1 * division.height() * (mRow - r - 1));
        return division;
    }

    /**
     * Resizes only this object's output framebuffer; cell filters are sized per draw from
     * mMultiFrameBuffer.
     */
    @Override
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mOutputFrameBuffer.prepareFrameBuffer(mWidth, mHeight);
    }

    /**
     * Overridden with an empty body, so no output filter is kept and results always land in
     * mOutputFrameBuffer.
     */
    @Override
    public void setOutputFilter(GLFilterBase outputFilter) {
    }

    /**
     * Destroys queued filters and the cell framebuffer, then lets the parent release the rest.
     */
    @Override
    public void destroy() {
        synchronized (mDeleteQueue) {
            for (GLFilterBase filter : mDeleteQueue) {
                filter.destroy();
            }
        }
        mMultiFrameBuffer.destroy();
        mMultiTexCoordArray.clear();
        mMultiVertexArray.clear();
        super.destroy();
    }

    /**
     * Clears the queue without destroying its filters, on the assumption that their GL objects are
     * already gone.
     */
    @Override
    public void init() {
        super.init();
        mMultiFrameBuffer.init();
        synchronized (mDeleteQueue) {
            mDeleteQueue.clear();
        }
    }

    /**
     * Locks on this, like the synchronized setters, so the grid and filter lists cannot change
     * mid-frame.
     */
    @Override
    public void draw() {
        synchronized (this) {
            synchronized (mDeleteQueue) {
                if (!mDeleteQueue.isEmpty()) {
                    for (GLFilterBase filter : mDeleteQueue) {
                        if (filter != null) {
                            filter.destroy();
                        }
                    }
                    mDeleteQueue.clear();
                }
            }
            if (!isInitialized()) {
                onInit();
                checkGlError("onInit - " + getClass().getSimpleName());
            }

            for (GLFilterBase filter : mInitialFilters) {
                filter.setInputFrameBuffer(mFilterSourceTexture, 0);
            }

            // Integer division truncates, so a 1081×1920 output in a 2×2 grid gives 540×960 cells.
            mMultiFrameBuffer.prepareFrameBuffer(mWidth / mCol, mHeight / mRow);
            for (int r = 0; r < mRow; r++) {
                for (int c = 0; c < mCol; c++) {
                    int index = (r * mCol) + c;
                    GLFilterBase f = mFilters.get(index);
                    // First pass: a full-size quad samples only this cell's texture rectangle,
                    // which copies the cell out of the source.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mMultiFrameBuffer.getFrameBuffer());
                    GLES20.glViewport(0, 0, mMultiFrameBuffer.getWidth(), mMultiFrameBuffer.getHeight());
                    GLES20.glUseProgram(getProgram());
                    checkGlError("glUseProgram");

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
                    GLES20.glUniform1i(mInputTextureLocation, 0);

                    GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getVertexArray());
                    GLES20.glEnableVertexAttribArray(mVerticesAttr);
                    GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, mMultiTexCoordArray.get(index));
                    GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
                    checkGlError("glDrawArrays");
                    // With no filter, the cropped copy itself is composited.
                    int outTexture = mMultiFrameBuffer.getTexture();
                    if (f != null) {
                        f.setOutputSize(mMultiFrameBuffer.getWidth(), mMultiFrameBuffer.getHeight());
                        f.setInputFrameBuffer(mMultiFrameBuffer.getTexture());
                        f.draw();
                        outTexture = f.getOutputTexture();
                    }

                    // Second pass: with a full-output viewport, the quad vertices limit drawing to
                    // this cell's region, and full texture coordinates stretch the cell result
                    // over it.
                    bindOutputFrameBuffer();
                    checkGlError("bindOutputFrameBuffer(" + mCol + "x" + mRow + "), index=" + index);
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    GLES20.glUseProgram(getProgram());
                    checkGlError("glUseProgram(" + mCol + "x" + mRow + "), index=" + index);

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outTexture);
                    GLES20.glUniform1i(mInputTextureLocation, 0);
                    GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, mMultiVertexArray.get(index));
                    GLES20.glEnableVertexAttribArray(mVerticesAttr);
                    GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
                    GLES20.glEnableVertexAttribArray(mTexCoordsAttr);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
                    checkGlError("glDrawArrays");
                }
            }
        }
    }
}

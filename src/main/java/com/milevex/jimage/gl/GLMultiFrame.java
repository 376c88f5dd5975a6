/*
 * Draws one input texture repeatedly into a grid of tiles that covers the output framebuffer.
 * setMultiFrame rebuilds one vertex buffer per tile, row by row from the top, and one
 * texture-coordinate buffer that crops the texture to the tile's proportions. draw binds the
 * output framebuffer, runs onPreDraw once for the texture state all tiles share, then issues one
 * triangle-strip draw per tile buffer. The grid counts are the state that links the builders to
 * draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class GLMultiFrame extends GLSingleFrame {
	
	/**
	 * Both counts start at 0, so the constructor's 1x1 call always passes the equality check and
	 * builds the buffers.
	 */
	private int mCol;
	private int mRow;
	
	/**
	 * Every tile uses this one buffer, so all tiles show the same cropped region of the texture.
	 */
	private FloatBuffer mTexCoordArray;
	
	/**
	 * One vertex buffer per tile, ordered by row from the top row down, and left to right within
	 * each row.
	 */
	protected ArrayList<FloatBuffer> mMultiFrame = new ArrayList<FloatBuffer>();
	
	public GLMultiFrame() {
		setMultiFrame(1, 1);
	}

	public void setMultiFrame(int column, int row){
		synchronized (this) {
			if(column == mCol && row == mRow) {
				return;
			}
			
			mCol = column;
			mRow = row;
			
			mMultiFrame.clear();
			
			for(int j=0; j<mRow; j++) {
				for(int i=0; i<mCol; i++) {
					FloatBuffer buf = GlUtil.createFloatBuffer(getVertexArrayAt(i, j));
					mMultiFrame.add(buf);
				}
			}
			
			// The arguments are the grid counts, not a tile index, so the crop depends only on how
			// many columns and rows there are.
			mTexCoordArray = getTexCoordArrayAt(mCol, mRow);
		}
	}
	
	public boolean isMultiFrames() {
		return mCol * mRow > 1;
	}
	
	public boolean isNoCropped() {
		// Equal counts give a ratio of 1 in getTexCoordArrayAt, which then returns the full,
		// uncropped texture coordinates.
		return mCol == mRow;
	}
	
	@Override
	public FloatBuffer getTexCoordArray() {
		return mTexCoordArray;
	}
	
	/**
	 * This replaces the parent's setup rather than extending it. Texture coordinates come from the
	 * grid crop buffer, and the MVP uniform is always the identity, so a matrix passed to
	 * setTransformMatrix is not applied here.
	 */
	@Override
	protected void onPreDraw() {
		GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false,
				0, getTexCoordArray());
		GLES20.glEnableVertexAttribArray(mTexCoordsAttr);
		
		// Set the texture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
		GLES20.glUniform1i(mInputTextureLocation, 0);
		
		// pass in the texture transformation matrix
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, IDENTITY_MATRIX, 0);
		GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
	}
	
	@Override
	public void draw() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.getOutputFrameBuffer());
    	GLES20.glViewport(0, 0, mOutputFrameBuffer.getWidth(), mOutputFrameBuffer.getHeight());
    	if (!isInitialized()) {
    		onInit();
            // Check for an error.
            checkGlError("onInit - " + getClass().getSimpleName());
        }
    	
        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");

        onPreDraw();
        
        // Every tile reuses the same program, texture and texture coordinates, and only the
        // position attribute changes between draws.
        Iterator<FloatBuffer> iter = mMultiFrame.iterator();
		while (iter.hasNext()) {
			FloatBuffer buf = iter.next();
			GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false,
	                0, buf);
			GLES20.glEnableVertexAttribArray(mVerticesAttr);
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
		}
	}
	
	// created in column and row sequence.
	private FloatBuffer getTexCoordArrayAt(int column, int row) {
		// For example, 2 columns and 1 row give 0.5, and 1 column and 2 rows give 2.
		float ratio = row / (float)column;
		
		if(ratio == 1){
			return GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
		}
		
		float[] TEX_ARRAY = new float[] {
	        0.0f, 0.0f,     // 0 bottom left
	        1.0f, 0.0f,     // 1 bottom right
	        0.0f, 1.0f,     // 2 top left
	        1.0f, 1.0f      // 3 top right
    	};
		
		if(ratio > 1.0f) {  // vertical full-frame
			// With 1 column and 2 rows, a ratio of 2 gives delta 0.5, so t runs from 0.25 to 0.75
			// and the middle half of the texture height is shown.
			float delta = 1.0f - 1.0f/ratio;
			TEX_ARRAY[1] = delta / 2;
			TEX_ARRAY[3] = delta / 2;
			TEX_ARRAY[5] = 1.0f - delta / 2;
			TEX_ARRAY[7] = 1.0f - delta / 2;
		} else if(ratio < 1.0f){  // horizontal full-frame
			// With 2 columns and 1 row, a ratio of 0.5 gives delta 0.5, so s runs from 0.25 to
			// 0.75.
			float delta = 1.0f - ratio;
			TEX_ARRAY[0] = delta / 2;
			TEX_ARRAY[2] = 1.0f - delta / 2;
			TEX_ARRAY[4] = delta / 2;
			TEX_ARRAY[6] = 1.0f - delta / 2;
		}
		
		return GlUtil.createFloatBuffer(TEX_ARRAY);
	};
	
	// created in column and row sequence.
	private float[] getVertexArrayAt(int column, int row) {
		float[] VERTEX_ARRAY = new float[] {
	        -1.0f, -1.0f,   // 0 bottom left
	        1.0f, -1.0f,    // 1 bottom right
	        -1.0f, 1.0f,    // 2 top left
	        1.0f, 1.0f      // 3 top right
    	};
		
		// Clip space spans 2 units on each axis, so each tile is 2/mCol wide and 2/mRow tall. This
		// reads mCol and mRow, so they must be set before the method is called.
		float stepX = Math.abs(VERTEX_ARRAY[2] - VERTEX_ARRAY[0]) / mCol;
		float stepY = Math.abs(VERTEX_ARRAY[5] - VERTEX_ARRAY[3]) / mRow;
		
		VERTEX_ARRAY[0] = stepX * column + VERTEX_ARRAY[0];
		// Rows count from the top. In a 2x2 grid, column 1, row 0 gets left 0 and bottom -1 + 1 *
		// 1 = 0, so it spans x 0..1 and y 0..1, the top-right quadrant.
		VERTEX_ARRAY[1] = stepY * (mRow - row - 1) + VERTEX_ARRAY[1];
		VERTEX_ARRAY[2] = VERTEX_ARRAY[0] + stepX;
		VERTEX_ARRAY[3] = VERTEX_ARRAY[1];
		VERTEX_ARRAY[4] = VERTEX_ARRAY[0];
		VERTEX_ARRAY[5] = VERTEX_ARRAY[1] + stepY;
		VERTEX_ARRAY[6] = VERTEX_ARRAY[2];
		VERTEX_ARRAY[7] = VERTEX_ARRAY[5];
		
		return VERTEX_ARRAY;
	};
	
}

/*
 * Base textured-quad filter whose shaders multiply positions by an MVP matrix and texture
 * coordinates by a texture matrix before sampling one 2D texture. onInit looks up both uniform
 * locations after the parent sets up the program. onPreDraw uploads the current matrices after the
 * parent's own setup, so the setters take effect on the next draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

public class GLSingleFrame extends GLFilterBase {
	private static final String TAG = "GLFrameSingle";

	protected static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
            "}";
    protected static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";
    
	/**
	 * Both matrices default to the shared identity array. The setters store the caller's array
	 * itself, so later changes to that array show up in the next draw.
	 */
	protected float[] mMVPMatrix = IDENTITY_MATRIX;
    protected float[] mSTMatrix = IDENTITY_MATRIX;
    
    protected int muMVPMatrixLoc;
    protected int muTexMatrixLoc;

    public GLSingleFrame(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public GLSingleFrame() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Stores the texture matrix, then passes the texture id to the parent's single-argument
     * overload.
     */
    public void setInputFrameBuffer(int textureId, float[] STMatrix) {
        mSTMatrix = STMatrix;
        setInputFrameBuffer(textureId);
    }
	
	public void setTextureMatrix(float[] STMatrix){
		mSTMatrix = STMatrix;
	}
	
	public void setTransformMatrix(float[] MVPMatrix) {
		mMVPMatrix = MVPMatrix;
	}

	@Override
    protected void onInit() {
        super.onInit();
        muMVPMatrixLoc = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(getProgram(), "uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
    }
	
	@Override
    protected void onPreDraw() {
    	super.onPreDraw();
    	GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
    }
	
}

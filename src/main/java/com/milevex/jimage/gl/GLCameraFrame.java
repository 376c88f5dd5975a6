package com.milevex.jimage.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Draws the camera's external (OES) texture through its SurfaceTexture transform into a 2D
 * framebuffer, so the filters after it sample an ordinary texture.
 */
public class GLCameraFrame extends GLSingleFrame {

    private static final String FRAGMENT_SHADER_EXT = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    public GLCameraFrame() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
    }

    /**
     * Same steps as the base, but the source is bound to the external target: binding it to
     * GL_TEXTURE_2D would fail.
     */
    @Override
    protected void onPreDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mFilterSourceTexture);
        GLES20.glUniform1i(mInputTextureLocation, 0);

        GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getVertexArray());
        GLES20.glEnableVertexAttribArray(mVerticesAttr);
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
        checkGlError("onPreDraw");
    }

    @Override
    protected void onPostDraw() {
        GLES20.glDisableVertexAttribArray(mVerticesAttr);
        GLES20.glDisableVertexAttribArray(mTexCoordsAttr);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        checkGlError("onPostDraw");
    }
}

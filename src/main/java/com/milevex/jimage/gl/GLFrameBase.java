/*
 * Renders a texture through a GLSL program onto a full-viewport quad, drawing into an offscreen
 * framebuffer that this object owns. The caller sets the output size and an input texture with
 * setInputFrameBuffer, then calls draw(), which binds the output framebuffer and hands off to
 * drawSelf(). drawSelf() compiles and links the program and looks up its locations on first use
 * through onInit(), then runs onPreDraw, a 4-vertex triangle strip and onPostDraw. destroy()
 * deletes the program and resets state through init(), so the next draw rebuilds everything.
 * Subclasses change behaviour by overriding these hooks.
 */
package com.milevex.jimage.gl;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

public class GLFrameBase {

    /**
     * Zero is the GL name meaning "no object", so 0 marks a framebuffer that is not yet created.
     */
    public static final int NO_FRAMEBUFFER = 0;

    /**
     * glCreateProgram returns 0 on failure, so 0 also serves as the "not yet linked" state checked
     * in onInit and drawSelf.
     */
    public static final int NO_PROGRAM = 0;
    private static final String TAG = GLFrameBase.class.getSimpleName();
    /** Simple vertex shader, used for full-screen quads. */
    protected static final String DEFAULT_VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /** Simple fragment shader for use with "normal" 2D textures. */
    protected static final String DEFAULT_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    /** Profiling for Check Performance */
    public static final boolean FUNC_PROFILING = false;
    /**
     * Default for mFilterSourceTexture; binding texture 0 in onPreDraw binds the default texture,
     * not an image.
     */
    public static final int NO_TEXTURE = 0;
    /** An "identity" matrix, for use as a default . */
    public static final float[] IDENTITY_MATRIX;
    /** A "full" square, extending from -1 to +1 in both dimensions.  When the model/view/projection matrix is identity, this will exactly cover the viewport. */
    protected static final float FULL_RECTANGLE_COORDS[] = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    };
    /**
     * Same corners as FULL_RECTANGLE_COORDS with x negated. Paired with the normal texture
     * coordinates, this mirrors the image left to right.
     */
    protected static final float FULL_RECTANGLE_FLIP_COORDS[] = {
            1.0f, -1.0f, // 0 bottom right
            -1.0f, -1.0f,   // 1 bottom left
            1.0f, 1.0f,   // 2 top right
            -1.0f, 1.0f,   // 3 top left
    };
    /**
     * The corners have y negated, so pairing them with the normal texture coordinates mirrors the
     * image top to bottom.
     */
    protected static final float FULL_RECTANGLE_FLIP_V_COORDS[] = {
            -1.0f, 1.0f, // 0 top left
            1.0f, 1.0f,   // 1 top right
            -1.0f, -1.0f,   // 2 bottom left
            1.0f, -1.0f,   // 3 bottom right
    };
    /** Texture coordinates that correspond to full_rectangle_coords.  Must have same number of elements. */
    protected static final float FULL_RECTANGLE_TEX_COORDS[] = {
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f      // 3 top right
    };
    /**
     * Pairs with the unflipped FULL_RECTANGLE_COORDS vertex order and swaps s between vertices 0/1
     * and 2/3, so sampling is mirrored horizontally.
     */
    private static final float FULL_RECTANGLE_TEX_FLIP_COORDS[] = {
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 1.0f,      // 3 top right
            0.0f, 1.0f     // 2 top left
    };
    /**
     * Swaps t between the bottom and top vertex pairs, which mirrors sampling vertically while the
     * geometry stays unflipped.
     */
    private static final float FULL_RECTANGLE_TEX_FLIP_V_COORDS[] = {
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f,      // 3 top right
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f     // 1 bottom right
    };
    /** Coordinate arrays converted to FloatBuffer for passing to OpenGL APIs */
    protected static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
    /**
     * These static buffers are shared by every instance, and the constructor points its fields at
     * them.
     */
    protected static final FloatBuffer FULL_RECTANGLE_FLIP_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_FLIP_COORDS);
    protected static final FloatBuffer FULL_RECTANGLE_FLIP_V_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_FLIP_V_COORDS);
    protected static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    private static final FloatBuffer FULL_RECTANGLE_TEX_FLIP_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_FLIP_COORDS);
    protected static final FloatBuffer FULL_RECTANGLE_TEX_FLIP_V_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_FLIP_V_COORDS);

    static {
        // Matrix.setIdentityM fills an existing array, so the final field is assigned and filled
        // in the static initializer.
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Kept so onInit can compile lazily on the GL thread and recompile after destroy() has reset
     * mProgram.
     */
    protected final String mVertexShader, mFragmentShader;
    /**
     * Float size in bytes.
     */
    private final int SIZEOF_FLOAT = 4;
    protected GLFrameBuffer mOutputFrameBuffer;
    /**
     * Linked program handle; stays NO_PROGRAM until onInit runs createProgram.
     */
    private int mProgram;
    private FloatBuffer mVertexArray, mTexCoordArray, mTexFlipCoordArray, mTexFlipVerticalCoordArray;
    private int mCoordsPerVertex, mVertexCount;
    /**
     * Both strides come out as 8 bytes. onPreDraw passes 0 instead, which GL reads as tightly
     * packed and is the same layout for two floats per vertex.
     */
    private int mVertexStride, mTexCoordStride = 8;
    /**
     * Set by onInit from the program; GL returns -1 when the shader has no attribute of that name.
     */
    protected int mVerticesAttr, mTexCoordsAttr;
    protected int mInputTextureLocation;
    protected int mWidth, mHeight;
    /**
     * Cleared by init() and set at the end of onInit; drawSelf uses it to decide whether onInit
     * must run.
     */
    protected boolean mIsInitialized = false;
    /**
     * Texture bound to unit 0 for sampling; updated by setInputFrameBuffer.
     */
    protected int mFilterSourceTexture = NO_TEXTURE;
    /**
     * Enable or disable logging
     */
    private boolean mIsDebugLogEnabled = false;

    public GLFrameBase() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GLFrameBase(String fragmentShader) {
        this(DEFAULT_VERTEX_SHADER, fragmentShader);
    }

    public GLFrameBase(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;

        mVertexArray = FULL_RECTANGLE_BUF;
        mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        mTexFlipCoordArray = FULL_RECTANGLE_TEX_FLIP_BUF;
        mTexFlipVerticalCoordArray = FULL_RECTANGLE_TEX_FLIP_V_BUF;

        mCoordsPerVertex = 2;
        // 8 floats / 2 per vertex = 4 vertices, one triangle strip covering the quad.
        mVertexCount = FULL_RECTANGLE_COORDS.length / mCoordsPerVertex;
        mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
        mOutputFrameBuffer = new GLFrameBuffer();
        // A subclass can override isDebugLogEnabled to switch on debugLog. The base method only
        // returns the field, which is still false here.
        mIsDebugLogEnabled = isDebugLogEnabled();
    }

    protected void checkGlError(String op) {
        GlUtil.checkGlError(op);
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public FloatBuffer getTexFlipCoordArray() {
        return mTexFlipCoordArray;
    }

    public FloatBuffer getTexFlipVerticalCoordArray() {
        return mTexFlipVerticalCoordArray;
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    public int getVertexStride() {
        return mVertexStride;
    }

    public int getTexCoordStride() {
        return mTexCoordStride;
    }

    /**
     * Releases the output framebuffer and program before init() zeroes mProgram. Calling init()
     * alone would drop the handle without deleting the program.
     */
    public void destroy() {
        mOutputFrameBuffer.destroy();
        if (mProgram != NO_PROGRAM) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = NO_PROGRAM;
        }
        init();
    }

    public int getOutputWidth() {
        return mWidth;
    }

    public int getOutputHeight() {
        return mHeight;
    }

    public int getOutputTexture() {
        return getOutputFrame().getTexture();
    }

    public int getOutputFrameBuffer() {
        return getOutputFrame().getFrameBuffer();
    }

    public GLFrameBuffer getOutputFrame() {
        return mOutputFrameBuffer;
    }

    /**
     * The output framebuffer is (re)allocated at this size. draw() then sets the viewport from the
     * framebuffer's own width and height.
     */
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mOutputFrameBuffer.prepareFrameBuffer(mWidth, mHeight);
    }


    /**
     * Output takes the input's dimensions first, so for example a 720×1280 input gives a 720×1280
     * output texture.
     */
    public void setInputFrameBuffer(GLFrameBuffer inputFrameBuffer) {
        setOutputSize(inputFrameBuffer.getWidth(), inputFrameBuffer.getHeight());
        setInputFrameBuffer(inputFrameBuffer.getTexture());
    }


    /**
     * The texture slot comes from nextAvailableTextureIndex, which is 0 in this class.
     */
    public void setInputFrameBuffer(int inputTexture) {
        setInputFrameBuffer(inputTexture, nextAvailableTextureIndex());
    }


    /**
     * The base class has a single input, so textureIndex is ignored and only the texture name is
     * stored.
     */
    public void setInputFrameBuffer(int inputTexture, int textureIndex) {
        if (inputTexture != mFilterSourceTexture) {
            mFilterSourceTexture = inputTexture;
        }
    }

    /**
     * 0 means the filter takes its single input at slot 0; GLMultiFilter treats any other value as
     * a filter needing an extra input.
     */
    protected int nextAvailableTextureIndex() {
        return 0;
    }

    protected boolean isInitialized() {
        return mIsInitialized;
    }

    protected int getProgram() {
        return mProgram;
    }

    /**
     * Resets flags and sizes only and issues no GL deletes, so the program must already have been
     * deleted (as destroy() does) or it leaks.
     */
    public void init() {
        mIsInitialized = false;
        mProgram = NO_PROGRAM;
        mWidth = 0;
        mHeight = 0;
        mOutputFrameBuffer.init();
    }

    /**
     * If createProgram throws, mIsInitialized stays false and the next drawSelf retries. Location
     * lookups run only on the first init, and the flag is always set at the end.
     */
    protected void onInit() {
        if (mProgram == NO_PROGRAM) {
            mProgram = createProgram(mVertexShader, mFragmentShader);
            checkGlError("mProgram");
        }

        if (!isInitialized()) {
            checkGlError("start init");

            mVerticesAttr = GLES20.glGetAttribLocation(mProgram, "position");
            checkGlError("position");
            mTexCoordsAttr = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
            checkGlError("inputTextureCoordinate");
            mInputTextureLocation = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
            checkGlError("inputImageTexture");
        } else {
            Log.e(TAG, "program is already created");
        }

        mIsInitialized = true;
    }

    /**
     * Binds the input to texture unit 0 and points the sampler uniform at unit 0. It reads
     * geometry through the getters, so an override of getVertexArray or getTexCoordArray changes
     * what is drawn.
     */
    protected void onPreDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        GLES20.glUniform1i(mInputTextureLocation, 0);

        GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getVertexArray());
        GLES20.glEnableVertexAttribArray(mVerticesAttr);
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        checkGlError("onPreDraw");
    }

    /**
     * Disables the arrays enabled in onPreDraw so a later program using the same attribute indices
     * does not read these buffers, then unbinds the input texture.
     */
    protected void onPostDraw() {
        GLES20.glDisableVertexAttribArray(mVerticesAttr);
        GLES20.glDisableVertexAttribArray(mTexCoordsAttr);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        checkGlError("onPostDraw");
    }

    /**
     * Synchronized so the framebuffer binding and the draw run as one step per instance.
     */
    public synchronized void draw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        GLES20.glViewport(0, 0, mOutputFrameBuffer.getWidth(), mOutputFrameBuffer.getHeight());
        checkGlError("glBindFramebuffer");
        drawSelf();
    }

    /**
     * Draws into whatever framebuffer is bound, so calling it directly (without draw) renders to
     * the current target, for example the screen.
     */
    public void drawSelf() {
        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }

        if (mProgram == NO_PROGRAM) {
            Log.e(TAG, "program is invalid!!");
            return;
        }

        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram");

        onPreDraw();
        // The strip forms triangles (0,1,2) and (1,2,3), bottom-left/bottom-right/top-left then
        // bottom-right/top-left/top-right, which together cover the square.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        checkGlError("glDrawArrays");
        onPostDraw();
    }

    /**
     * Throws instead of returning 0 on failure, and deletes the failed shader first so its handle
     * is not leaked.
     */
    private int loadShader(int shaderType, String source) {
        int id = GLES20.glCreateShader(shaderType);
        if (id == 0) {
            throw new RuntimeException("loadShader, glCreateShader error");
        }
        GLES20.glShaderSource(id, source);
        GLES20.glCompileShader(id);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            String error = "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(id);
            error += "\nSource : " + source;
            GLES20.glDeleteShader(id);
            Log.e(TAG, error);
            throw new RuntimeException(error);
        }

        return id;
    }

    /**
     * The vertex shader is deleted if the fragment shader fails, and all three objects are deleted
     * if linking fails. On success the shaders are deleted while still attached, so GL frees them
     * when the program is deleted.
     */
    private int createProgram(String vSource, String fSource) {
        int vShaderId = loadShader(GLES20.GL_VERTEX_SHADER, vSource);
        if (vShaderId == 0) {
            Log.e(TAG, "createProgram: failed to load vertex shader [" + vShaderId + "]");
            throw new RuntimeException("vertexShader: " + vSource);
        }

        int fShaderId;
        try {
            fShaderId = loadShader(GLES20.GL_FRAGMENT_SHADER, fSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vShaderId);
            throw e;
        }
        if (fShaderId == 0) {
            Log.e(TAG, "createProgram: failed to load fragment shader [" + fShaderId + "]");
            throw new RuntimeException("fragmentShader: " + fSource);
        }

        int id = GLES20.glCreateProgram();
        if (id == NO_PROGRAM) {
            Log.e(TAG, "createProgram: create program failed !!");
            throw new RuntimeException("glCreateProgram");
        }

        GLES20.glAttachShader(id, vShaderId);
        checkGlError("glAttachShader(vertexShader) in " + getClass().getSimpleName() + " = \n" + vSource);
        GLES20.glAttachShader(id, fShaderId);
        checkGlError("glAttachShader(pixelShader) in " + getClass().getSimpleName() + " = \n" + fSource);
        GLES20.glLinkProgram(id);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ");
            Log.e(TAG, GLES20.glGetProgramInfoLog(id));
            GLES20.glDeleteProgram(id);
            GLES20.glDeleteShader(vShaderId);
            GLES20.glDeleteShader(fShaderId);
            Log.e(TAG, "createProgram: create program failed linkStatus is not GL_TRUE");
            throw new RuntimeException("glLinkProgram");
        }

        GLES20.glDeleteShader(vShaderId);
        GLES20.glDeleteShader(fShaderId);
        return id;
    }

    /**
     * Uniform setters act on the program currently in use, so call them after glUseProgram, for
     * example from an onPreDraw override.
     */
    protected void setInteger(int location, int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    protected void setFloat(int location, float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    /**
     * With count 1 only the first 2 floats of the array are uploaded; the 3- and 4-component
     * setters read 3 and 4 floats the same way.
     */
    protected void setFloatVec2(int location, float[] arrayValue) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec3(int location, float[] arrayValue) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec4(int location, float[] arrayValue) {
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    /**
     * Count is the array length, so a float[5] fills a float uniform array of 5 elements.
     */
    protected void setFloatArray(int location, float[] arrayValue) {
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    protected void setPoint(int location, PointF point) {
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    /**
     * Transpose is false, so the matrices must be column-major, which is the layout
     * android.opengl.Matrix produces.
     */
    protected void setUniformMatrix3f(int location, float[] matrix) {
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    protected void setUniformMatrix4f(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    protected boolean isDebugLogEnabled() {
        return mIsDebugLogEnabled;
    }

    protected void debugLog(String tag, String message) {
        if (mIsDebugLogEnabled) Log.d(tag, message);
    }
}

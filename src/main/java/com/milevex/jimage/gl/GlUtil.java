package com.milevex.jimage.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.milevex.jimage.utils.TextureUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * GL helpers. createFloatBuffer, readTextFileFromRawResource, resizeBitmapIfNeeded and
 * detectOpenGLES20 make no GL call; the others must run on a thread with a current GL context.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    private static final int SIZEOF_FLOAT = 4;

    private GlUtil() {
    }

    /**
     * Direct buffer in native order, positioned at 0, as glVertexAttribPointer wants it.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /**
     * Logs the pending GL error, if any, with the operation it followed.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * GL gives -1 for a name the linked program does not use.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            Log.e(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    /**
     * Texture for a camera SurfaceTexture (GL_TEXTURE_EXTERNAL_OES).
     */
    public static int createTextureObject() {
        // the preview's GL thread is a good place to learn the texture size limit
        TextureUtil.getMaxTextureSize();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");

        int texId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        checkGlError("createTextureObject");
        return texId;
    }

    public static int createBitmapTexture(Bitmap bitmap) {
        return createBitmapTexture(bitmap, false);
    }

    /**
     * Uploads the bitmap to a new 2D texture, bitmap row 0 at t = 0. Returns 0 for a missing or
     * recycled bitmap. With recycle the bitmap is recycled once uploaded.
     */
    public static int createBitmapTexture(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = textures[0];
        if (texId == 0) {
            Log.e(TAG, "createBitmapTexture: glGenTextures failed");
            return 0;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("createBitmapTexture");

        if (recycle) {
            bitmap.recycle();
        }
        return texId;
    }

    public static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /**
     * Reads the framebuffer as RGBA bytes, bottom row first, into ints ready for
     * Bitmap.copyPixelsFromBuffer of an ARGB_8888 bitmap.
     */
    public static int[] readPixels(int frameBuffer, int width, int height) {
        int[] pixels = new int[width * height];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError("glReadPixels");
        return pixels;
    }

    /**
     * The whole raw resource as text, lines joined by '\n'; null if it cannot be read.
     */
    public static String readTextFileFromRawResource(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder body = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readTextFileFromRawResource", e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
        return body.toString();
    }

    /**
     * Scales the bitmap down, keeping its aspect, when a side exceeds the texture size limit.
     * With recycle the source is recycled when a scaled copy replaces it.
     */
    public static Bitmap resizeBitmapIfNeeded(Bitmap bitmap, boolean recycle) {
        int maxSize = TextureUtil.getMaxTextureSize();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }

        float scale = maxSize / (float) Math.max(width, height);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        if (recycle && resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }

    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }
}

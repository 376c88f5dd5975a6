package com.milevex.jimage.media.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.milevex.jimage.gl.GLFrameBase;

import java.io.File;
import java.io.IOException;

/**
 * Records textures of a GL context into an H.264 mp4. The encoder's thread has its own EGL context,
 * sharing the producer's, with a window surface on the codec's input surface; each texture handed
 * over is drawn there and stamped with its time. A frame is taken only while the one before is
 * done (isReadyToFrame), so the producer does not draw into the texture while it is being read.
 */
public class TextureVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int BITS_PER_PIXEL = 4;

    private volatile boolean mStarted;
    private volatile boolean mReadyToFrame;

    private HandlerThread mThread;
    private Handler mHandler;
    private OnFinishedListener mListener;

    private Surface mInputSurface;
    private int mWidth;
    private int mHeight;

    private EGLDisplay mEglDisplay;
    private EGLContext mEglContext;
    private EGLSurface mEglSurface;
    private GLFrameBase mFrame;

    /**
     * Starts the codec at this size and the encoder's thread, whose context shares sharedContext's
     * textures. The listener hears on that thread when the file is finished.
     */
    public void start(File file, int width, int height, final EGLContext sharedContext,
                      OnFinishedListener listener) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * BITS_PER_PIXEL);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        prepare(format, file);
        mInputSurface = mCodec.createInputSurface();
        mCodec.start();

        mWidth = width;
        mHeight = height;
        mListener = listener;
        mThread = new HandlerThread("TextureVideoEncoder");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setUpEgl(sharedContext);
                mReadyToFrame = mStarted;
            }
        });
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isReadyToFrame() {
        return mReadyToFrame;
    }

    /**
     * Called on the producer's GL thread once the texture holds the frame of this time.
     */
    public void textureAvailable(final int texture, final long timeUs) {
        mReadyToFrame = false;
        // The encoder's context reads the texture only after the producer's drawing is done.
        GLES20.glFinish();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCodec == null) {
                    return;
                }
                GLES20.glViewport(0, 0, mWidth, mHeight);
                mFrame.setInputFrameBuffer(texture);
                mFrame.drawSelf();
                EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timeUs * 1000);
                EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
                drain(false);
                mReadyToFrame = mStarted;
            }
        });
    }

    /**
     * Ends the stream; the file is finished on the encoder's thread, which then ends.
     */
    public void stop() {
        mStarted = false;
        mReadyToFrame = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCodec.signalEndOfInputStream();
                drain(true);
                releaseEgl();
                boolean written = release();
                mListener.onEncoderFinished(mFile, written);
                mThread.quitSafely();
            }
        });
    }

    private void setUpEgl(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] == 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], sharedContext, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mInputSurface, surfaceAttribs, 0);
        if (mEglContext == null || mEglSurface == null
                || !EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException("EGL setup failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        mFrame = new GLFrameBase();
    }

    private void releaseEgl() {
        mFrame.destroy();
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        EGL14.eglDestroyContext(mEglDisplay, mEglContext);
        EGL14.eglReleaseThread();
        mInputSurface.release();
    }
}

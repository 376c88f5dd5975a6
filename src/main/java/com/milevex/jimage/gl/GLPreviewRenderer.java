/*
 * Renders the camera preview for a GLSurfaceView each time a new camera frame is signalled. A
 * camera frame draws the SurfaceTexture into an offscreen framebuffer of the configured frame
 * size, and the filter renderer may then process it. The result is drawn to the screen, fitted
 * inside either the surface or a transformed display rectangle, and is also passed to the video
 * encoder while recording. A frame is drawn only after frameReady, onPreviewStarted(true) and a
 * nonzero setFrameSize. The surface texture is either supplied from outside or created on the GL
 * thread and reported through the listener.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.milevex.jimage.media.encoder.MediaEncoder;
import com.milevex.jimage.media.encoder.TextureVideoEncoder;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.DebugLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLPreviewRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GLPreviewRender";

    public static final boolean FORCE_CAMERA_TEXTURE_RECORDING = false;

    public static final float DEFAULT_ASPECT_RATIO = 0.75f;

    public interface OnPreviewSurfaceTextureListener {
        public void onPreviewSurfaceTextureCreated(SurfaceTexture surfaceTexture, int textureId);
    }

    private Context mContext;
    
    private RectF mDisplayRect;
    
    private GLCameraFrame mCameraFrame;
    private GLSingleFrame mSingleFrame;
    private GLFrameBase mRecordingFrame;

    private GLFilterRenderer mFilterRenderer;
    private GLFrameBuffer mCaptureFrameBuffer;

    private int mDisplayOrientation;

    private SurfaceTexture mSurfaceTexture;
    private int mTextureId;

    final double RESIZE_RATE = 1.0f;

    private int mFrameWidth;
    private int mFrameHeight;

    private float mFrameRatio;

    /**
     * frameReady raises this flag and onDrawFrame clears it, so each signal allows at most one
     * draw.
     */
    private boolean mFrameReady;

    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private OnPreviewSurfaceTextureListener mListener;

    private TextureVideoEncoder mVideoEncoder;
    private Object mLockEncoder = new Object();

    private boolean mIsPreviewStarted = false;
    
    private final float[] mSTMatrix = new float[16];

    public GLPreviewRenderer(Context context) {
        mContext = context;
        mCameraFrame = new GLCameraFrame();
        mSingleFrame = new GLSingleFrame();
        mRecordingFrame = new GLFrameBase();
    }

    public void setOnPreviewSurfaceTextureListener(OnPreviewSurfaceTextureListener listener) {
        mListener = listener;
    }

    public void setFilterRenderer(GLFilterRenderer filterRenderer) {
        mFilterRenderer = filterRenderer;
    }

    public void setVideoEncoder(TextureVideoEncoder encoder) {
        mVideoEncoder = encoder;
    }

    public void setSurfaceTexture(SurfaceTexture texture, int textureId) {
        DebugLog.d(TAG, "mSurfaceTexture:" + texture + ", mTextureId:" + textureId);
        mSurfaceTexture = texture;
        mTextureId = textureId;
    }

    /**
     * After this call, the next onSurfaceCreated creates a new texture and notifies the listener
     * again. Until setFrameSize is called again, draws stop at the zero-size check.
     */
    public void release() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        mTextureId = 0;

        mFrameWidth = 0;
        mFrameHeight = 0;
    }

    public void setFrameSize(int frameWidth, int frameHeight) {
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
    }

    public void frameReady() {
        mFrameReady = true;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public float getOutputRatio() {
        if (mFilterRenderer != null) {
            return mFilterRenderer.getOutputRatio();
        }
        return 0;
    }

    /**
     * This is the framebuffer last shown on screen. It is assigned under the lock on this renderer
     * and is null from onSurfaceCreated until the first valid frame.
     */
    public GLFrameBuffer getCaptureFrame() {
        return mCaptureFrameBuffer;
    }

    public void onPreviewStarted(boolean isStarted) {
        mIsPreviewStarted = isStarted;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated()");

        // GLSurfaceView calls this for a new GL context, so the frames are initialized again and
        // the previous capture buffer is dropped.
        mFrameReady = false;

        mCameraFrame.init();
        mSingleFrame.init();
        mRecordingFrame.init();

        mCaptureFrameBuffer = null;

        if (mFilterRenderer != null) {
            mFilterRenderer.init();
        }

        // A texture supplied through setSurfaceTexture is reused and its latest image latched.
        // Otherwise a texture object is created here, on the GL thread, and reported to the
        // listener.
        if (mSurfaceTexture == null) {
            mTextureId = GlUtil.createTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            if (mListener != null) {
                mListener.onPreviewSurfaceTextureCreated(mSurfaceTexture, mTextureId);
            }
        } else {
            mSurfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.v(TAG, "onSurfaceChanged(), width = " + width + ", height = " + height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) {
            Log.e(TAG, "onDrawFrame, mSurfaceTextrue is null");
            return;
        }
        
        if (!mFrameReady) {
            Log.d(TAG, "onDrawFrame, camera preview texture is not ready");
            return;
        }
        // The flag is cleared before the later checks, so a frame rejected below still uses up its
        // signal.
        mFrameReady = false;

        // The texture is latched and its transform read before the preview-started check, so each
        // signalled camera frame is consumed even while nothing is drawn.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);

        if (!mIsPreviewStarted) {
            Log.d(TAG, "onDrawFrame, camera preview is not started");
            return;
        }

        if (mFilterRenderer != null) {
            mFilterRenderer.onPreDraw();
        }

        if (mFrameWidth == 0 || mFrameHeight == 0) {
            Log.w(TAG, "frame size is zero");
            return;
        }
        renderFrame(MediaEncoder.getCurrentUs());
    }

    private void renderFrame(long currentUs) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int frameWidth = mFrameWidth;
        int frameHeight = mFrameHeight;

        // The camera frame renders into its own framebuffer of the frame size, which becomes the
        // input of the filter chain.
        mCameraFrame.setOutputSize(frameWidth, frameHeight);
        mCameraFrame.setInputFrameBuffer(mTextureId, mSTMatrix);
        mCameraFrame.draw();
        
        GLFrameBuffer outputFrame = mCameraFrame.getOutputFrame();

        if (mFilterRenderer != null) {
            // The filter chain may return a different framebuffer, and its size drives the
            // on-screen fit below.
            outputFrame = mFilterRenderer.processFilters(outputFrame);
        }

        int viewportWidth;
        int viewportHeight;
        int viewportX;
        int viewportY;
        int outputFrameWidth = outputFrame.getWidth();
        int outputFrameHeight = outputFrame.getHeight();

        if (outputFrame != null) {
            outputFrame.isValid();
        }

        // Revert to the default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        if (outputFrame != null && outputFrame.isValid()) {
            if (mDisplayRect != null) {
                int displayWidth = (int) mDisplayRect.width();
                int displayHeight = (int) mDisplayRect.height();
                int displayX = (int) mDisplayRect.left;
                int displayY = (int) mDisplayRect.top;

                int textureWidth = outputFrameWidth;
                int textureHeight = outputFrameHeight;

                // Aspect ratios are compared by cross-multiplying integers. For a 1200x1600
                // display and a 720x1280 texture, 1536000 > 1152000, so the display is relatively
                // wider. The width becomes 720 * 1600 / 1280 = 900, and x is offset by (1200 -
                // 900) / 2 = 150.
                if (displayWidth * textureHeight > textureWidth * displayHeight ) {
                    viewportWidth = textureWidth * displayHeight / textureHeight;
                    viewportHeight = displayHeight;
                    viewportX = displayX + (displayWidth - viewportWidth) / 2;
                    viewportY = displayY;
                } else {
                    viewportWidth = displayWidth;
                    viewportHeight = textureHeight * displayWidth / textureWidth;
                    viewportX = displayX;
                    viewportY = displayY + (displayHeight - viewportHeight) / 2;
                }

                GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
            } else {
                // fit view width first, then fit view height if it overflows.
                viewportWidth = mSurfaceWidth;
                // For a 1080x2000 surface and a 720x1280 frame, the height is 1080 * 1280 / 720 =
                // 1920 and y is 40. On a 1080x1800 surface y would be -60, so the branch below
                // fits the height instead: the width becomes 720 * 1800 / 1280 = 1012 and x
                // becomes 34.
                viewportHeight = viewportWidth * outputFrameHeight / outputFrameWidth;
                viewportX = (mSurfaceWidth - viewportWidth) / 2;
                viewportY = (mSurfaceHeight - viewportHeight) / 2;

                if (viewportY < 0) {
                    viewportWidth = outputFrameWidth * mSurfaceHeight / outputFrameHeight;
                    viewportHeight = mSurfaceHeight;
                    viewportX = (mSurfaceWidth - viewportWidth) / 2;
                    viewportY = (mSurfaceHeight - viewportHeight) / 2;
                }

                GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
            }

            // Draws the final texture into the default framebuffer bound above, using the viewport
            // just set.
            mSingleFrame.setInputFrameBuffer(outputFrame.getTexture());
            mSingleFrame.drawSelf();
            
            synchronized (this) {
                mCaptureFrameBuffer = outputFrame;

                // The encoder receives a frame only while it is started and ready. The recording
                // frame renders the output into its own texture, and that texture goes to the
                // encoder with this frame's timestamp.
                if (mVideoEncoder != null && mVideoEncoder.isStarted() && mVideoEncoder.isReadyToFrame()) {
                    mRecordingFrame.setInputFrameBuffer(outputFrame);

                    mRecordingFrame.draw();

                    mVideoEncoder.textureAvailable(mRecordingFrame.getOutputTexture(), currentUs);

                    // Revert to the default framebuffer
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
            }
        }
    }

    /**
     * Maps the full surface rectangle through the view transform, then flips its vertical
     * position, because GL viewports measure y from the bottom while view coordinates measure it
     * from the top. For example, on a 1920-high surface a mapped rectangle with bottom 1500 is
     * moved so its top is at 420. It uses the size from the last onSurfaceChanged, so it must be
     * called after that.
     */
    public void setTransform(Matrix transform) {
        if (mDisplayRect == null) {
            mDisplayRect = new RectF();
        }
        mDisplayRect.set(0, 0, mSurfaceWidth, mSurfaceHeight);
        transform.mapRect(mDisplayRect);
        mDisplayRect.offsetTo(mDisplayRect.left, mSurfaceHeight - mDisplayRect.bottom);
    }

}

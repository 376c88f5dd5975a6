/*
 * Connects a camera preview surface and still images to a chain of GL filters, masks, blur and
 * vignette effects, and turns rendered frames back into bitmaps. The constructor builds one filter
 * renderer that both the on-screen preview renderer and the offscreen capture paths share, so
 * filter changes made through the setters show in the live view and in captured photos alike. init
 * must attach a GLSurfaceView before capturePreview or captureBitmap can queue GL work on it, and
 * createRenderThread must run before renderFrame does any filtering. Swapping between a single
 * filter set and a multi-cell filter takes a lock on the preview renderer.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;
import com.milevex.jimage.gl.GLCaptureFrame;
import com.milevex.jimage.gl.GLFilterBase;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFilterType;
import com.milevex.jimage.gl.GLFrameBuffer;
import com.milevex.jimage.gl.GLMultiFilter;
import com.milevex.jimage.gl.GLRenderThread;
import com.milevex.jimage.gl.GlUtil;
import com.milevex.jimage.utils.TextureUtil;

import java.nio.IntBuffer;
import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.gl.GLPreviewRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

public class PreviewController implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback,
        GLPreviewRenderer.OnSurfaceTextureUpdatedListener {

    private static final String TAG = "PreviewController";

    /**
     * Offscreen thread that only renderFrame uses; it stays null until createRenderThread is
     * called.
     */
    GLRenderThread mRenderThread;

    private Context mContext;
    private GLSurfaceView mPreview;

    private GLFilterRenderer mFilterRenderer;
    private GLPreviewRenderer mRenderer;
    /**
     * Filter set id that updateCurrentFilter rebuilds the chain from; starts at 0.
     */
    private int mCurrentFilter;
    /**
     * Last strength from setFilterValue, reapplied whenever the single filter chain is rebuilt.
     */
    private float mCurrentValue;
    private TextureView.SurfaceTextureListener mListener;
    /**
     * True while the chain holds a GLMultiFilter instead of one filter set; setFilterId and
     * setMultiFrame read it to decide whether the chain must be rebuilt.
     */
    private boolean mIsMultiFilter;
    private GLMultiFilter mMultiFilter;
    /**
     * Set and cleared by the surface callbacks; capturePreview does nothing while it is false.
     */
    private boolean mSurfaceCreated = false;

    public interface OnCaptureListener {
        public void onCapturedBitmap(Bitmap bitmap, int orientation, boolean isThumb);
    }

    public PreviewController(Context context) {
        mContext = context;

        mCurrentFilter = 0;
        mIsMultiFilter = false;
        mFilterRenderer = new GLFilterRenderer(mContext);

        // The preview renderer draws through the same filter renderer and reports surface texture
        // events back to this controller.
        mRenderer = new GLPreviewRenderer(mContext, mFilterRenderer, this);
    }

    public void init() {
        // Leaves mPreview null, so the preview callbacks are never registered and onFrameAvailable
        // requests no redraws.
        init(null, null);
    }

    public void init(GLSurfaceView preview, TextureView.SurfaceTextureListener l) {
        mPreview = preview;
        if (mPreview != null) {
            // Without OpenGL ES 2.0 the view is left unconfigured and the listener is not stored.
            if (GlUtil.detectOpenGLES20(mContext)) {
                mPreview.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
                mPreview.setEGLContextClientVersion(2);
                mPreview.setRenderer(mRenderer);
                // In when-dirty mode a frame is drawn only when requestRender is called, which
                // onFrameAvailable does for each new camera frame.
                mPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                mPreview.getHolder().addCallback(this);
                mListener = l;
            }
        }
    }

    public void destroy() {
        if (mRenderer != null)
            mFilterRenderer.clearFilters();

        // need lock due to mMultiFilter init and destroy
        synchronized (mRenderer) {
            if (mMultiFilter != null) {
                mMultiFilter.destroy();
                mMultiFilter = null;
            }
        }
    }

    public void setFrameSize(int width, int height, int orientation) {
        if (mRenderer != null) {
            // Orientations of 0 or 180 keep the size, while 90 or 270 swap it, so a 1280x720 frame
            // at 90 degrees is passed on as 720x1280.
            if (orientation % 180 == 0) {
                mRenderer.setFrameSize(width, height);
            } else {
                mRenderer.setFrameSize(height, width);
            }

            mRenderer.setDisplayOrientation(orientation);
        }
    }

    public void enablePostBlur(boolean isBlur) {
        mFilterRenderer.enablePostBlur(isBlur);
    }

    public void blockPostBlur(boolean block) {
        mFilterRenderer.blockPostBlur(block);
    }

    public void setBlurCenter(int x, int y, int width, int height, float radius) {
        // Turns pixel coordinates into fractions of the view, so x 360 in a 720-wide view becomes
        // 0.5.
        mFilterRenderer.setBlurCenter(x / (float) width, y / (float) height, radius);
    }

    public void setPostLomo(GLFilterRenderer.LomoType type, int power) {
        mFilterRenderer.setPostLomo(type, power);
    }

    public void changeMask(MaskMenu.MaskItem aniItem) {
        // An item with id 0 removes the current mask instead of loading a new one.
        if (aniItem.mId == 0) {
            mFilterRenderer.clearMask();
        } else {
            Bitmap bmp = aniItem.getBitmap(mContext);
            if (bmp != null) {
                // The eye positions are computed from the loaded bitmap's own size, so they match
                // the image that is actually used; a null bitmap leaves the current mask as it is.
                mFilterRenderer.changeMask(bmp, aniItem.mMaskAniRow, aniItem.mMaskAniCol, aniItem.mMaskAniCount,
                        aniItem.getLeftEyeX(bmp.getWidth()),
                        aniItem.getRightEyeX(bmp.getWidth()),
                        aniItem.getEyeY(bmp.getHeight()));
            }
        }
    }

    public void setFaceInfo(J_FaceDetectorInfo faceInfo) {
        mFilterRenderer.setFaceInfo(faceInfo);
    }

    public void setFilterValue(float value) {
        mCurrentValue = value;
        mFilterRenderer.setFilterValue(value);
    }

    public void setSkinSmoothingAmount(float amount) {
        mFilterRenderer.setSkinSmoothingAmount(amount);
    }

    public void setAspectRatio(float ratio) {
        mFilterRenderer.setAspectRatio(ratio);
    }

    public void setFilterId(int filterId) {
        // When the multi filter is active, the chain is rebuilt even for the same id, since the
        // multi filter replaced the single filter set.
        if (mCurrentFilter != filterId || mIsMultiFilter) {
            mCurrentFilter = filterId;
            // need lock due to mMultiFilter init and destroy
            synchronized (mRenderer) {
                updateCurrentFilter();
            }
        }
    }

    public void setMultiFrame(int columns, int rows) {
        // need lock due to mMultiFilter init and destroy
        synchronized (mRenderer) {
            // Leaving multi-filter mode puts the single filter set back before the new grid is
            // applied.
            if (mIsMultiFilter)
                updateCurrentFilter();
            if (mRenderer != null)
                mRenderer.setMultiFrame(columns, rows);
        }
        mIsMultiFilter = false;
    }

    public boolean isMultiFilter() {
        return mIsMultiFilter;
    }

    public void setMultiFilter(int row, int col, int[] filterIds) {
        // need lock due to mMultiFilter init and destroy
        synchronized (mRenderer) {
            // The whole chain is replaced by one GLMultiFilter holding one filter set per id, and
            // the frame grid is forced to 1x1 so the grid is laid out only by the multi filter.
            mFilterRenderer.resetFilters();
            if (mRenderer != null)
                mRenderer.setMultiFrame(1, 1);
            mMultiFilter = new GLMultiFilter();
            ArrayList<GLFilterBase> filterSets = new ArrayList<GLFilterBase>();
            for (int id : filterIds) {
                filterSets.add(GLFilterType.getFilterSet(mContext, id));
            }
            mMultiFilter.setMultiFilter(row, col, filterSets);
            mFilterRenderer.addFilter(mMultiFilter);
            // Each cell is applied at full strength, whatever mCurrentValue holds.
            mFilterRenderer.setFilterValue(1f);
        }
        mIsMultiFilter = true;
    }

    public void changeMultiFilterAt(int index, int filterId) {
        // need lock due to mMultiFilter init and destroy
        synchronized (mRenderer) {
            // Does nothing unless setMultiFilter has built a multi filter that destroy has not yet
            // released.
            if (mMultiFilter != null) {
                GLFilterBase filter = GLFilterType.getFilterSet(mContext, filterId);
                mMultiFilter.setFilterAt(index, filter);
            }
        }
    }

    public void onPreviewStarted(boolean isRunning) {
        mRenderer.onPreviewStarted(isRunning);
    }

    public GLCaptureFrame.FlipMode getFlipMode(boolean front, int orientation) {
        GLCaptureFrame.FlipMode flipMode = GLCaptureFrame.FlipMode.FLIP_NONE;
        // A flip is applied only for the front camera with mirror mode off; 0 or 180 degrees flips
        // horizontally and 90 or 270 flips vertically.
        if (front && !AppSettings.readMirrorMode(mContext)) {
            if (orientation % 180 == 0)
                flipMode = GLCaptureFrame.FlipMode.FLIP_H;
            else
                flipMode = GLCaptureFrame.FlipMode.FLIP_V;
        }
        return flipMode;
    }

    public void capturePreview(final boolean isFront, final int orientation, final OnCaptureListener listener) {
        if (!mSurfaceCreated)
            return;

        // The GL work runs on the preview's render thread, and the bitmap is built on the UI
        // thread through runOnUiThread.
        mPreview.queueEvent(new Runnable() {
            @Override
            public void run() {
                GLFrameBuffer frameBuffer = mRenderer.getCaptureFrame();
                // A missing capture frame, or a frame buffer handle of 0, ends the capture without
                // calling the listener.
                if (frameBuffer == null || frameBuffer.getFrameBuffer() == 0)
                    return;

                final int width = mPreview.getWidth();
                // Keeps the capture frame's aspect ratio at the view's width, so a 720x1280 frame
                // in a view 1080 wide gives 1080x1920.
                final int height = frameBuffer.getHeight() * width / frameBuffer.getWidth();

                GLCaptureFrame frameCapturer = new GLCaptureFrame(getFlipMode(isFront, orientation));
                frameCapturer.setInputFrameBuffer(frameBuffer.getTexture());
                frameCapturer.setOutputSize(width, height);
                frameCapturer.draw();

                final int[] pixels = frameCapturer.readPixels();
                frameCapturer.destroy();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixels));

                        if (listener != null)
                            listener.onCapturedBitmap(bmp, orientation, false);
                    }
                });
            }
        });
    }

    public void captureBitmap(Bitmap src, final boolean isThumb, final boolean isFront, final int orientation,
                              final boolean isPaused, final OnCaptureListener listener) {
        AppUtil.debugLog(TAG, "Photo, captureBitmap, isPaused:" + isPaused + " isThumb:" + isThumb);
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0)
            return;

        // Thumbnails are skipped while paused, and the listener is never called for them.
        if (isPaused && isThumb)
            return;

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int maxTextureSize = TextureUtil.getMaxTextureSize();
        // scale down so that the bitmap fits into a single texture
        if (srcWidth > maxTextureSize || srcHeight > maxTextureSize) {
            int tmpWidth = srcWidth;
            int tmpHeight = srcHeight;
            if (srcWidth > srcHeight) {
                tmpHeight = tmpHeight * maxTextureSize / tmpWidth;
                tmpWidth = maxTextureSize;
            } else {
                tmpWidth = tmpWidth * maxTextureSize / tmpHeight;
                tmpHeight = maxTextureSize;
            }
            Bitmap resized = Bitmap.createScaledBitmap(src, tmpWidth, tmpHeight, true);
            // The caller's bitmap is recycled here and must not be used after the call.
            src.recycle();
            src = resized;
        }

        // While not paused, the work goes to the live preview's GL thread; while paused, the else
        // branch runs it on a temporary GLRenderThread.
        if (!isPaused) {
            final Bitmap bitmap = src;

            mPreview.queueEvent(new Runnable() {
                @Override
                public void run() {
                    int texture = GlUtil.createBitmapTexture(bitmap);
                    if (texture == 0)
                        return ;

                    // The first pass copies the uploaded texture into a frame buffer the filter
                    // chain can read, and the texture is deleted once that copy is drawn.
                    GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    GLCaptureFrame frameCapturer = new GLCaptureFrame();
                    frameCapturer.setInputFrameBuffer(texture);
                    frameCapturer.setOutputSize(bitmap.getWidth(), bitmap.getHeight());
                    frameCapturer.draw();

                    GlUtil.deleteTexture(texture);

                    if (isPaused)
                        mFilterRenderer.init();

                    GLFrameBuffer frameBuffer;
                    // Capture mode is switched on only for this one processFilters call and
                    // switched off again before the preview draws its next frame.
                    mFilterRenderer.setCaptureMode(true);

                    frameBuffer = mFilterRenderer.processFilters(frameCapturer.getOutputFrame());

                    mFilterRenderer.setCaptureMode(false);

                    // The second pass applies the front-camera flip and gives a frame buffer whose
                    // pixels can be read back.
                    GLCaptureFrame frameCapturer2 = new GLCaptureFrame(getFlipMode(isFront, orientation));
                    frameCapturer2.setInputFrameBuffer(frameBuffer.getTexture());
                    frameCapturer2.setOutputSize(frameBuffer.getWidth(), frameBuffer.getHeight());
                    frameCapturer2.draw();
                    frameBuffer = frameCapturer2.getOutputFrame();
                    if (isPaused)
                        mFilterRenderer.init();

                    final int fboWidth = frameBuffer.getWidth();
                    final int fboHeight = frameBuffer.getHeight();

                    final int[] pixels = GlUtil.readPixels(frameBuffer.getFrameBuffer(), fboWidth, fboHeight);
                    frameCapturer.destroy();
                    frameCapturer2.destroy();

                    Bitmap newBitmap;
                    // When the filters change the size, the input bitmap is recycled and a new one
                    // is made; otherwise the pixels are written into the input bitmap in place.
                    if (bitmap.getWidth() != fboWidth || bitmap.getHeight() != fboHeight) {
                        bitmap.recycle();
                        newBitmap = Bitmap.createBitmap(fboWidth, fboHeight, Bitmap.Config.ARGB_8888);
                        newBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                    } else {
                        newBitmap = bitmap;
                        newBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                    }

                    final Bitmap resultBitmap = newBitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onCapturedBitmap(resultBitmap, orientation, isThumb);
                        }
                    });
                }
            });
        } else {
            final Bitmap bitmap = src;

            // The thread is created for this one capture and is finished as soon as the work is
            // queued.
            GLRenderThread renderThread = new GLRenderThread();
            renderThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    int texture = GlUtil.createBitmapTexture(bitmap);
                    if (texture == 0)
                        return ;

                    GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    GLCaptureFrame frameCapturer = new GLCaptureFrame();
                    frameCapturer.setInputFrameBuffer(texture);
                    frameCapturer.setOutputSize(bitmap.getWidth(), bitmap.getHeight());
                    frameCapturer.draw();

                    GlUtil.deleteTexture(texture);

                    // In this branch isPaused is always true, so the filter renderer is
                    // initialized before processing and again after the flip pass.
                    if (isPaused)
                        mFilterRenderer.init();

                    GLFrameBuffer frameBuffer;
                    mFilterRenderer.setCaptureMode(true);

                    frameBuffer = mFilterRenderer.processFilters(frameCapturer.getOutputFrame());

                    mFilterRenderer.setCaptureMode(false);

                    GLCaptureFrame frameCapturer2 = new GLCaptureFrame(getFlipMode(isFront, orientation));
                    frameCapturer2.setInputFrameBuffer(frameBuffer.getTexture());
                    frameCapturer2.setOutputSize(frameBuffer.getWidth(), frameBuffer.getHeight());
                    frameCapturer2.draw();
                    frameBuffer = frameCapturer2.getOutputFrame();
                    if (isPaused)
                        mFilterRenderer.init();

                    final int fboWidth = frameBuffer.getWidth();
                    final int fboHeight = frameBuffer.getHeight();

                    final int[] pixels = GlUtil.readPixels(frameBuffer.getFrameBuffer(), fboWidth, fboHeight);
                    frameCapturer.destroy();
                    frameCapturer2.destroy();

                    Bitmap newBitmap;
                    // Same rule as the live branch: the input bitmap is reused only when the
                    // output size matches it.
                    if (bitmap.getWidth() != fboWidth || bitmap.getHeight() != fboHeight) {
                        bitmap.recycle();
                        newBitmap = Bitmap.createBitmap(fboWidth, fboHeight, Bitmap.Config.ARGB_8888);
                        newBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                    } else {
                        newBitmap = bitmap;
                        newBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                    }

                    final Bitmap resultBitmap = newBitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onCapturedBitmap(resultBitmap, orientation, isThumb);
                        }
                    });
                }
            });
            renderThread.finish();
        }
    }

    private void updateCurrentFilter() {
        // Clears the chain and then adds back only the current filter set, with the last value
        // from setFilterValue.
        mFilterRenderer.resetFilters();

        mFilterRenderer.addFilter(GLFilterType.getFilterSet(mContext, mCurrentFilter));
        mFilterRenderer.setFilterValue(mCurrentValue);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture st, final int width, final int height) {
        // The listener is always called on the UI thread when the context is an Activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onSurfaceTextureAvailable(st, width, height);
            }
        });
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture st) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each new camera frame now reaches onFrameAvailable, which drives the when-dirty
                // redraws.
                if (st != null)
                    st.setOnFrameAvailableListener(PreviewController.this);
                if (mListener != null)
                    mListener.onSurfaceTextureUpdated(st);
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mPreview != null)
            mPreview.requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceChanged only logs, so a size change alone does not alter this flag.
        Log.d(TAG, "surfaceCreated()");
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed()");
        // The listener gets null instead of a texture, since this path comes from the
        // SurfaceHolder callback rather than from a texture.
        if (mRenderer != null)
            mRenderer.destroy();
        mSurfaceCreated = false;
        if (mListener != null)
            mListener.onSurfaceTextureDestroyed(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged()");
    }

    private void runOnUiThread(Runnable runnable) {
        // If the context is not an Activity, the runnable runs at once on the calling thread,
        // which may be a GL thread.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    public void createRenderThread() {
        mRenderThread = new GLRenderThread();
    }

    public void destroyRenderThread() {
        if (mRenderThread != null) {
            // After this, renderFrame returns its input bitmap unfiltered.
            mRenderThread.finish();
            mRenderThread = null;
        }
    }

    /**
     * Applies one filter set at the given strength to a bitmap on the offscreen render thread and
     * returns the result that the thread holds, or the input itself when createRenderThread has
     * not been called.
     */
    public Bitmap renderFrame(final Bitmap bitmap, final int filterId, final float filterValue) {
        if (mRenderThread == null) {
            return bitmap;
        }

        Bitmap newBitmap = bitmap;

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        int maxTexSize = TextureUtil.getMaxTextureSize();
        boolean sizeChanged = false;
        // Same shrink rule as captureBitmap, but the caller's bitmap is not recycled here; only
        // the scaled copy is a candidate for recycling.
        if (width > maxTexSize || height > maxTexSize) {
            int tmpWidth = width;
            int tmpHeight = height;
            if (width > height) {
                tmpHeight = tmpHeight * maxTexSize / tmpWidth;
                tmpWidth = maxTexSize;
            } else {
                tmpWidth = tmpWidth * maxTexSize / tmpHeight;
                tmpHeight = maxTexSize;

            }
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, tmpWidth, tmpHeight, true);
            newBitmap = resized;
            Log.e(TAG, "for MAX_TEXTURE_SIZE" + maxTexSize + ", resized to width(" + tmpWidth + ") height(" + tmpHeight + ")");
            sizeChanged = true;
        }

        // the render thread hands the bitmap in and the filtered result back
        mRenderThread.setResult(newBitmap);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The filter is added to the existing chain and removed with clearFilters after
                // processing, or after a failed upload, so this call leaves no filters behind.
                mFilterRenderer.addFilter(GLFilterType.getFilterSet(mContext, filterId));
                mFilterRenderer.setFilterValue(filterValue);

                Bitmap newBitmap = mRenderThread.getResult();
                // The input is taken and the slot is cleared, so a null result here means there
                // was nothing to process.
                mRenderThread.setResult(null);

                if (newBitmap == null)
                    return;

                int texture = GlUtil.createBitmapTexture(newBitmap, false);
                // If the texture upload fails, the result slot stays null.
                if (texture == 0) {
                    mFilterRenderer.clearFilters();
                    return ;
                }

                int width = newBitmap.getWidth();
                int height = newBitmap.getHeight();

                GLCaptureFrame frameCapturer = new GLCaptureFrame();
                frameCapturer.setInputFrameBuffer(texture);
                frameCapturer.setOutputSize(width, height);
                frameCapturer.draw();

                GLFrameBuffer frameBuffer;

                frameBuffer = mFilterRenderer.processFilters(frameCapturer.getOutputFrame());

                GLCaptureFrame frameCapturer2 = new GLCaptureFrame();
                frameCapturer2.setInputFrameBuffer(frameBuffer.getTexture());
                frameCapturer2.setOutputSize(frameBuffer.getWidth(), frameBuffer.getHeight());
                frameCapturer2.draw();
                frameBuffer = frameCapturer2.getOutputFrame();

                mFilterRenderer.clearFilters();

                final int fboWidth = frameBuffer.getWidth();
                final int fboHeight = frameBuffer.getHeight();
                final int[] pixels;

                // Whether or not reading pixels runs out of memory, the texture and both capture
                // frames are released.
                try {
                    pixels = GlUtil.readPixels(frameBuffer.getFrameBuffer(), fboWidth, fboHeight);
                } catch (OutOfMemoryError e) {
                    throw e;
                } finally {
                    GlUtil.deleteTexture(texture);
                    frameCapturer.destroy();
                    frameCapturer2.destroy();
                }

                Bitmap resultBitmap;

                // On a matching size the input bitmap is reused and filled in place; otherwise a
                // new bitmap of the frame buffer's size becomes the result.
                if (newBitmap.getWidth() == fboWidth && newBitmap.getHeight() == fboHeight) {
                    resultBitmap = newBitmap;
                    newBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                    mRenderThread.setResult(resultBitmap);
                } else {
                    resultBitmap = Bitmap.createBitmap(fboWidth, fboHeight, Bitmap.Config.ARGB_8888);
                    resultBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                    mRenderThread.setResult(resultBitmap);
                }
            }
        };

        try {
            mRenderThread.queueEvent(runnable);
        } catch (OutOfMemoryError e) {
            throw e;
        } finally {
            // release the scaled copy unless it became the result
            if (sizeChanged) {
                // The scaled copy is recycled only when it is neither the returned result nor the
                // caller's original bitmap.
                if (newBitmap != mRenderThread.getResult() && newBitmap != bitmap) {
                    if (newBitmap != null)
                        newBitmap.recycle();
                }
            }
        }

        // Whatever the render thread holds in its result slot at this point is what the caller
        // receives.
        return mRenderThread.getResult();
    }
}

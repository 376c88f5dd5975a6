/*
 * Runs a chain of OpenGL filter passes over one camera or image frame and hands back the final
 * frame buffer. processFilters applies, in order, optional skin smoothing, the queued user
 * filters, a blend of that result with the unfiltered frame, an optional selective blur, the
 * overlay mask, an aspect-ratio crop and a lomo pass (vignette or glow). Filters removed by
 * resetFilters or clearMask are parked in mDeleteFilterQueue and destroyed only in onPreDraw, so
 * destroy runs where the draw loop calls it rather than on the caller's thread. mFilterQueue and
 * mDeleteFilterQueue are each guarded by their own monitor, while changeMask and clearMask lock
 * the renderer itself.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import java.util.ArrayList;

public class GLFilterRenderer {
    /**
     * CIRCLE selects the vignette filter, RECTANGLE the glow filter, and NONE turns the lomo pass
     * off.
     */
    public enum LomoType {NONE, CIRCLE, RECTANGLE};
    private static final String TAG = "GLFilterRenderer";
    private Context mContext;
    /**
     * User filters, drawn in list order, each taking the previous one's output as input.
     */
    private ArrayList<GLFilterBase> mFilterQueue = new ArrayList<>();
    /**
     * Filters waiting to be destroyed in the next onPreDraw call.
     */
    private ArrayList<GLFilterBase> mDeleteFilterQueue = new ArrayList<>();
    /**
     * Points at mVignetteFilter or mGlowFilter; after NONE it keeps its old value but is skipped
     * because mIsLomoEnable is false.
     */
    private GLFilterBase mLomoFilter;
    private GLFilterGaussianSelectiveBlur mBlurFilter = new GLFilterGaussianSelectiveBlur();
    private GLFilterSkinSmoothingPlus mSkinSmoothingFilter;
    private GLFilterGlow mGlowFilter;
    private GLFilterVignette mVignetteFilter = new GLFilterVignette();
    private GLFilterBlendDissolve mMixFilter;
    private GLCropFrame mCropFrame = new GLCropFrame();
    private GLFilterOverlayMask mOverlayMaskFilter;
    private boolean mIsLomoEnable;
    private boolean mIsBlurEnable;
    /**
     * Blocking wins over enabling: the blur runs only when enabled and not blocked.
     */
    private boolean mIsBlurBlocked;
    private PointF mBlurCenter = new PointF(0.5f, 0.5f);
    private float mBlurRadius;
    /**
     * Target height/width ratio for the crop; 0 disables cropping.
     */
    private float mAspectRatio = 0f;

    /**
     * Skin smoothing starts at amount 0, so processFilters skips it until a positive amount is
     * set, and the mix amount of 1 means no blending until setFilterValue lowers it.
     */
    public GLFilterRenderer(Context context) {
        mContext = context;
        mMixFilter = new GLFilterBlendDissolve(1f);
        mSkinSmoothingFilter = new GLFilterSkinSmoothingPlus(mContext, 0);
        mGlowFilter = new GLFilterGlow(mContext);
    }

    /**
     * The deletion queue is emptied here without calling destroy on its entries.
     */
    public void init() {
        mCropFrame.init();
        mMixFilter.init();
        mSkinSmoothingFilter.init();
        mBlurFilter.init();
        mVignetteFilter.init();
        mGlowFilter.init();

        if (mOverlayMaskFilter != null)
            mOverlayMaskFilter.init();

        synchronized (mFilterQueue) {
            for(GLFilterBase filterBase : mFilterQueue)
                filterBase.init();
        }

        synchronized (mDeleteFilterQueue) {
            mDeleteFilterQueue.clear();
        }
    }

    public float getOutputRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void enablePostBlur(boolean blurEnable) {
        mIsBlurEnable = blurEnable;
    }

    public void blockPostBlur(boolean blocked) {
        mIsBlurBlocked = blocked;
    }

    /**
     * The blur filter gets the y coordinate mirrored, so py = 0.2 becomes 0.8, while mBlurCenter
     * keeps the unmirrored value.
     */
    public void setBlurCenter(float px, float py, float radius) {
        mBlurCenter.x = px;
        mBlurCenter.y = py;
        mBlurRadius = radius;
        mBlurFilter.setCircleRadius(radius);
        mBlurFilter.setCirclePoint(new PointF(px, 1-py));
    }

    /**
     * power is passed to the vignette as-is, but is divided by 100 for the glow radius, so 50
     * gives a radius of 0.5.
     */
    public void setPostLomo(LomoType type, int power) {
        if (type == LomoType.CIRCLE) {
            mIsLomoEnable = true;
            mVignetteFilter.setVignetteColor(power);
            mLomoFilter = mVignetteFilter;
        }else if (type == LomoType.RECTANGLE){
            mIsLomoEnable = true;
            mGlowFilter.setRadius(power/100f);
            mLomoFilter = mGlowFilter;
        } else {
            mIsLomoEnable = false;
        }
    }

    /**
     * A null bitmap leaves the current mask in place; otherwise the old mask goes to the deletion
     * queue before its replacement is built.
     */
    public synchronized void changeMask(Bitmap maskBitmap, int rows, int columns, int frameCount,
                            float leftEyeX, float rightEyeX, float eyeY) {
        if (maskBitmap == null)
            return;

        if (mOverlayMaskFilter != null){
            clearMask();
        }

        mOverlayMaskFilter = new GLFilterOverlayMask(mContext);
        mOverlayMaskFilter.setOverlayMask(maskBitmap, rows, columns, frameCount, leftEyeX, rightEyeX, eyeY);

    }

    /**
     * The mask is not destroyed here but queued for onPreDraw, and the field is nulled inside the
     * same lock.
     */
    public synchronized void clearMask() {
        if (mOverlayMaskFilter != null){
            synchronized (mDeleteFilterQueue) {
                mDeleteFilterQueue.add(mOverlayMaskFilter);
                mOverlayMaskFilter = null;
            }
        }
    }


    public void setFaceInfo(J_FaceDetectorInfo faceInfo){
        if (mOverlayMaskFilter != null)
            mOverlayMaskFilter.setFaceInfo(faceInfo);
    }

    public void setSkinSmoothingAmount(float value) {
        mSkinSmoothingFilter.setAmount(value);
    }


    public void setSkinSmoothingSamplingRatio(float value){
        mSkinSmoothingFilter.setSamplingRatio(value);
    }


    /**
     * If any queued filter accepts a value range, the value goes to those filters and the mix
     * amount is forced to 1, giving fully filtered output. Otherwise the value itself becomes the
     * mix amount: 0.3 makes processFilters blend the unfiltered and filtered frames.
     */
    public void setFilterValue(float value) {
        synchronized (mFilterQueue) {
            boolean isSupportValueFilter = false;
            for (GLFilterBase filter : mFilterQueue) {
                if (filter != null && filter.isSupportValueRange()) {
                    filter.setValue(value);
                    isSupportValueFilter = true;
                }
            }
            if (isSupportValueFilter) {
                value = 1f;
            }

            if (mMixFilter != null)
                mMixFilter.setAmount(value);
        }
    }

    /**
     * Queued filters are destroyed only when this runs off the main looper; on the main thread
     * they are just dropped from the queue.
     */
    public void clearFilters() {
        synchronized (mFilterQueue) {
            if (Looper.myLooper() != Looper.getMainLooper() ) {
                for (GLFilterBase filterBase : mFilterQueue) {
                    filterBase.destroy();
                }
            }

            mFilterQueue.clear();
        }

        if (mOverlayMaskFilter != null)
            mOverlayMaskFilter.clearResource();
    }

    /**
     * Destruction is deferred to onPreDraw by moving every queued filter onto the deletion queue.
     */
    public void resetFilters() {
        synchronized (mFilterQueue) {
            if (mFilterQueue.isEmpty()) return;
            synchronized (mDeleteFilterQueue) {
                mDeleteFilterQueue.addAll(mFilterQueue);
            }

            mFilterQueue.clear();
        }
    }

    public void addFilters(ArrayList<GLFilterBase> filters) {
        if (filters == null || filters.isEmpty()) return;
        synchronized (mFilterQueue) {
            mFilterQueue.addAll(filters);
        }
    }

    public void addFilter(GLFilterBase filter) {
        if (filter == null) return;
        synchronized (mFilterQueue) {
            mFilterQueue.add(filter);
        }
    }

    /**
     * Holding the queue lock across reset and add keeps processFilters from seeing an empty queue
     * in between; Java monitors are reentrant, so the nested locks in resetFilters and addFilter
     * do not block.
     */
    public void setFilter(int filterType) {
        synchronized (mFilterQueue) {
            resetFilters();
            GLFilterBase filterSet = GLFilterType.getFilterSet(mContext,filterType);
            addFilter(filterSet);
        }
    }

    public void setCaptureMode(boolean captureMode){
        if (mOverlayMaskFilter != null)
            mOverlayMaskFilter.setAnimationPause(captureMode);
    }


    /**
     * A null input returns null. Each stage writes its size and input texture, draws, then
     * replaces the working buffer with its output.
     */
    public GLFrameBuffer processFilters(GLFrameBuffer inputFrameBuffer) {
        if (inputFrameBuffer == null) return null;

        // the skin-smoothed frame becomes the base input for the filter chain and the mix
        if (mSkinSmoothingFilter.getAmount() > 0 && inputFrameBuffer.isValid()) {
            mSkinSmoothingFilter.setOutputSize(inputFrameBuffer.getWidth(), inputFrameBuffer.getHeight());
            mSkinSmoothingFilter.setInputFrameBuffer(inputFrameBuffer.getTexture());
            mSkinSmoothingFilter.draw();
            inputFrameBuffer = mSkinSmoothingFilter.getOutputFrame();
        }

        // filterFrameBuffer follows the latest output, while inputFrameBuffer stays as the
        // unfiltered base for the blend and the ratio check.
        GLFrameBuffer filterFrameBuffer = inputFrameBuffer;

        synchronized (mFilterQueue) {
            for (GLFilterBase filterBase : mFilterQueue) {
                // An invalid buffer ends the chain, and the last valid output is kept.
                if (!filterFrameBuffer.isValid()) break;

                filterBase.setOutputSize(filterFrameBuffer.getWidth(), filterFrameBuffer.getHeight());
                filterBase.setInputFrameBuffer(filterFrameBuffer.getTexture());
                filterBase.draw();

                filterFrameBuffer = filterBase.getOutputFrame();
            }

            // Blending happens only when at least one filter changed the frame and the mix amount
            // is below 1; slot 0 gets the unfiltered frame and slot 1 the filtered one.
            if (inputFrameBuffer != filterFrameBuffer && mMixFilter != null && mMixFilter.getAmount() < 1) {
                mMixFilter.setOutputSize(filterFrameBuffer.getWidth(), filterFrameBuffer.getHeight());
                mMixFilter.setInputFrameBuffer(inputFrameBuffer.getTexture(), 0);
                mMixFilter.setInputFrameBuffer(filterFrameBuffer.getTexture(), 1);
                mMixFilter.draw();
                filterFrameBuffer = mMixFilter.getOutputFrame();
            }
        }

        if (mIsBlurEnable && !mIsBlurBlocked && filterFrameBuffer.isValid()) {
            mBlurFilter.setOutputSize(filterFrameBuffer.getWidth(), filterFrameBuffer.getHeight());
            mBlurFilter.setInputFrameBuffer(filterFrameBuffer.getTexture());
            mBlurFilter.draw();
            filterFrameBuffer = mBlurFilter.getOutputFrame();
        }

        // The field is read once into a local because changeMask or clearMask can swap or null it
        // between the check and the draw.
        GLFilterOverlayMask overlayMaskFilter = mOverlayMaskFilter;
        if (overlayMaskFilter != null && overlayMaskFilter.isEnabled() && filterFrameBuffer != null && filterFrameBuffer.isValid()){
            filterFrameBuffer = drawFilter(overlayMaskFilter, filterFrameBuffer);
        }


        // Ratio of the input frame: 1080 wide by 1920 high gives 1.777…, so with mAspectRatio 1.0
        // the crop pass runs, and with 1.777… it is skipped.
        float inputRatio = (float)inputFrameBuffer.getHeight()/inputFrameBuffer.getWidth();

        if (mAspectRatio != 0 && inputRatio != mAspectRatio) {
            mCropFrame.setInputFrameBuffer(filterFrameBuffer.getTexture());
            mCropFrame.setOutputSize(filterFrameBuffer.getWidth(), filterFrameBuffer.getHeight());
            mCropFrame.setAspectRatio(mAspectRatio);
            mCropFrame.draw();
            filterFrameBuffer = mCropFrame.getOutputFrame();
        }

        // Lomo runs last, so the vignette or glow is framed by the cropped output.
        if (mIsLomoEnable && mLomoFilter != null && filterFrameBuffer != null && filterFrameBuffer.isValid()) {
            mLomoFilter.setOutputSize(filterFrameBuffer.getWidth(), filterFrameBuffer.getHeight());
            mLomoFilter.setInputFrameBuffer(filterFrameBuffer.getTexture());
            mLomoFilter.draw();
            filterFrameBuffer = mLomoFilter.getOutputFrame();
        }

        return filterFrameBuffer;
    }

    private GLFrameBuffer drawFilter(GLFilterBase filter, GLFrameBuffer frameBuffer){
        if (filter != null && frameBuffer != null){
            filter.setOutputSize(frameBuffer.getWidth(), frameBuffer.getHeight());
            filter.setInputFrameBuffer(frameBuffer.getTexture());
            filter.draw();
            return filter.getOutputFrame();
        }
        return filter.getOutputFrame();
    }

    /**
     * Destroys every filter parked by resetFilters or clearMask; call it from the draw loop before
     * drawing.
     */
    public void onPreDraw() {
        synchronized (mDeleteFilterQueue) {
            if (!mDeleteFilterQueue.isEmpty()) {
                for(GLFrameBase frameBase : mDeleteFilterQueue) {
                    if (frameBase != null)
                        frameBase.destroy();
                }
                mDeleteFilterQueue.clear();
            }
        }
    }
}

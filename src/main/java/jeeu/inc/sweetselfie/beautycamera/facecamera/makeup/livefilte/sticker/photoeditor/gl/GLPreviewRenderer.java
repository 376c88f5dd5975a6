/*
 * Renders camera preview frames on a GLSurfaceView. onSurfaceCreated initializes the frame helpers
 * and filter renderer, then wraps a new external texture in a SurfaceTexture and passes it to the
 * listener. Each onDrawFrame latches the latest image and draws it through the camera frame into a
 * buffer of the configured frame size. It then runs the filter chain, optionally tiles the result
 * with the multi-frame helper, and draws it centered in the surface at its own aspect ratio.
 * Drawing needs a non-zero size from setFrameSize and onPreviewStarted(true), and the filtered
 * buffer is kept for getCaptureFrame.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.milevex.jimage.gl.GLCameraFrame;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFrameBuffer;
import com.milevex.jimage.gl.GLMultiFrame;
import com.milevex.jimage.gl.GLSingleFrame;
import com.milevex.jimage.gl.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLPreviewRenderer implements GLSurfaceView.Renderer{

    private static final String TAG = "GLPreviewRender";
	
	private Context mContext;
	private GLFilterRenderer mFilterRenderer;
    private OnSurfaceTextureUpdatedListener mListener;
    
    private SurfaceTexture mSurfaceTexture;
    /**
     * Texture name the SurfaceTexture writes into; it is passed to the camera frame on each draw
     * together with mSTMatrix.
     */
    private int mTextureId;
    
    /**
     * Size of the intermediate buffer the camera image is drawn into; zero in either dimension
     * skips drawing.
     */
    private int mFrameWidth;
    private int mFrameHeight;

    private int mDisplayOrientation;
    
    private boolean mIsPreviewStarted = false;
    
    /**
     * Surface size from onSurfaceChanged, used to fit the final image into the window.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    
    /**
     * Texture transform reported by the SurfaceTexture, refreshed after each updateTexImage.
     */
    private final float[] mSTMatrix = new float[16];
    
    private GLCameraFrame mCameraFrame = new GLCameraFrame();
    private GLSingleFrame mSingleFrame = new GLSingleFrame();
    private GLMultiFrame mMultiFrame = new GLMultiFrame();

    /**
     * Last valid filter output before any tiling; reset to null in onSurfaceCreated.
     */
    private GLFrameBuffer mCaptureFrame;

    public GLPreviewRenderer(Context context, GLFilterRenderer filterRender, OnSurfaceTextureUpdatedListener listener){
    	mContext = context;
    	mListener = listener;
    	mFilterRenderer = filterRender;
    }
    
    /**
     * Releases the SurfaceTexture and drops the references. The next onSurfaceCreated creates a
     * fresh texture and SurfaceTexture.
     */
    public void destroy(){
    	if(mSurfaceTexture != null){
    	    mSurfaceTexture.release();
    	}
    	mSurfaceTexture = null;
    	mTextureId = 0;
    }
    
    public void setFrameSize(int width, int height){
        mFrameWidth = width;
        mFrameHeight = height;
    }

    public void setDisplayOrientation(int displayOrientation){
        mDisplayOrientation = displayOrientation;
    }
    
    public int getFrameWidth(){
        return mFrameWidth;
    }
    
    public int getFrameHeight(){
        return mFrameHeight;
    }
    
    /**
     * Grid of columns by rows used to tile the filtered image, applied only when the multi-frame
     * helper reports multiple frames.
     */
    public void setMultiFrame(int columns, int rows){
        mMultiFrame.setMultiFrame(columns, rows);
    }

    /**
     * The field is written on the GL thread while holding this renderer's lock, but this getter
     * takes no lock.
     */
    public GLFrameBuffer getCaptureFrame(){
        return mCaptureFrame;
    }
    
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated()");
        
        // GLSurfaceView calls this on its GL thread, so the helpers are created in the current
        // context, and any older capture frame is dropped.
        mCameraFrame.init();
        mSingleFrame.init();
        mMultiFrame.init();
        mCaptureFrame = null;
        
        mFilterRenderer.init();
        
        // A SurfaceTexture left from an earlier surface is released before a new texture object
        // replaces it.
        if(mSurfaceTexture != null){
            mSurfaceTexture.release();
        }
        
        mTextureId = GlUtil.createTextureObject();
        mSurfaceTexture = new SurfaceTexture(mTextureId);

        if(mListener != null){
            mListener.onSurfaceTextureUpdated(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.d(TAG, "onSurfaceChanged(), width = " + width + ", height = " + height);
        
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        // Reports the SurfaceTexture with the surface size; it can be null if destroy ran after
        // onSurfaceCreated.
        if(mListener != null){
            mListener.onSurfaceTextureAvailable(mSurfaceTexture, width, height);
        }
    }

    /**
     * Drawing stays off until this is called with true; false stops screen updates while frames
     * are still consumed.
     */
    public void onPreviewStarted(boolean started){
    	mIsPreviewStarted = started;
    }
    
    @Override
    public void onDrawFrame(GL10 unused) {
        // After destroy there is no SurfaceTexture until the next onSurfaceCreated.
        if(mSurfaceTexture == null){
        	return;
        }

        // Latches the newest frame before the size and started checks, so frames keep being
        // consumed even when nothing is drawn.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        
        mFilterRenderer.onPreDraw();

        if(mFrameWidth == 0 || mFrameHeight == 0){
        	Log.w(TAG, "frame size is zero");
        	return;
        }
        
        if(!mIsPreviewStarted){
        	return;
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        
        // Draws the external texture with its transform into a buffer of the frame size, whose
        // output feeds the filters.
        mCameraFrame.setOutputSize(mFrameWidth, mFrameHeight);
        mCameraFrame.setInputFrameBuffer(mTextureId, mSTMatrix);
        mCameraFrame.draw();
        GLFrameBuffer inputFrame = mCameraFrame.getOutputFrame();

        GLFrameBuffer outputFrame;
        int width, height;
        
        // Filtering and updating mCaptureFrame happen under this renderer's lock, so code
        // synchronizing on it never runs midway through.
        synchronized (this) {
            outputFrame = mFilterRenderer.processFilters(inputFrame);

            width = outputFrame.getWidth();
            height = outputFrame.getHeight();
            
            // An invalid filter output is neither kept for capture nor tiled, and nothing is drawn
            // to the screen below.
            if(outputFrame.isValid()){
                mCaptureFrame = outputFrame;

                // Tiling replaces outputFrame and its size, while mCaptureFrame keeps the untiled
                // image.
                if(mMultiFrame.isMultiFrames()){
                    mMultiFrame.setOutputSize(width, height);
                    mMultiFrame.setInputFrameBuffer(outputFrame.getTexture());
                    mMultiFrame.draw();
                    outputFrame = mMultiFrame.getOutputFrame();
                    
                    width = outputFrame.getWidth();
                    height = outputFrame.getHeight();
                }
            }
        }
        
        if(outputFrame.isValid()){
            // Framebuffer 0 targets the window surface instead of the last offscreen buffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            
            // Fits the width first. A 720x1280 image on 1080x1920 gives 1080x1920 at 0,0. On
            // 1080x1600 the height would be 1920 and y would be -160, so the fallback fits the
            // height instead: 900x1600 at x 90.
            int viewWidth = mSurfaceWidth;
            int viewHeight = mSurfaceWidth * height / width;

            int x = (mSurfaceWidth - viewWidth) / 2;
            int y = (mSurfaceHeight - viewHeight) / 2;
            
            if(y < 0){
                viewWidth = width * mSurfaceHeight / height;
                viewHeight = mSurfaceHeight;
                
                x = (mSurfaceWidth - viewWidth) / 2;
                y =(mSurfaceHeight - viewHeight) / 2;
            }

            GLES20.glViewport(x, y, viewWidth, viewHeight);// 根据预览区域修改
            mSingleFrame.setInputFrameBuffer(outputFrame.getTexture());
            mSingleFrame.drawSelf();
        }
    }
    
    /**
     * Both callbacks arrive on the GL thread: onSurfaceTextureUpdated from onSurfaceCreated, and
     * onSurfaceTextureAvailable on each size change.
     */
    public interface OnSurfaceTextureUpdatedListener{
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height);
        public void onSurfaceTextureUpdated(SurfaceTexture st);
    }
}

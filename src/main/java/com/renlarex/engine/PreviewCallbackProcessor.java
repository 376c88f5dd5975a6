package com.renlarex.engine;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.DebugLog;

import java.util.Date;

public class PreviewCallbackProcessor implements FaceDetector.Callback {

    private static final boolean USE_PROCESS_THREAD = false;

    protected static final boolean PRINT_FUNC_PROFILING = false;

    private static final String TAG = PreviewCallbackProcessor.class.getSimpleName();

    private Context mContext;

    protected boolean mStarted = false;

    private FaceDetector mFaceDetector;
    private FaceDetector.Callback mFaceDetectorCallback;

    protected Camera.Size mPreviewSize;
    protected int mDisplayOrientation = 0;
    protected int mOrientation;

    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected boolean mFlipH = false;

    protected JBitmap mRawContext = null;

    protected int mJOrientation = 0;
    protected int mJOrientationFlip = 0;

    private FaceDetector.Callback mDummyCallback = new FaceDetector.Callback() {
        @Override
        public void onFaceDetected(J_FaceDetectorInfo info) {
        }
    };

    private ProcessorThread mThread = null;

    public PreviewCallbackProcessor(Context context) {
        mContext = context;
    }

    public synchronized void start() {
        DebugLog.v(TAG, "start()");
        if (mStarted) {
            return;
        }
        mStarted = true;

        if (mFaceDetector == null) {
            // The detector is built only once per start and is released in stop. Registering this
            // processor as the callback routes results through onFaceDetected, where the eye
            // positions are converted.
            mFaceDetector = new FaceDetector(mContext, mFaceDetectorCallback);
            mFaceDetector.create();
            mFaceDetector.setCallback(this);
            // The flip flag may have been set before the detector existed, so the stored value is
            // applied here.
            mFaceDetector.setFlipHorizontal(mFlipH);
        }
    }

    public synchronized void stop() {
        DebugLog.v(TAG, "stop()");
        if (!mStarted) {
            return;
        }
        mStarted = false;

        if (mFaceDetector != null) {
            mFaceDetector.destroy();
            mFaceDetector = null;
        }

        mRawContext = null;
    }

    public void setFaceDetectorCallback(FaceDetector.Callback callback) {
        mFaceDetectorCallback = callback;
    }

    @Override
    public void onFaceDetected(J_FaceDetectorInfo faceDetectorInfo) {
        // Results are dropped while no callback is set. Eye conversion is skipped when no face was
        // found.
        if (mFaceDetectorCallback != null) {
            if (faceDetectorInfo.numDetectedFaces > 0) {
                // Converts using the preview size and display orientation current at delivery
                // time, not at capture time.
                faceDetectorInfo.convertEyePosition(mPreviewWidth, mPreviewHeight, mDisplayOrientation);
            }
            mFaceDetectorCallback.onFaceDetected(faceDetectorInfo);
        }
    }

    public void setPreviewSize(int w, int h) {
        mPreviewWidth = w;
        mPreviewHeight = h;
    }

    public void setFlipHorizontal(boolean flipH) {
        mFlipH = flipH;

        if (mFaceDetector != null) {
            mFaceDetector.setFlipHorizontal(mFlipH);
        }
    }

    public void setDisplayOrientation(int degrees) {
        mDisplayOrientation = degrees;
    }

    public void setOrientation(int deg) {
        // Reads mDisplayOrientation as it is now, so call setDisplayOrientation first. Example:
        // deg 300 with display 90 gives 30, which maps to orientation 0.
        mOrientation = (deg + mDisplayOrientation) % 360;
        mJOrientation = convertAngleToOrientation(mOrientation, false);
        mJOrientationFlip = convertAngleToOrientation(mOrientation, true);
    }

    public synchronized void processPreviewFrame(byte[] data) {
        // Frames are ignored until the processor is started and both preview dimensions are
        // positive.
        if (mFaceDetector != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
            // 1026: the library's NV21 image format id
            JBitmap currentFrame = new JBitmap(mPreviewWidth, mPreviewHeight, 1026, data);
            // Mirrored previews take the flipped code, so sideways sectors map the other way.
            currentFrame.orientation = mFlipH ? mJOrientationFlip : mJOrientation;
            mFaceDetector.processPreview(currentFrame);
        }
    }

    private void startProcessorThread() {
        if (mThread == null) {
            mThread = new ProcessorThread();
            mThread.setPriority(Thread.MAX_PRIORITY);
        }
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    private void stopProcessorThread() {
        if (mThread != null) {
            mThread.joinAndStop();
            mThread = null;
        }
    }

    public void onPreviewFrame(byte[] data) {
        processPreviewFrame(data);
    }

    class ProcessorThread extends Thread {
        private static final String TAG = "ProcessorThread";
        private byte[] curFrame;
        private byte[] frameBuffer = null;
        private boolean newFrame = false;

        Date start = new java.util.Date();
        int fcount = 0;

        private int mSkipFrameCount = 3;

        /**
         * Interrupts under the monitor and joins, then clears the pending frame so a stale buffer
         * is not reused.
         */
        private void joinAndStop() {
            if (isAlive()) {
                android.util.Log.v(TAG, "Thread interrupted!!");
                synchronized (this) {
                    interrupt();
                }

                try {
                    this.join();
                    android.util.Log.v(TAG, "Thread joined");
                } catch (InterruptedException e) {
                    Log.e(TAG, "Cannot stop the thread: " + this.getName(), e);
                }
                synchronized (this) {
                    newFrame = false;
                    curFrame = null;
                }
            }
        }

        private int checkFps() {
            fcount++;
            // Returns a rate only on every 50th call, otherwise 0. Example: 50 frames in 2000 ms
            // gives 25.
            if ((fcount % 50) == 0) {
                Date end = new java.util.Date();
                long duration = end.getTime() - start.getTime();
                double fps = fcount / (duration / 1000.0);
                start = new java.util.Date();
                fcount = 0;
                return (int) fps;
            }
            return 0;
        }

        @Override
        public void run() {
            setName(TAG);

            // mStarted is checked only after a wait returns, so clearing it alone does not stop a
            // waiting thread. An interrupt does.
            while (mStarted) {
                try {
                    synchronized (this) {
                        // Wait the frame
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    android.util.Log.i(TAG, "ProcessorThread.run(), InterruptedException!");
                    return;
                }

                synchronized (this) {
                    // Now work on the frame data
                    newFrame = false;
                    frameBuffer = curFrame;
                }

                if (frameBuffer != null) {
                    processPreviewFrame(frameBuffer);
                }
            }
        }

        /**
         * A frame is handed over only while the worker is WAITING. Frames that arrive during
         * processing are dropped, not queued, so at most one frame is in flight.
         */
        final void nextFrame(byte[] data) {
            if (isInterrupted()) {
                return;
            }

            //Skip first frames
            if (mSkipFrameCount > 0) {
                // The first three frames after the thread is created are discarded.
                mSkipFrameCount--;
                return;
            }

            Thread.State state = getState();
            if (state == Thread.State.WAITING) {
                synchronized (this) {
                    curFrame = data;
                    newFrame = true;
                    notify();
                }
            }
        }
    }

    /**
     * Splits the circle into 90° sectors centred on 0, 90, 180 and 270. Mirroring swaps codes 1
     * and 3. Example: 100 gives 3, or 1 when flipped. 330 wraps to 0, and negative angles also
     * give 0.
     */
    protected int convertAngleToOrientation(int a, boolean flip) {
        int o = 0;
        if (a < 45) {
            o = 0;
        } else if (a < 135) {
            if (flip) {
                o = 1;
            } else {
                o = 3;
            }
        } else if (a < 225) {
            o = 2;
        } else if (a < 315) {
            if (flip) {
                o = 3;
            } else {
                o = 1;
            }
        } else {
            o = 0;
        }
        return o;
    }

    protected long funcProfiling(long elapsedtime, String funcName) {
        return elapsedtime;
    }
}

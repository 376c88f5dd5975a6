/*
 * cameraOpen turns a camera id into a CameraProxy, or into null plus a call on
 * CameraOpenErrorCallback when opening throws. Each CameraProxy method forwards to the wrapped
 * Camera. Where the platform takes a callback, the proxy wraps the caller's interface in an
 * anonymous platform listener that swaps the raw Camera argument for the proxy. Callers therefore
 * deal only with proxies and this file's callback interfaces. The single manager comes from
 * instance(), and every proxy it opens is an inner instance tied to it.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * A synchronous wrapper over android.hardware.Camera. Every call runs on the caller's thread, and
 * the camera's callbacks arrive on the looper of the thread that opened it, each with the proxy
 * that raised it.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * Created lazily; instance() is synchronized, so concurrent first calls still share one
     * manager.
     */
    private static CameraManager sInstance;

    /**
     * Shown callers: cameraOpen raises onDeviceOpenFailure and CameraHolder.open raises
     * onCameraDisabled.
     */
    public interface CameraOpenErrorCallback {
        void onCameraDisabled(int cameraId);

        void onDeviceOpenFailure(int cameraId);

        void onReconnectionFailure(CameraManager mgr);
    }

    public interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy camera);
    }

    public interface CameraFaceDetectionCallback {
        void onFaceDetection(Camera.Face[] faces, CameraProxy camera);
    }

    public interface CameraAFCallback {
        void onAutoFocus(boolean focused, CameraProxy camera);
    }

    public interface CameraShutterCallback {
        void onShutter(CameraProxy camera);
    }

    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    public static synchronized CameraManager instance() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    /**
     * Null when the camera cannot be opened; the callback has then been told.
     */
    public CameraProxy cameraOpen(int cameraId, CameraOpenErrorCallback callback) {
        // Camera.open throws a RuntimeException when the camera is in use or unavailable; it is
        // logged and reported instead of being thrown on, and the callback may be null.
        try {
            return new CameraProxy(Camera.open(cameraId));
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera " + cameraId, e);
            if (callback != null) {
                callback.onDeviceOpenFailure(cameraId);
            }
            return null;
        }
    }

    /**
     * The constructor is private, so cameraOpen is the only way to get a proxy, and each proxy
     * wraps an already open Camera.
     */
    public class CameraProxy {
        private final Camera mCamera;

        private CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        /**
         * The Camera cannot be used after this; CameraHolder clears its reference right after
         * calling it.
         */
        public void release() {
            mCamera.release();
        }

        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            // The checked IOException becomes unchecked, so callers need no try block but still
            // fail if the texture cannot be attached.
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void startPreview() {
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        /**
         * Frames go into buffers handed over with addCallbackBuffer; null stops the callbacks.
         */
        public void setPreviewDataCallbackWithBuffer(final CameraPreviewDataCallback cb) {
            // Each frame uses up one buffer given through addCallbackBuffer; frames stop arriving
            // once no buffer is left, so the caller must hand buffers back.
            mCamera.setPreviewCallbackWithBuffer(cb == null ? null : new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    cb.onPreviewFrame(data, CameraProxy.this);
                }
            });
        }

        public void addCallbackBuffer(byte[] buffer) {
            mCamera.addCallbackBuffer(buffer);
        }

        public void autoFocus(final CameraAFCallback cb) {
            // The result is reported with this proxy rather than the raw Camera, so callers can
            // compare it with the proxy they hold.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean focused, Camera camera) {
                    cb.onAutoFocus(focused, CameraProxy.this);
                }
            });
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public void enableShutterSound(boolean enable) {
            mCamera.enableShutterSound(enable);
        }

        /**
         * The shutter callback may be null; the JPEG callback gets the compressed picture.
         */
        public void takePicture(final CameraShutterCallback shutter, final CameraPictureCallback jpeg) {
            // Null is passed for the raw-data callback, so only the shutter and the JPEG are
            // reported; the platform stops the preview during capture, so the caller must start it
            // again afterwards.
            mCamera.takePicture(shutter == null ? null : new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    shutter.onShutter(CameraProxy.this);
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    jpeg.onPictureTaken(data, CameraProxy.this);
                }
            });
        }

        public void setFaceDetectionCallback(final CameraFaceDetectionCallback cb) {
            // Same wrapping as the preview callback: null clears the platform listener, and
            // anything else is reported with this proxy.
            mCamera.setFaceDetectionListener(cb == null ? null : new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    cb.onFaceDetection(faces, CameraProxy.this);
                }
            });
        }

        /**
         * Faces are reported only while the preview runs, through the listener set with
         * setFaceDetectionCallback.
         */
        public void startFaceDetection() {
            mCamera.startFaceDetection();
        }

        public void stopFaceDetection() {
            mCamera.stopFaceDetection();
        }
    }
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

/**
 * Knows the device's cameras and keeps the one camera that is open at a time.
 */
public class CameraHolder {
    private static CameraHolder sHolder;

    private CameraManager.CameraProxy mCameraDevice;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Indexed by camera id.
     */
    public Camera.CameraInfo[] getCameraInfo() {
        Camera.CameraInfo[] info = new Camera.CameraInfo[getNumberOfCameras()];
        for (int i = 0; i < info.length; i++) {
            info[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info[i]);
        }
        return info;
    }

    /**
     * -1 when the device has no such camera.
     */
    public int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private int findCamera(int facing) {
        Camera.CameraInfo[] info = getCameraInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Releases the camera open before, if any. Null when device policy forbids cameras or the
     * camera cannot be opened; the callback has then been told which.
     */
    public synchronized CameraManager.CameraProxy open(Context context, int cameraId,
                                                       CameraManager.CameraOpenErrorCallback cb) {
        release();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            cb.onCameraDisabled(cameraId);
            return null;
        }
        mCameraDevice = CameraManager.instance().cameraOpen(cameraId, cb);
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }
}

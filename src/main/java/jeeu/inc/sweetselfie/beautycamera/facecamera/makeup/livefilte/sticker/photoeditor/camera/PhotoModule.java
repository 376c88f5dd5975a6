/*
 * Drives a camera screen. The activity's lifecycle calls open and close the camera, and the UI's
 * surface starts the preview. Shutter presses, keys or a finished countdown go through the focus
 * manager towards capture(). A single shot's JPEG is decoded off the camera callback, and the UI
 * hands its filtered bitmaps back to onBitmapTaken. There they are written to a cache file, shown
 * in the after-capture view, saved to the gallery or returned to a calling app. mCameraState,
 * mPaused, mPreviewBlocked and a null mCameraDevice are the shared gates: the shutter, tap and
 * capture paths refuse to act while the camera is stopped, busy or switching. init must run before
 * anything else, and onResumeBeforeSuper must clear mPaused before openCamera can succeed.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.milevex.utils.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ImageUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif.ExifInterface;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.CountDownView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.LogoController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.DecodeBitmapTask;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppContants;

/**
 * Controller of the camera screen: opens the camera, runs the preview on PhotoUI's surface,
 * takes pictures and hands the finished photos to the after-capture view, the gallery or the
 * app that asked for an image.
 */
public class PhotoModule implements ShutterButton.OnShutterButtonListener,
        CountDownView.OnCountDownFinishedListener, CameraPreference.OnPreferenceChangedListener,
        PhotoUI.OnPictureTakenListener, FocusOverlayManager.Listener {
    private static final String TAG = "CAM_PhotoModule";

    // Camera states; PhotoUI compares getCameraState() with FOCUSING (2).
    private static final int PREVIEW_STOPPED = 0;
    private static final int IDLE = 1;
    private static final int FOCUSING = 2;
    private static final int SNAPSHOT_IN_PROGRESS = 3;
    /**
     * Set only while switching cameras, so the stopPreview inside closeCamera treats the preview
     * as running and fully stops it; that stopPreview then leaves the state at PREVIEW_STOPPED.
     */
    private static final int SWITCHING_CAMERA = 4;

    /**
     * The camera-scoped ComboPreferences store this key, not the default shared preferences.
     */
    private static final String KEY_FLASH_MODE = "pref_camera_video_flashmode_key";
    /**
     * Read from and written to the default shared preferences; a missing value means location is
     * not recorded.
     */
    private static final String KEY_GEO_TAG = "app_pref_settings_geo_tag_key";
    private static final String KEY_SHUTTER_MUTE = "app_pref_settings_shutter_mute_key";

    /**
     * CameraActivity's storage hint calls this much space low; no picture is taken then.
     */
    private static final long LOW_STORAGE_BYTES = 3000000L;
    /**
     * 2 * 60 * 1000 = 120000 ms. Each user interaction restarts this span before the
     * keep-screen-on flag is cleared.
     */
    private static final int SCREEN_ON_DELAY_MS = 2 * 60 * 1000;
    /**
     * Number of frame buffers startPreviewCallback queues; the camera fills them in turn and
     * reuses them.
     */
    private static final int PREVIEW_BUFFER_COUNT = 3;
    /**
     * An image-capture caller without an output Uri gets a small bitmap of at most this many pixels.
     */
    private static final int INLINE_BITMAP_PIXELS = 50 * 1024;

    private CameraActivity mActivity;
    private PhotoUI mUI;
    private ComboPreferences mPreferences;
    private PreferenceGroup mPreferenceGroup;
    private CameraManager.CameraProxy mCameraDevice;
    /**
     * The single parameter copy that every setter changes and then pushes with setParameters.
     * openCamera replaces it on each open.
     */
    private Camera.Parameters mParameters;
    private FocusOverlayManager mFocusManager;
    private LocationManager mLocationManager;
    /**
     * Null until the service connects; until then saveToGallery reports an insert failure instead
     * of saving.
     */
    private MediaSaveService mMediaSaveService;
    /**
     * Used only for the delayed screen-on timeout.
     */
    private final Handler mHandler = new Handler();

    /**
     * Chosen in init and changed by the camera picker; each change also switches the camera-scoped
     * preferences through setLocalId.
     */
    private int mCameraId;
    private int mCameraState = PREVIEW_STOPPED;
    /**
     * Starts true and is cleared only by onResumeBeforeSuper. Late callbacks (autofocus, shutter,
     * decode) check it and drop their result once the screen is paused.
     */
    private boolean mPaused = true;
    /**
     * Key handling ignores the keys until the first successful open has run initializeFirstTime.
     */
    private boolean mFirstTimeInitialized;
    /**
     * True while the after-capture view covers the preview; startPreview refuses to run while it
     * is set.
     */
    private boolean mPreviewBlocked;
    private boolean mIsImageCaptureIntent;
    /**
     * Device orientation as converted by DisplayUtil. capture() freezes it into
     * mCaptureOrientation.
     */
    private int mOrientation;
    private int mCameraDisplayOrientation;
    /**
     * Kept so a focus manager created by a later openCamera still receives a rect that arrived
     * earlier.
     */
    private Rect mPreviewRect;

    // the capture in progress
    private int mCaptureOrientation;
    /**
     * Null for captures taken from the preview, so writeCaptureFile then starts from empty EXIF
     * tags.
     */
    private byte[] mJpegData;
    /**
     * Both the quick and full bitmaps, and every cell of a grid, reach onBitmapTaken. This flag
     * lets only the first of them open the after-capture view.
     */
    private boolean mAfterCaptureShown;

    /**
     * Runs after SCREEN_ON_DELAY_MS without interaction, letting the screen time out again.
     */
    private final Runnable mClearScreenOn = new Runnable() {
        @Override
        public void run() {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    /**
     * Picks the camera (the front one for a selfie start) and builds the screen.
     */
    public void init(CameraActivity activity, View root) {
        mActivity = activity;
        mPreferences = new ComboPreferences(activity);
        // A plain or secure image-capture request turns the module into a one-shot picker that
        // returns its photo to the caller.
        String action = activity.getIntent().getAction();
        mIsImageCaptureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || CameraActivity.ACTION_IMAGE_CAPTURE_SECURE.equals(action);
        CameraHolder holder = CameraHolder.instance();
        mCameraId = activity.getIntent().getBooleanExtra(CameraActivity.CAMERA_SELFIE, false)
                ? holder.getFrontCameraId() : holder.getBackCameraId();
        // A negative id means the holder has no camera of that facing; id 0 is used instead.
        if (mCameraId < 0) {
            mCameraId = 0;
        }
        // Points the camera-scoped preferences at this camera, so flash, timer and exposure are
        // read per camera.
        mPreferences.setLocalId(activity, mCameraId);
        mUI = new PhotoUI(activity, this, mPreferences, root);
        mUI.setOnCaptureListener(this);
        mLocationManager = new LocationManager(activity, mUI);
    }

    public void onMediaSaveServiceConnected(MediaSaveService s) {
        mMediaSaveService = s;
        s.setListener(new MediaSaveService.Listener() {
            @Override
            public void onQueueStatus(boolean full) {
                // A full save queue disables the shutter, so captures cannot pile up faster than
                // they are written.
                mUI.enableShutter(!full);
            }
        });
    }

    public void onStart() {
        mUI.onStart();
    }

    public void onStop() {
        mUI.onStop();
    }

    public void onResumeBeforeSuper() {
        // Must run before onResumeAfterSuper, because openCamera returns false while mPaused is
        // set.
        mPaused = false;
    }

    public void onResumeAfterSuper() {
        mUI.onResume();
        // When the camera fails to open, location, the display listener and the screen timer are
        // left unstarted as well.
        if (!openCamera()) {
            return;
        }
        // Location is recorded only while the geo-tag setting is on.
        mLocationManager.recordLocation(getDefaultPreferences().getBoolean(KEY_GEO_TAG, false));
        mUI.initDisplayChangeListener();
        mActivity.updateStorageSpaceAndHint();
        keepScreenOnAwhile();
        // On a first start the surface comes later, through onPreviewUIReady.
        startPreview();
    }

    public void onPauseBeforeSuper() {
        // Set first, so callbacks that arrive during the rest of the pause drop their results.
        mPaused = true;
        mUI.cancelCountDown();
    }

    public void onPauseAfterSuper() {
        closeCamera();
        // A capture still on its way is dropped, so the shutter is ready again on return.
        mUI.enableShutter(true);
        mUI.onPause();
        // Location updates stop on every pause, whatever the setting; onResumeAfterSuper turns
        // them back on.
        mLocationManager.recordLocation(false);
        mUI.removeDisplayChangeListener();
        // The pending timeout is removed and the flag cleared at once, so a paused screen is not
        // kept awake.
        mHandler.removeCallbacks(mClearScreenOn);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onDestroy() {
        mUI.onDestroy();
    }

    public void onUserInteraction() {
        // A finishing activity does not restart the keep-awake timer.
        if (!mActivity.isFinishing()) {
            keepScreenOnAwhile();
        }
    }

    private void keepScreenOnAwhile() {
        // Removing the old callback first means only one timeout is pending, counted from the
        // latest interaction.
        mHandler.removeCallbacks(mClearScreenOn);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.postDelayed(mClearScreenOn, SCREEN_ON_DELAY_MS);
    }

    /**
     * Results of screens started from here (the photo editor) need nothing from the module.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration config) {
        setDisplayOrientation();
    }

    public void updateCameraOrientation() {
        setDisplayOrientation();
    }

    public void onOrientationChanged(int orientation) {
        // The listener reports ORIENTATION_UNKNOWN when the device lies flat; the last known
        // orientation is kept then.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        mOrientation = DisplayUtil.getDeviceOrientation(orientation);
        // The UI receives the raw degrees, while mOrientation holds the converted value used for
        // captures.
        mUI.setOrientation(orientation);
    }

    /**
     * False when the camera cannot be opened; the activity's error callback has then told the user.
     */
    private boolean openCamera() {
        if (mPaused) {
            return false;
        }
        mCameraDevice = CameraHolder.instance().open(mActivity, mCameraId, mActivity.getCameraOpenErrorCallback());
        // A null proxy means the open failed.
        if (mCameraDevice == null) {
            return false;
        }
        mParameters = mCameraDevice.getParameters();
        // The focus manager is created once and reused across reopens and camera switches. It only
        // gets the new parameters and the front camera's mirroring.
        if (mFocusManager == null) {
            mFocusManager = new FocusOverlayManager(mParameters, this, isFrontCamera(),
                    mActivity.getMainLooper(), mUI);
        } else {
            mFocusManager.setParameters(mParameters);
            mFocusManager.setMirror(isFrontCamera());
        }
        if (mPreviewRect != null) {
            mFocusManager.setPreviewRect(mPreviewRect);
        }
        // Runs after the focus manager exists, so the manager also receives the display
        // orientation; setCameraParameters then reads the focus mode from that manager.
        setDisplayOrientation();
        setCameraParameters();
        mPreferenceGroup = CameraSettings.createPreferenceGroup(mActivity, mPreferences);
        mUI.onCameraOpened(mPreferenceGroup, mPreferences, mParameters, this);
        // The first open builds the UI's one-time parts; later opens only refresh it with the new
        // parameters.
        if (!mFirstTimeInitialized) {
            mUI.initializeFirstTime();
            mFirstTimeInitialized = true;
        } else {
            mUI.initializeSecondTime(mParameters);
        }
        mUI.updateIfNeeded();
        return true;
    }

    private void closeCamera() {
        // Calling this again after the camera is closed does nothing.
        if (mCameraDevice == null) {
            return;
        }
        // The preview stops while the device is still held, because stopPreview talks to it.
        stopPreview();
        // Frame and face callbacks are detached so nothing reaches the UI from a released camera.
        mCameraDevice.setPreviewDataCallbackWithBuffer(null);
        mCameraDevice.setFaceDetectionCallback(null);
        CameraHolder.instance().release();
        mCameraDevice = null;
        // The focus manager is told after the device is gone, and its pending messages are dropped
        // so no focus step runs against a closed camera.
        mFocusManager.onCameraReleased();
        mFocusManager.removeMessages();
    }

    /**
     * The picture size is the largest of the preview's shape; the stored flash, exposure and focus
     * choices are applied.
     */
    private void setCameraParameters() {
        Camera.Size preview = mParameters.getPreviewSize();
        Camera.Size best = null;
        // Sizes are compared by cross-multiplying, so no fractions are needed. For a 1280x720
        // preview, 4160x2340 matches (4160*720 = 2340*1280 = 2995200) and beats the smaller
        // 1920x1080, while 4160x3120 is skipped.
        for (Camera.Size size : mParameters.getSupportedPictureSizes()) {
            if (size.width * preview.height == size.height * preview.width
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // When no picture size has the preview's shape, the camera's current picture size stays.
        if (best != null) {
            mParameters.setPictureSize(best.width, best.height);
        }
        mParameters.setPictureFormat(ImageFormat.JPEG);
        mParameters.setJpegQuality(AppContants.DEFAULT_JPEG_QUALITY);
        String flash = mPreferences.getString(KEY_FLASH_MODE, mActivity.getString(R.string.pref_camera_flashmode_default));
        // A stored flash mode the current camera does not list is not applied.
        if (CameraUtil.isSupported(flash, mParameters.getSupportedFlashModes())) {
            mParameters.setFlashMode(flash);
        }
        int exposure = CameraSettings.readExposure(mPreferences);
        // An exposure outside this camera's range is ignored, and the camera keeps its current
        // value.
        if (exposure >= mParameters.getMinExposureCompensation() && exposure <= mParameters.getMaxExposureCompensation()) {
            mParameters.setExposureCompensation(exposure);
        }
        applyFocusParameters();
        // All the changes above reach the camera in one setParameters call.
        mCameraDevice.setParameters(mParameters);
    }

    private void applyFocusParameters() {
        String focusMode = mFocusManager.getFocusMode();
        // A null mode from the focus manager leaves the camera's focus mode as it is.
        if (focusMode != null) {
            mParameters.setFocusMode(focusMode);
        }
        // Areas are set only when the camera reports support for at least one, because the camera
        // rejects areas otherwise.
        if (mParameters.getMaxNumFocusAreas() > 0) {
            mParameters.setFocusAreas(mFocusManager.getFocusAreas());
        }
        if (mParameters.getMaxNumMeteringAreas() > 0) {
            mParameters.setMeteringAreas(mFocusManager.getMeteringAreas());
        }
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo[] info = CameraHolder.instance().getCameraInfo();
        // An id beyond the known cameras gives null; callers then skip orientation work or treat
        // the camera as not front-facing.
        return mCameraId < info.length ? info[mCameraId] : null;
    }

    /**
     * The preview turns with the screen; a front camera's is mirrored too.
     */
    private void setDisplayOrientation() {
        Camera.CameraInfo info = getCameraInfo();
        if (info == null) {
            return;
        }
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the angles add up before being reversed. With
            // sensor 270 and rotation 0: 360 - 270 = 90. With rotation 90: (270 + 90) % 360 = 0,
            // and 360 - 0 = 360, which % 360 gives 0.
            mCameraDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // A back sensor at 90 gives 90 at rotation 0, and (90 - 90 + 360) % 360 = 0 at
            // rotation 90. The added 360 keeps the result from going negative.
            mCameraDisplayOrientation = (info.orientation - degrees + 360) % 360;
        }
        // The UI is always updated; the focus manager and device only when they exist, so this can
        // run before the camera opens.
        mUI.setDisplayOrientation(mCameraDisplayOrientation);
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(mCameraDisplayOrientation);
        }
        if (mCameraDevice != null) {
            mCameraDevice.setDisplayOrientation(mCameraDisplayOrientation);
        }
    }

    public void onPreviewUIReady() {
        startPreview();
    }

    /**
     * The preview is stopped and the texture detached, so the camera no longer draws into the
     * surface the UI has destroyed.
     */
    public void onPreviewUIDestroyed() {
        if (mCameraDevice == null) {
            return;
        }
        stopPreview();
        mCameraDevice.setPreviewTexture(null);
    }

    public void onPreviewRectChanged(Rect previewRect) {
        mPreviewRect = previewRect;
        // Stored above even without a focus manager, so openCamera can pass it on later.
        if (mFocusManager != null) {
            mFocusManager.setPreviewRect(previewRect);
        }
    }

    /**
     * Needs an open camera and the UI's surface; while the after-capture view covers the screen
     * the preview stays off.
     */
    private void startPreview() {
        SurfaceTexture surface = mUI.getSurfaceTexture();
        // Any of these missing makes this a no-op. The call is repeated from onResumeAfterSuper,
        // onPreviewUIReady and setPreviewBlocked, and whichever comes last with everything in
        // place starts the preview.
        if (mPaused || mCameraDevice == null || surface == null || mPreviewBlocked) {
            return;
        }
        // A running preview is fully stopped first, so face detection and focus restart cleanly.
        if (mCameraState != PREVIEW_STOPPED) {
            stopPreview();
        }
        // The texture is set before startPreview, since the camera needs a target before frames
        // flow.
        mCameraDevice.setPreviewTexture(surface);
        Camera.Size size = mParameters.getPreviewSize();
        mUI.setPreviewSize(size.width, size.height, mCameraDisplayOrientation, isFrontCamera());
        mCameraDevice.startPreview();
        mFocusManager.onPreviewStarted();
        // IDLE is set only after the device and focus manager are running; shutter and tap
        // handling wait for it.
        mCameraState = IDLE;
        mUI.onPreviewStarted(true);
        startFaceDetection();
    }

    public void stopPreview() {
        // Device calls happen only when a preview was running, but the state and focus manager are
        // reset in every case.
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            stopFaceDetection();
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.stopPreview();
            mUI.onPreviewStarted(false);
        }
        mCameraState = PREVIEW_STOPPED;
        if (mFocusManager != null) {
            mFocusManager.onPreviewStopped();
        }
    }

    public void setPreviewBlocked(boolean blocked) {
        mPreviewBlocked = blocked;
        if (blocked) {
            stopPreview();
        } else {
            // The photo view may have deleted the last capture.
            Uri last = AppSettings.readLastCaptureUri(mActivity);
            // A last-capture Uri that no longer names a file or media entry is cleared, so the
            // gallery button does not point at a deleted photo.
            if (last != null && !isValidDataUri(last)) {
                mUI.setCaptureUri(null);
            }
            startPreview();
        }
    }

    /**
     * Hardware face boxes, when the settings ask for them and the camera finds faces.
     */
    private void startFaceDetection() {
        // Needs both the setting and hardware support. stopFaceDetection tests the same pair
        // before stopping.
        if (!getDefaultPreferences().getBoolean(AppSettings.key_settings_facedetection, false)
                || mParameters.getMaxNumDetectedFaces() <= 0) {
            return;
        }
        // The UI itself is the face callback and draws the boxes.
        mCameraDevice.setFaceDetectionCallback(mUI);
        mCameraDevice.startFaceDetection();
        mUI.onStartFaceDetection(mCameraDisplayOrientation, isFrontCamera());
    }

    private void stopFaceDetection() {
        if (mParameters.getMaxNumDetectedFaces() > 0
                && getDefaultPreferences().getBoolean(AppSettings.key_settings_facedetection, false)) {
            mCameraDevice.stopFaceDetection();
            mUI.clearFaces();
        }
    }

    /**
     * Frames go to the UI (face tracking for masks) in reused buffers.
     */
    public boolean startPreviewCallback() {
        if (mCameraDevice == null) {
            return false;
        }
        Camera.Size size = mParameters.getPreviewSize();
        // One buffer holds a whole frame. For a 1280x720 frame in NV21, at 12 bits per pixel:
        // 1280*720*12/8 = 1382400 bytes.
        int bytes = size.width * size.height * ImageFormat.getBitsPerPixel(mParameters.getPreviewFormat()) / 8;
        // A null callback empties the camera's buffer queue, so it never holds more than these.
        mCameraDevice.setPreviewDataCallbackWithBuffer(null);
        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            mCameraDevice.addCallbackBuffer(new byte[bytes]);
        }
        // The UI is attached last, after all buffers are queued.
        mCameraDevice.setPreviewDataCallbackWithBuffer(mUI);
        return true;
    }

    public void stopPreviewCallback() {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDataCallbackWithBuffer(null);
        }
    }

    public void onCameraPickerClicked(int cameraId) {
        // Picking the current camera, or picking while paused, does nothing.
        if (mPaused || cameraId == mCameraId) {
            return;
        }
        mCameraState = SWITCHING_CAMERA;
        closeCamera();
        mCameraId = cameraId;
        mPreferences.setLocalId(mActivity, cameraId);
        // The preview restarts only if the new camera opened.
        if (openCamera()) {
            startPreview();
        }
    }

    public int getCameraId() {
        return mCameraId;
    }

    public boolean isFrontCamera() {
        Camera.CameraInfo info = getCameraInfo();
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraState() {
        return mCameraState;
    }

    public boolean isCameraIdle() {
        // A stopped preview also counts as idle; only focusing, a snapshot or a switch make the
        // camera busy.
        return mCameraState == IDLE || mCameraState == PREVIEW_STOPPED;
    }

    /**
     * Torch or off; the choice is kept under the key PhotoUI reads it back from.
     */
    public void setFlashMode(boolean on) {
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // The choice is stored even when the camera is closed or lacks the mode, so
        // setCameraParameters applies it on the next open.
        mPreferences.putString(KEY_FLASH_MODE, mode);
        if (mCameraDevice != null && CameraUtil.isSupported(mode, mParameters.getSupportedFlashModes())) {
            mParameters.setFlashMode(mode);
            mCameraDevice.setParameters(mParameters);
        }
    }

    public void changeExposureCompensation(int value) {
        // The value is not stored, so it lasts until the next open reapplies the stored exposure.
        if (mCameraDevice == null || value < mParameters.getMinExposureCompensation()
                || value > mParameters.getMaxExposureCompensation()) {
            return;
        }
        mParameters.setExposureCompensation(value);
        mCameraDevice.setParameters(mParameters);
    }

    /**
     * Returns the zoom index the camera took.
     */
    public int onZoomChanged(int index) {
        if (mPaused || mCameraDevice == null) {
            return index;
        }
        // The index is clamped to 0..getMaxZoom(); with a maximum of 30, 45 becomes 30 and -2
        // becomes 0. While paused the index comes back unchanged and nothing is set.
        int zoom = Math.max(0, Math.min(index, mParameters.getMaxZoom()));
        mParameters.setZoom(zoom);
        mCameraDevice.setParameters(mParameters);
        return zoom;
    }

    public void enableRecordingLocation(boolean enable) {
        // apply() writes the setting in the background; the location manager switches at once.
        getDefaultPreferences().edit().putBoolean(KEY_GEO_TAG, enable).apply();
        mLocationManager.recordLocation(enable);
    }

    public boolean isFocusAreaSupported() {
        return mFocusManager != null && mFocusManager.isFocusAreaSupported();
    }

    public void onSingleTapUp(View view, int x, int y) {
        // Taps focus only while a preview runs and no snapshot or switch is under way.
        if (mPaused || mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == SWITCHING_CAMERA || mCameraState == PREVIEW_STOPPED) {
            return;
        }
        mFocusManager.onSingleTapUp(x, y);
    }

    // FocusOverlayManager.Listener
    @Override
    public void autoFocus() {
        mCameraDevice.autoFocus(new CameraManager.CameraAFCallback() {
            @Override
            public void onAutoFocus(boolean focused, CameraManager.CameraProxy camera) {
                // A result arriving after pause is dropped.
                if (mPaused) {
                    return;
                }
                // Only FOCUSING goes back to IDLE, so a snapshot started in the meantime keeps its
                // state.
                if (mCameraState == FOCUSING) {
                    mCameraState = IDLE;
                }
                mFocusManager.onAutoFocus(focused);
            }
        });
        // Set after the request is handed to the camera; tap and shutter checks read it.
        mCameraState = FOCUSING;
    }

    @Override
    public void cancelAutoFocus() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.cancelAutoFocus();
        // Cancelling returns a focusing camera to IDLE, then the focus manager's current mode and
        // areas are pushed again.
        if (mCameraState == FOCUSING) {
            mCameraState = IDLE;
        }
        setFocusParameters();
    }

    @Override
    public void setFocusParameters() {
        if (mCameraDevice == null) {
            return;
        }
        applyFocusParameters();
        mCameraDevice.setParameters(mParameters);
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
        // Also refused while the after-capture view blocks the preview.
        if (mPaused || mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == PREVIEW_STOPPED || mPreviewBlocked) {
            return;
        }
        mFocusManager.onShutterButtonFocus(pressed);
    }

    /**
     * Starts the self-timer when one is set (a press while it counts starts it again), else takes
     * the picture once focus allows.
     */
    @Override
    public void onShutterButtonClick() {
        if (mPaused || mCameraDevice == null || mCameraState == SWITCHING_CAMERA
                || mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == PREVIEW_STOPPED
                || mPreviewBlocked || mActivity.getStorageSpaceBytes() <= LOW_STORAGE_BYTES) {
            return;
        }
        // The timer setting holds whole seconds as a string; 0 shoots at once.
        int seconds = Integer.parseInt(mPreferences.getString(CameraSettings.KEY_TIMER,
                mActivity.getString(R.string.pref_camera_timer_default)));
        // A press during a countdown cancels it, and the lines below start the countdown again or
        // shoot.
        if (mUI.isCountingDown()) {
            mUI.cancelCountDown();
        }
        if (seconds > 0) {
            // The countdown's sound plays unless the shutter is muted.
            mUI.startCountDown(seconds, !isShutterMute());
        } else {
            mFocusManager.doSnap();
        }
    }

    @Override
    public void onCountDownFinished() {
        // A countdown ending after pause or close takes no picture.
        if (mCameraDevice != null && !mPaused) {
            mFocusManager.doSnap();
        }
    }

    private boolean isShutterMute() {
        return AppSettings.getBoolean(mActivity, KEY_SHUTTER_MUTE);
    }

    /**
     * A grid of shots takes each one from the preview; a single shot asks the camera for a JPEG.
     */
    @Override
    public boolean capture() {
        if (mPaused || mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == SWITCHING_CAMERA) {
            return false;
        }
        // Orientation is frozen at capture, so turning the device during decoding does not change
        // the saved photo.
        mCaptureOrientation = mOrientation;
        mAfterCaptureShown = false;
        // The old capture file is deleted, so a failed write cannot leave the previous photo in
        // its place.
        new File(mActivity.getCacheDir(), AppContants.sTempCaptureFilename).delete();
        mUI.enableShutter(false);
        mUI.captureStarted();
        // A grid shot is cut from the preview frame. No JPEG comes back and the camera state stays
        // as it is; the UI finishes the cell and calls resetCapture.
        if (mUI.isCapturePreview()) {
            mJpegData = null;
            mUI.capturePreview();
            mUI.animateFlash();
            return true;
        }
        Camera.CameraInfo info = getCameraInfo();
        int sensor = info == null ? 0 : info.orientation;
        // Back camera: sensor 90 held at 90 gives (90 + 90) % 360 = 180. Front camera: the turn is
        // subtracted because the sensor faces the user, so sensor 270 at 90 gives (270 - 90 + 360)
        // % 360 = 180, and at 0 gives 270.
        mParameters.setRotation(isFrontCamera() ? (sensor - mOrientation + 360) % 360 : (sensor + mOrientation) % 360);
        setGpsParameters(mLocationManager.getCurrentLocation());
        mCameraDevice.setParameters(mParameters);
        mCameraDevice.enableShutterSound(!isShutterMute());
        // The state is set before takePicture, so taps and shutter presses are refused until
        // onJpegTaken.
        mCameraState = SNAPSHOT_IN_PROGRESS;
        mCameraDevice.takePicture(new CameraManager.CameraShutterCallback() {
            @Override
            public void onShutter(CameraManager.CameraProxy camera) {
                mUI.animateFlash();
            }
        }, new CameraManager.CameraPictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, CameraManager.CameraProxy camera) {
                onJpegTaken(data);
            }
        });
        return true;
    }

    private void setGpsParameters(Location location) {
        // Old GPS tags are removed on every capture, so a missing location never reuses the
        // previous one.
        mParameters.removeGpsData();
        if (location != null) {
            mParameters.setGpsLatitude(location.getLatitude());
            mParameters.setGpsLongitude(location.getLongitude());
            // Altitude is 0 when unknown, and the time goes from milliseconds to seconds
            // (1700000000123 becomes 1700000000).
            mParameters.setGpsAltitude(location.hasAltitude() ? location.getAltitude() : 0);
            mParameters.setGpsTimestamp(location.getTime() / 1000);
            mParameters.setGpsProcessingMethod(location.getProvider());
        }
    }

    /**
     * The camera stopped its preview for the picture; it starts again while the JPEG is decoded,
     * and the decoded bitmaps go through the UI's filters.
     */
    private void onJpegTaken(byte[] jpeg) {
        if (mPaused) {
            return;
        }
        mJpegData = jpeg;
        // The camera has already stopped its preview for the picture. Setting PREVIEW_STOPPED
        // keeps startPreview from calling stopPreview on it and re-enables taps and the shutter.
        mCameraState = PREVIEW_STOPPED;
        startPreview();
        // A calling app gets only the full photo, so no quick bitmap is decoded for it.
        DecodeBitmapTask.ThumbType thumb = mIsImageCaptureIntent
                ? DecodeBitmapTask.ThumbType.NONE : DecodeBitmapTask.ThumbType.IMAGE;
        new DecodeBitmapTask(mCameraDisplayOrientation, mCaptureOrientation, isFrontCamera(), thumb,
                mUI.getPreviewScreenPixels(), new DecodeBitmapTask.OnDecodeBitmapTaskListener() {
            @Override
            public void onLoadThumbBitmap(Bitmap bitmap, boolean isCancelled) {
                // The quick bitmap reaches the UI first, flagged as a thumb.
                if (!isCancelled && !mPaused) {
                    mUI.captureBitmap(bitmap, true);
                }
            }

            @Override
            public void onLoadBitmap(Bitmap bitmap, boolean isCancelled) {
                if (isCancelled || mPaused) {
                    return;
                }
                // A failed decode ends the capture, which re-enables the shutter.
                if (bitmap == null) {
                    mActivity.showAlertSaveFailed("Capture", MediaSaveService.ERROR_WRITE);
                    resetCapture(false);
                    return;
                }
                mUI.captureBitmap(bitmap, false);
            }
        }).execute(jpeg);
    }

    /**
     * Called by the UI for each photo it finished; more is true while a grid still has empty cells.
     */
    public void resetCapture(boolean more) {
        // Only the last photo of a capture re-enables the shutter; grid cells in between keep it
        // off.
        if (!more) {
            mUI.captureFinished();
            mUI.enableShutter(true);
        }
    }

    public int getCaptureOrientation() {
        return mCaptureOrientation;
    }

    /**
     * The filtered photo from the UI: the quick one shows the after-capture view, the full one is
     * written to the capture file and, as the settings say, to the gallery; an app that asked for
     * an image gets it instead.
     */
    @Override
    public void onBitmapTaken(Bitmap bitmap, boolean isThumb, int picindex, int col, int row) {
        if (mPaused || bitmap == null) {
            return;
        }
        SharedPreferences prefs = getDefaultPreferences();
        boolean autoSave = prefs.getBoolean(AppSettings.key_settings_auto_save, false);
        boolean showAfterCapture = AppSettings.readShowAfterCapture(mActivity);
        File file = new File(mActivity.getCacheDir(), AppContants.sTempCaptureFilename);
        Uri fileUri = Uri.fromFile(file);
        // A calling app's thumbs are ignored; the full bitmap is delivered and the activity
        // finishes.
        if (mIsImageCaptureIntent) {
            if (!isThumb) {
                deliverToCaller(bitmap);
            }
            return;
        }
        // The first bitmap to arrive, quick or full, opens the view with the file Uri even though
        // the full photo has not been written yet.
        if (showAfterCapture && !mAfterCaptureShown) {
            mAfterCaptureShown = true;
            mActivity.goToAfterCapture(fileUri, bitmap, autoSave, false, col, row);
        }
        // Quick bitmaps go no further; only the full one is written and saved.
        if (isThumb) {
            return;
        }
        // A failed write stops here without a gallery save.
        if (!writeCaptureFile(bitmap, file)) {
            mActivity.showAlertSaveFailed("Capture", MediaSaveService.ERROR_WRITE);
            mUI.showThumbLoading(false);
            return;
        }
        mUI.sendCaptureEvent();
        // With the after-capture view on and auto-save off, saving is left to that view, which
        // reports back through onMediaSaved.
        if (autoSave || !showAfterCapture) {
            saveToGallery(bitmap, fileUri);
        } else {
            mUI.showThumbLoading(false);
        }
    }

    /**
     * The JPEG's own tags (place, camera) are kept; the orientation is the device's at capture.
     */
    private boolean writeCaptureFile(Bitmap bitmap, File file) {
        // A preview capture has no JPEG and so starts with empty tags.
        ExifInterface exif = mJpegData == null ? new ExifInterface() : Exif.getExif(mJpegData);
        exif.setOrientation(mCaptureOrientation);
        try {
            exif.writeExif(bitmap, file.getPath());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return false;
        }
    }

    /**
     * Straight to the gallery, with the logo the photo view would have drawn.
     */
    private void saveToGallery(final Bitmap bitmap, Uri fileUri) {
        if (mMediaSaveService == null) {
            // Reached when the save service has not connected yet.
            mActivity.showAlertSaveFailed("Capture", MediaSaveService.ERROR_INSERT);
            return;
        }
        // The logo is drawn only into a mutable bitmap, since drawing into an immutable one
        // throws.
        if (AppSettings.getBoolean(mActivity, AppSettings.key_settings_logo) && bitmap.isMutable()) {
            LogoController.drawLogo(mActivity, bitmap);
        }
        mMediaSaveService.saveBitmapToGallery(bitmap, mCaptureOrientation, fileUri, null,
                new MediaSaveService.OnMediaSavedListener() {
                    @Override
                    public void onMediaSaved(Uri uri) {
                        mActivity.saveDone(uri);
                        mUI.showThumbLoading(false);
                        // saveDone and the loading indicator run first in every case; a null Uri
                        // then shows the service's last error code.
                        if (uri == null) {
                            mActivity.showAlertSaveFailed("Capture", MediaSaveService.errorCode);
                            return;
                        }
                        mUI.setCaptureUri(uri);
                        mUI.setCaptureThumbnail(bitmap, true);
                        mActivity.notifyNewMedia(uri);
                    }
                });
    }

    /**
     * A photo the after-capture view saved is the last capture behind the gallery button.
     */
    public void onMediaSaved(Uri uri, Bitmap photo) {
        mUI.setCaptureUri(uri);
        mUI.setCaptureThumbnail(photo, true);
    }

    /**
     * The photo goes to the caller's output Uri, or comes back as a small bitmap in "data".
     */
    private void deliverToCaller(Bitmap bitmap) {
        Uri output = mActivity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            File file = new File(mActivity.getCacheDir(), AppContants.sTempCaptureFilename);
            InputStream in = null;
            OutputStream out = null;
            try {
                // The photo is written to the cache file first, with its tags, then copied byte
                // for byte to the caller's Uri.
                if (!writeCaptureFile(bitmap, file)) {
                    throw new IOException("no capture file");
                }
                in = new FileInputStream(file);
                out = mActivity.getContentResolver().openOutputStream(output);
                byte[] buffer = new byte[16 * 1024];
                int n;
                // read returns -1 at the end, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Closed inside the try so a failed close counts as a failure, then nulled so
                // finally does not close it again.
                out.close();
                out = null;
                mActivity.setResultEx(Activity.RESULT_OK);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot write " + output, e);
                mActivity.setResultEx(Activity.RESULT_CANCELED);
            } finally {
                ImageUtil.closeSilently(in);
                ImageUtil.closeSilently(out);
            }
        } else {
            // The scale keeps about INLINE_BITMAP_PIXELS pixels and never enlarges. For 4000x3000
            // (12000000 pixels): sqrt(51200 / 12000000) ≈ 0.0653, giving about 261x196 ≈ 51156
            // pixels.
            float scale = (float) Math.min(1.0, Math.sqrt((double) INLINE_BITMAP_PIXELS
                    / (bitmap.getWidth() * bitmap.getHeight())));
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            // This small bitmap carries no EXIF, so the capture orientation is applied to its
            // pixels.
            m.postRotate(mCaptureOrientation);
            Bitmap small = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            mActivity.setResultEx(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", small));
        }
        // The activity finishes whether delivery worked or not; the result code tells the caller.
        mActivity.finish();
    }

    public boolean isImageCaptureIntent() {
        return mIsImageCaptureIntent;
    }

    public void onCaptureCancelled() {
        mActivity.setResultEx(Activity.RESULT_CANCELED, new Intent());
        mActivity.finish();
    }

    /**
     * Opens a saved photo in the after-capture view, where it can be shared or deleted.
     */
    public void viewImage(Uri uri) {
        // A stale or null Uri is ignored.
        if (uri == null || !isValidDataUri(uri)) {
            return;
        }
        // The photo is already saved, so auto-save is passed as true; 1, 1 describes a single
        // photo.
        mActivity.goToAfterCapture(uri, null, true, false, 1, 1);
        mActivity.saveDone(uri);
    }

    /**
     * True while the Uri still names a file or a media entry.
     */
    public boolean isValidDataUri(Uri uri) {
        if (ImageUtil.isFileUri(uri)) {
            // A file Uri is valid while its file exists; any other Uri is queried through the
            // resolver.
            return new File(uri.getPath()).exists();
        }
        Cursor cursor = null;
        try {
            cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
            // A query error or an empty result means the entry is gone.
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            ImageUtil.closeSilently(cursor);
        }
    }

    public boolean onBackPressed() {
        return mUI.onBackPressed();
    }

    /**
     * Volume keys and the camera key take pictures; a focus key or a held volume key focuses first.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_FOCUS:
                // Volume and focus keys only start focusing on press; a repeat count of 0 keeps a
                // held key from repeating it. The volume keys shoot on release.
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonClick();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                    // The centre key focuses and then presses the on-screen shutter, which goes
                    // through the normal click handling.
                    mUI.pressShutterButton();
                }
                return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // A volume key shoots on release only while the on-screen shutter is enabled, so a
                // full save queue blocks it too.
                if (mFirstTimeInitialized && mUI.isShutterButtonEnabled()) {
                    onShutterButtonClick();
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized) {
                    onShutterButtonFocus(false);
                }
                return true;
        }
        return false;
    }

    private SharedPreferences getDefaultPreferences() {
        // The default shared preferences, separate from the camera-scoped mPreferences, hold the
        // geo-tag, face-detection and auto-save settings.
        return PreferenceManager.getDefaultSharedPreferences(mActivity);
    }
}

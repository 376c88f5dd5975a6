/*
 * Records the camera preview to video. onResume checks the camera permission, opens the back
 * camera (or the front one when there is no back camera), sets its display orientation and gives
 * the renderer the rotated frame size. The renderer reports its SurfaceTexture on the GL thread;
 * the preview is then attached and started on the UI thread, and each new frame requests a render.
 * Recording gives the encoder the renderer's frame size and the GL context captured with the
 * texture. When the encoder finishes, a written file is copied into the media store, the private
 * file is deleted and the button is enabled again.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.milevex.analytics.FirebaseTracker;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLPreviewRenderer;
import com.milevex.jimage.media.encoder.MediaEncoder;
import com.milevex.jimage.media.encoder.TextureVideoEncoder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraHolder;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.FileUtil;

/**
 * The video camera: the camera preview through the GL renderer, and one button that starts and
 * stops recording it. The renderer hands each frame to the encoder, which writes an mp4 into the
 * app's Movies folder; a finished file goes to the shared Movies folder through the media store.
 */
public class CameraActivity extends Activity implements GLPreviewRenderer.OnPreviewSurfaceTextureListener,
        SurfaceTexture.OnFrameAvailableListener, CameraManager.CameraOpenErrorCallback,
        MediaEncoder.OnFinishedListener {
    private static final String TAG = "VideoCameraActivity";
    /**
     * Request code of the permission screen, checked in onActivityResult.
     */
    private static final int REQ_CODE_CAMERA_PERMISSION = 1;

    private GLSurfaceView mPreview;
    private GLPreviewRenderer mRenderer;
    private TextureVideoEncoder mEncoder;
    private Button mRecordButton;

    /**
     * Null until a camera opens and again after onPause; the UI-thread preview callback and
     * startRecording check it first.
     */
    private CameraManager.CameraProxy mCamera;
    /**
     * The preview's GL context, which the encoder's context shares.
     */
    private volatile EGLContext mSharedContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_camera);

        mRenderer = new GLPreviewRenderer(this);
        mRenderer.setFilterRenderer(new GLFilterRenderer(this));
        mRenderer.setOnPreviewSurfaceTextureListener(this);
        mEncoder = new TextureVideoEncoder();
        mRenderer.setVideoEncoder(mEncoder);

        mPreview = (GLSurfaceView) findViewById(R.id.video_preview);
        mPreview.setEGLContextClientVersion(2);
        mPreview.setRenderer(mRenderer);
        // Frames are drawn only on requestRender, which onFrameAvailable calls for each camera
        // frame.
        mPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mRecordButton = (Button) findViewById(R.id.btn_record);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action by the encoder's state, not by the button label.
                if (mEncoder.isStarted()) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });

        FirebaseTracker.sendEvent(this, FirebaseTracker.Event.SCREEN_VIDEO);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission the permission screen comes first; a refusal finishes this.
        if (!PermissionManager.checkSelfPermission(this, PermissionManager.RequestPermission.CAMERA)) {
            PermissionActivity.startActivityForResult(this, PermissionManager.RequestPermission.CAMERA, REQ_CODE_CAMERA_PERMISSION);
            return;
        }
        // If the camera fails to open, mCamera stays null and the later texture callback starts no
        // preview.
        mPreview.onResume();
        openCamera();
        FirebaseTracker.setCurrentScreen(this, FirebaseTracker.Event.SCREEN_VIDEO);
    }

    @Override
    protected void onPause() {
        // Recording is stopped before the GL thread pauses and the camera is released.
        if (mEncoder.isStarted()) {
            stopRecording();
        }
        // The renderer learns that the preview has stopped before its GL thread pauses.
        mRenderer.onPreviewStarted(false);
        // The GL thread is paused once this returns, so the renderer's texture can go.
        mPreview.onPause();
        mRenderer.release();
        CameraHolder.instance().release();
        // Clearing these makes startRecording and the texture callback do nothing until the next
        // resume sets them again.
        mCamera = null;
        mSharedContext = null;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal ends the screen; after a grant, onResume runs again and opens the camera.
        if (requestCode == REQ_CODE_CAMERA_PERMISSION && resultCode != RESULT_OK) {
            finish();
        }
    }

    private void openCamera() {
        CameraHolder holder = CameraHolder.instance();
        int cameraId = holder.getBackCameraId();
        // -1 means there is no back camera, so the front one is used.
        if (cameraId == -1) {
            cameraId = holder.getFrontCameraId();
        }
        mCamera = holder.open(this, cameraId, this);
        // Null when the camera could not be opened; nothing more is set up.
        if (mCamera == null) {
            return;
        }
        Camera.CameraInfo info = holder.getCameraInfo()[cameraId];
        // getRotation gives 0..3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        int orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the rotation is compensated the other way;
            // e.g. sensor 270 with display 90 gives (360 - 0) % 360 = 0.
            orientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // E.g. a back sensor at 90 gives 90 with the display at 0, and 0 with the display at
            // 90.
            orientation = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(orientation);

        // The texture comes rotated to the display, so the frame is the preview size turned the
        // same way.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // E.g. a 1280x720 preview at orientation 90 gives a 720x1280 frame.
        if (orientation % 180 == 0) {
            mRenderer.setFrameSize(size.width, size.height);
        } else {
            mRenderer.setFrameSize(size.height, size.width);
        }
        mRenderer.setDisplayOrientation(orientation);
    }

    /**
     * Called on the GL thread when the renderer has made the camera's texture.
     */
    @Override
    public void onPreviewSurfaceTextureCreated(final SurfaceTexture surfaceTexture, int textureId) {
        // Read here because this runs on the GL thread, where the renderer's context is current;
        // volatile makes the value visible to the UI thread.
        mSharedContext = EGL14.eglGetCurrentContext();
        surfaceTexture.setOnFrameAvailableListener(this);
        // The camera is driven from the UI thread, where openCamera and onPause also use mCamera.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCamera == null) {
                    return;
                }
                mCamera.setPreviewTexture(surfaceTexture);
                mCamera.startPreview();
                // The renderer is told only once the camera is previewing into its texture.
                mRenderer.onPreviewStarted(true);
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // requestRender makes the GL thread draw the new frame.
        mRenderer.frameReady();
        mPreview.requestRender();
    }

    private void startRecording() {
        // There is nothing to record before the camera opens and the renderer has created its
        // texture.
        if (mCamera == null || mSharedContext == null) {
            return;
        }
        // The name comes from the local time to the second; the US locale keeps the digits ASCII.
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        // App-specific storage; the shared copy is made only when the encoder finishes.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
        try {
            // The encoder draws in a context that shares the preview's, at the renderer's rotated
            // frame size, and reports back to this activity when it finishes.
            mEncoder.start(file, mRenderer.getFrameWidth(), mRenderer.getFrameHeight(), mSharedContext, this);
        } catch (IOException e) {
            Log.e(TAG, "cannot start recording", e);
            return;
        }
        mRecordButton.setText(R.string.video_stop);
        FirebaseTracker.sendEvent(this, FirebaseTracker.Event.RECORDING);
    }

    /**
     * The button waits until the file is finished and published.
     */
    private void stopRecording() {
        mEncoder.stop();
        mRecordButton.setText(R.string.video_record);
        mRecordButton.setEnabled(false);
    }

    @Override
    public void onEncoderFinished(File file, boolean written) {
        // When nothing was written, the file is not published.
        if (written) {
            publish(file);
        }
        // The private file is deleted after any publish attempt and also when nothing was written.
        file.delete();
        // The button is re-enabled through the UI thread because this callback need not run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecordButton.setEnabled(true);
            }
        });
    }

    /**
     * Copies the recording into a new media store entry in the shared Movies folder.
     */
    private void publish(File file) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        // From Android 10 the entry is placed by relative path and kept pending, hidden from other
        // apps, until the copy is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        } else {
            // Before Android 10 the entry names its target path directly, so the public folder is
            // created first.
            File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            movies.mkdirs();
            values.put(MediaStore.Video.Media.DATA, new File(movies, file.getName()).getPath());
        }
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Null when the media store refuses the entry.
        if (uri == null) {
            Log.e(TAG, "cannot add " + file + " to the media store");
            return;
        }
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
            // Writes the recording through the entry's descriptor.
            FileUtil.moveVideoFile(pfd, file.getPath());
            pfd.close();
        } catch (Exception e) {
            Log.e(TAG, "cannot copy " + file + " to " + uri, e);
            // A failed copy removes the half-made entry.
            resolver.delete(uri, null, null);
            return;
        }
        // Clearing the pending flag makes the finished video visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
    }

    @Override
    public void onCameraDisabled(int cameraId) {
        // Every camera failure shows the same message, and leaving the dialog finishes the
        // activity.
        CameraUtil.showErrorAndFinish(this, R.string.video_cannot_connect_camera);
    }

    @Override
    public void onDeviceOpenFailure(int cameraId) {
        CameraUtil.showErrorAndFinish(this, R.string.video_cannot_connect_camera);
    }

    @Override
    public void onReconnectionFailure(CameraManager mgr) {
        CameraUtil.showErrorAndFinish(this, R.string.video_cannot_connect_camera);
    }
}

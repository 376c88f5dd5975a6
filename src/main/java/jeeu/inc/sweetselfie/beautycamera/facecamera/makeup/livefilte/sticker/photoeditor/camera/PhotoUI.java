/*
 * Builds and drives the photo-capture screen: it inflates the layout, wires each on-screen control
 * to the PhotoModule controller or to a submenu controller, and sizes the GL preview and its
 * bottom bar for the chosen screen layout. The constructor and initCameraControl attach listeners
 * once, while onCameraOpened, followed by initCameraSettings, reloads button states, zoom and
 * exposure range from preferences and Camera.Parameters each time a camera opens. Taps, flings,
 * focus and face callbacks arrive here and are routed to blur, focus, the submenus or the shutter.
 * A capture goes out through PreviewController and comes back in onCapturedBitmap, where
 * multi-capture cells are gathered in CaptureView, decorated with filter info, logo and time
 * stamp, and passed to the OnPictureTakenListener. Camera preview frames go to
 * PreviewCallbackProcessor except while a capture is running.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renlarex.engine.PreviewCallbackProcessor;
import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;
import com.milevex.utils.DisplayUtil;
import com.selnovex.sphere.analytics.ParamBuilder;

import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.CameraPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ImageLoader;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.LauncherActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.CameraRootView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.CountDownView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.FaceView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.FocusIndicator;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.PieRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.RenderOverlay;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui.ZoomRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.FilterController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.MaskController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.PreviewController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ScreenLayoutController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.SubMenuListener;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.TimeStampController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.CameraControls;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.CaptureView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.DragButton;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.FixedAspectRatioFrameLayout;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.MultiToggleButton;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.RotateImageView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.TimeStampRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.TimeTickHelper;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.ShapeUtil;

/**
 * One instance is registered as the callback for the pie menu, gestures, focus manager, texture
 * view, location, display flips, preview frames, face detection and PreviewController captures, so
 * flags such as mIsTouchFocus, mIsTouchBlur, mIsCaptureStarted and mIsSwitchingCamera are shared
 * between those callbacks.
 */
public class PhotoUI implements PieRenderer.PieListener, PreviewGestures.SingleTapListener,
        PreviewGestures.FlingListener, FocusOverlayManager.FocusUI, TextureView.SurfaceTextureListener,
        LocationManager.Listener, CameraRootView.MyDisplayListener,
        CameraManager.CameraPreviewDataCallback, CameraManager.CameraFaceDetectionCallback, PreviewController.OnCaptureListener {
    private static final String TAG = "PhotoUI";

    /**
     * Longest side in pixels passed to ImageLoader.loadConstrainedBitmap when mLoadThumbRunnable
     * reloads the last saved capture for the thumbnail.
     */
    public static final int THUMB_MAX_SIDE_LENGTH = 300;

    static final int MIN_BOTTOM_SIZE = 144;

    private PhotoModule mController;
    private CameraActivity mActivity;
    private View mRootView;
    private ComboPreferences mPreferences;
    private ShutterButton mShutterButton;
    private GLSurfaceView mCameraPreview;
    private PreviewController mPreviewController;

    private RenderOverlay mRenderOverlay;
    private CameraControls mCameraControls;
    private View mFlashOverlay;
    private ImageView mCaptureAnimView;

    // preview layout width and height.
    private int mPreviewWidth = 0;
    /**
     * Both stay 0 until the first layout pass; updatePreviewAspectRatio and
     * onSurfaceTextureAvailable skip setTransformMatrix while either is 0.
     */
    private int mPreviewHeight = 0;
    private Matrix mMatrix = null;
    /**
     * Long side over short side of the camera frame; updatePreviewAspectRatio keeps it at 1 or
     * more, so 0.75 is stored as about 1.333.
     */
    private float mAspectRatio = 4f / 3f;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Guards mSurfaceTexture inside the TextureView callbacks and is handed out through
     * getSurfaceTextureLock.
     */
    private final Object mSurfaceTextureLock = new Object();
    /**
     * Last fitted texture size reported to the size listener; setTransformMatrix compares against
     * it so the listener only hears about real changes.
     */
    private float mSurfaceTextureUncroppedWidth;
    private float mSurfaceTextureUncroppedHeight;
    private PieRenderer mPieRenderer;
    private ZoomRenderer mZoomRenderer;
    private PreviewGestures mGestures;
    private FaceView mFaceView;
    private FixedAspectRatioFrameLayout mPreviewLayout;
    /**
     * True from a camera-switch tap until the posted re-enable runnable runs; it blocks a second
     * switch, the filter-name animation and the drawing of the blur circle.
     */
    private boolean mIsSwitchingCamera = false;
    private CaptureView mCaptureView;
    /**
     * URI of the last saved capture; the gallery button opens it and initCameraSettings compares
     * against it to avoid reloading the same thumbnail.
     */
    private Uri mThumbnailUri;
    private DragButton mClearButton;
    private TimeStampRenderer mTimeStampRenderer;
    private TimeTickHelper mTimeTickHelper;

    /**
     * Receives the fitted, uncropped texture size computed by setTransformMatrix; the constructor
     * registers the face view here.
     */
    public interface SurfaceTextureSizeChangedListener {
        public void onSurfaceTextureSizeChanged(int uncroppedWidth, int uncroppedHeight);
    }

    /**
     * Called from onCapturedBitmap with picindex always 0 and with col and row already swapped to
     * match the capture orientation.
     */
    public interface OnPictureTakenListener {
        public void onBitmapTaken(Bitmap bitmap, boolean isThumb,
                                  int picindex, int col, int row);
    }

    /**
     * Read from app settings in initCameraSettings; here it is only reported in the capture
     * analytics event.
     */
    private boolean mShowAfterCapture = true;

    private SurfaceTextureSizeChangedListener mSurfaceTextureSizeListener;
    private OnPictureTakenListener mOnPictureTakenListener;

    /**
     * Recomputes the transform only when the preview frame's measured size differs from the stored
     * one, so plain relayouts of the same size do not call onPreviewRectChanged again.
     */
    private View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            if (mPreviewWidth != width || mPreviewHeight != height) {
                mPreviewWidth = width;
                mPreviewHeight = height;
                setTransformMatrix(mPreviewWidth, mPreviewHeight);
            }
        }
    };

    /**
     * Posted on the main handler with a 500 ms delay by initCameraSettings; it reads mThumbnailUri
     * when it runs, so a URI changed before then is the one loaded, and a null result leaves the
     * thumbnail as it was.
     */
    private Runnable mLoadThumbRunnable = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = ImageLoader.loadConstrainedBitmap(mThumbnailUri, mActivity, THUMB_MAX_SIDE_LENGTH, null, true);
            if (bitmap != null) {
                setCaptureThumbnail(bitmap);
            }
        }
    };
    /**
     * Only used to run the flash overlay animation in animateFlash.
     */
    private final AnimationManager mAnimationManager;

    private View mSettingButton;
    private View mSwitchCameraButton;
    private View mPreviewCover;
    private MultiToggleButton mLomoButton;
    private MultiToggleButton mBlurButton;
    private MultiToggleButton mTimerButton;

    private MultiToggleButton mBeautyButton;

    private PreferenceGroup mPreferenceGroup;
    private ToggleButton mFlashButton;
    private ToggleButton mExposureButton;
    private Toast mNotSelectableToast;
    private ImageView mGalleryButton;
    private RotateImageView mThumbView;
    private CountDownView mCountDownView;
    private ScreenLayoutController mScreenLayoutController;
    private FilterController mFilterController;
    private MaskController mMaskController;
    private Handler mMainHandler;
    private int mPreviousBeautySeekBarVisibility = View.GONE;
    private int mPreviousExposureContainerVisibility = View.GONE;
    /**
     * Set by captureStarted and cleared by resetCaptureUI; while true, onPreviewFrame stops
     * feeding frames to the processor but still returns their buffers.
     */
    private boolean mIsCaptureStarted = false;
    private TimeStampController mTimeStampController;
    private SeekBar mExposureSeekBar;
    private View mExposureContainer;
    private TextView mExposureValueText;
    /**
     * The minimum is the offset between seek bar progress and compensation value: progress = value
     * - mMinExposure, so value 0 with a minimum of -12 sits at progress 12.
     */
    private int mMinExposure;
    private int mMaxExposure;

    /**
     * The dialog currently shown by showClearDialog or showLocationDialog; onPause dismisses it
     * and clears the field.
     */
    private AlertDialog mDialog;
    private int mZoomMax;
    /**
     * Zoom ratios indexed by zoom index, as returned by the camera; ZoomChangeListener reads the
     * entry for the index the controller accepts.
     */
    private List<Integer> mZoomRatios;

    /**
     * Views are looked up and helpers created in a fixed order: initCameraControl, called near the
     * end, builds the submenu controllers around mPreviewController, adds the time-stamp renderer
     * to mRenderOverlay, and gives the time-stamp controller mCameraControls and mTimeTickHelper,
     * so all of those must already exist when it runs.
     */
    public PhotoUI(CameraActivity activity, PhotoModule controller,
                   ComboPreferences preferences, View root) {
        mActivity = activity;
        mController = controller;
        mPreferences = preferences;
        mRootView = root;
        mActivity.getLayoutInflater().inflate(R.layout.photo_module2,
                (ViewGroup) mRootView, true);
        mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
        mFlashOverlay = mRootView.findViewById(R.id.flash_overlay);
        mCaptureAnimView = (ImageView) mRootView.findViewById(R.id.review_image);

        mCameraPreview = (GLSurfaceView) mRootView.findViewById(R.id.gl_surface_preview);

        mPreviewLayout = (FixedAspectRatioFrameLayout) mRootView.findViewById(R.id.preview_layout);
        // Registered before the first layout so the first measured size of the preview frame
        // triggers setTransformMatrix.
        mPreviewLayout.addOnLayoutChangeListener(mLayoutListener);
        mPreviewController = new PreviewController(mActivity);
        // Passing this as the capture listener is what routes finished captures back to
        // onCapturedBitmap.
        mPreviewController.init(mCameraPreview, this);

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);

        // Without the stub mFaceView stays null; the face calls that check for null then do
        // nothing.
        ViewStub faceViewStub = (ViewStub) mRootView.findViewById(R.id.face_view_stub);
        if (faceViewStub != null) {
            faceViewStub.inflate();
            mFaceView = (FaceView) mRootView.findViewById(R.id.face_view);
            setSurfaceTextureSizeChangedListener(mFaceView);
        }

        mCameraControls = (CameraControls) mRootView.findViewById(R.id.camera_controls);

        mAnimationManager = new AnimationManager();
        // Main-looper handler for delayed UI work: the thumbnail load, blur reset, delayed blur
        // placement and message-box dismissal.
        mMainHandler = new Handler(mActivity.getMainLooper());

        // setOrientation uses the processor without a null check, so it must be created here.
        mPreviewCallbackProcessor = new PreviewCallbackProcessor(mActivity);
        mTimeTickHelper = new TimeTickHelper(mActivity);
        initCameraControl();

        mPreviewCover = mRootView.findViewById(R.id.preview_cover);
    }

    /**
     * Sizes the preview frame from the screen width and gives the rest of the screen to the bottom
     * control bar, with a minimum bar height from resources. aspectRatio is height over width
     * here, so previewHeight = screenWidth × aspectRatio. The three colour cases depend on whether
     * the bar had to overlap the preview and whether the preview fills the whole screen height.
     */
    private void updatePreviewLayout(float aspectRatio) {
        // A square layout (1.0) is sized as 4:3, so the frame and the bottom bar use the 4:3
        // height.
        aspectRatio = Math.max(aspectRatio, 4f / 3f);
        int screenWidth = mRootView.getWidth();
        int screenHeight = mRootView.getHeight();
        final int minBottomSize = mActivity.getResources().getDimensionPixelSize(R.dimen.camera_preview_bottom_bar_min_height);
        // Example: on a 1080×1920 root, 4:3 gives previewHeight 1440 and a 480 px bar; 16:9 gives
        // 1920 and a bar of 0, which is raised to the minimum and so overlaps the preview.
        int previewHeight = (int) (screenWidth * aspectRatio);
        int bottomSize = screenHeight - previewHeight;
        boolean notEnough = bottomSize < minBottomSize;
        if (notEnough) {
            bottomSize = minBottomSize;
        }

        FrameLayout.LayoutParams previewFrameParams = (FrameLayout.LayoutParams) mPreviewLayout.getLayoutParams();
        // When the preview would be taller than the screen, the frame gets width 0 and
        // MATCH_PARENT height instead of MATCH_PARENT in both directions.
        if (previewFrameParams != null && previewHeight > screenHeight) {
            previewFrameParams.width = 0;
            previewFrameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            previewFrameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            previewFrameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The frame layout takes the inverse, width over height: 4:3 here becomes 0.75.
        mPreviewLayout.setAspectRatio(1f / aspectRatio);
        View bottomControl = mRootView.findViewById(R.id.control_bottom);
        ViewGroup.LayoutParams layoutParams = bottomControl.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = bottomSize;
            bottomControl.setLayoutParams(layoutParams);
        }
        // Overlap with a full-height preview gives a transparent bar over a black root; overlap
        // with a shorter preview gives a translucent white bar over a white root; no overlap gives
        // an opaque white bar over a black root.
        if (notEnough) {
            if (previewHeight >= screenHeight) {
                bottomControl.setBackgroundColor(0);
                mRootView.setBackgroundColor(0xFF000000);
            } else {
                bottomControl.setBackgroundColor(0x3fffffff);
                mRootView.setBackgroundColor(0xFFFFFFFF);
            }
        } else {
            bottomControl.setBackgroundColor(0xFFFFFFFF);
            mRootView.setBackgroundColor(0xFF000000);
        }

        // The bottom icons are tinted white only in the transparent-bar case, where they sit
        // directly on the camera image; in every other case the tint is cleared.
        int[] bottomIcons = {R.id.btn_lomo, R.id.btn_blur, R.id.btn_timer, R.id.btn_beauty,
                             R.id.btn_switch_camera, R.id.btn_multicapture, R.id.btn_mask};
        for (int i = 0; i < bottomIcons.length; i++) {
            View iconView = bottomControl.findViewById(bottomIcons[i]);
            if (iconView instanceof ImageView) {
                ImageView icon = (ImageView) iconView;
                if (notEnough && previewHeight >= screenHeight) {
                    icon.setColorFilter(0xFFFFFFFF);
                } else {
                    icon.setColorFilter(0x00000000);
                }
            }
        }
    }

    /**
     * Holds a single listener, so a call here replaces the face view that the constructor
     * registered.
     */
    public void setSurfaceTextureSizeChangedListener(SurfaceTextureSizeChangedListener listener) {
        mSurfaceTextureSizeListener = listener;
    }

    /**
     * Normalizes the ratio to long side over short side, so portrait and landscape frame sizes
     * give the same value, and only recomputes the transform once the layout has a size. Zero or
     * negative ratios are logged and ignored.
     */
    public void updatePreviewAspectRatio(float aspectRatio) {
        if (aspectRatio <= 0) {
            Log.e(TAG, "Invalid aspect ratio: " + aspectRatio);
            return;
        }
        if (aspectRatio < 1.0f) {
            aspectRatio = 1.0f / aspectRatio;
        }
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            // Update transform matrix with the new aspect ratio.
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                setTransformMatrix(mPreviewWidth, mPreviewHeight);
            }
        }
    }

    /**
     * Fits a texture of mAspectRatio inside width × height, using the long side along the longer
     * dimension. Example with 4:3: a 1920×1080 layout gives 1440×1080 and a 1080×1920 layout gives
     * 1080×1440. The controller is always given the full layout rectangle, not the fitted size, on
     * every call.
     */
    private void setTransformMatrix(int width, int height) {
        float scaledTextureWidth, scaledTextureHeight;
        if (width > height) {
            scaledTextureWidth = Math.min(width, (int) (height * mAspectRatio));
            scaledTextureHeight = Math.min(height, (int) (width / mAspectRatio));
        } else {
            scaledTextureWidth = Math.min(width, (int) (height / mAspectRatio));
            scaledTextureHeight = Math.min(height, (int) (width * mAspectRatio));
        }

        // The listener is told only when the fitted size changes, and it receives the sizes cast
        // to int.
        if (mSurfaceTextureUncroppedWidth != scaledTextureWidth ||
                mSurfaceTextureUncroppedHeight != scaledTextureHeight) {
            mSurfaceTextureUncroppedWidth = scaledTextureWidth;
            mSurfaceTextureUncroppedHeight = scaledTextureHeight;
            if (mSurfaceTextureSizeListener != null) {
                mSurfaceTextureSizeListener.onSurfaceTextureSizeChanged(
                        (int) mSurfaceTextureUncroppedWidth,
                        (int) mSurfaceTextureUncroppedHeight);
            }
        }

        RectF rect = new RectF(0, 0, width, height);
        mController.onPreviewRectChanged(CameraUtil.rectFToRect(rect));
    }

    protected Object getSurfaceTextureLock() {
        return mSurfaceTextureLock;
    }

    /**
     * Frame size and display rotation go to both the GL preview controller and the frame
     * processor; only the processor also receives the horizontal flip flag.
     */
    public void setPreviewSize(int width, int height, int displayRotation, boolean flipHorizontal) {
        mPreviewController.setFrameSize(width, height, displayRotation);
        if (mPreviewCallbackProcessor != null) {
            mPreviewCallbackProcessor.setPreviewSize(width, height);
            mPreviewCallbackProcessor.setDisplayOrientation(displayRotation);
            mPreviewCallbackProcessor.setFlipHorizontal(flipHorizontal);
        }
    }

    /**
     * recipient is true when the same texture object is delivered again; the controller's
     * onPreviewUIReady is then skipped so it runs once per new texture, while the transform is
     * still recomputed if the layout has been measured.
     */
    @Override
    public void onSurfaceTextureAvailable(
            SurfaceTexture surface, int width, int height) {
        synchronized (mSurfaceTextureLock) {
            Log.v(TAG, "SurfaceTexture ready. st = " + surface);
            boolean recipient = (surface == null ? false :
                    surface.equals(mSurfaceTexture));
            mSurfaceTexture = surface;
            if (!recipient)
                mController.onPreviewUIReady();
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                setTransformMatrix(mPreviewWidth, mPreviewHeight);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(
            SurfaceTexture surface, int width, int height) {
    }

    /**
     * Clears the stored texture under the lock before telling the controller; returning true lets
     * the TextureView release the texture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mSurfaceTextureLock) {
            mSurfaceTexture = null;
            mController.onPreviewUIDestroyed();
            Log.w(TAG, "SurfaceTexture destroyed");
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    public View getRootView() {
        return mRootView;
    }

    /**
     * Runs on each camera open. The pie, zoom renderer and gesture handler are created only the
     * first time, so switching cameras does not stack extra renderers on the overlay, while the
     * zoom flag, zoom state and all control states are refreshed for the new camera. params must
     * not be null here because its zoom support is read directly.
     */
    public void onCameraOpened(PreferenceGroup prefGroup, ComboPreferences prefs,
                               Camera.Parameters params, CameraPreference.OnPreferenceChangedListener listener) {
        long startTime = System.currentTimeMillis();
        if (mPieRenderer == null) {
            mPieRenderer = new PieRenderer(mActivity);
            mPieRenderer.setPieListener(this);
            mRenderOverlay.addRenderer(mPieRenderer);
        }
        mMenuListener = listener;
        if (mZoomRenderer == null) {
            mZoomRenderer = new ZoomRenderer(mActivity);
            mRenderOverlay.addRenderer(mZoomRenderer);
        }
        if (mGestures == null) {
            mGestures = new PreviewGestures(mActivity, mMainHandler
                    , this, this, mZoomRenderer, mPieRenderer, mTimeStampRenderer);
            mRenderOverlay.setGestures(mGestures);
        }
        mGestures.setZoomEnabled(params.isZoomSupported());
        mGestures.setRenderOverlay(mRenderOverlay);
        mRenderOverlay.requestLayout();
        // Runs after mZoomRenderer is guaranteed to exist, since initializeZoom returns early
        // without it.
        initializeZoom(params);
        mPreferenceGroup = prefGroup;
        mPreferences = prefs;
        initCameraSettings(prefGroup, prefs, params);
        AppUtil.debugLog(TAG, "onCameraOpened, spend total time = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Each submenu block is guarded by a null check so repeated calls attach listeners only once;
     * the setting and switch buttons get fresh click listeners on every call. The order of blocks
     * matters: the screen-layout controller is handed the filter controller, the mask controller
     * is built with the filter controller, and the beauty block calls into the filter controller.
     */
    public void initCameraControl() {
        // camera capture view
        mCaptureView = (CaptureView) mActivity.findViewById(R.id.capture_view);

        // settings and camera switch
        mSettingButton = mRootView.findViewById(R.id.btn_setting);
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is stopped before the settings screen is started.
                mController.stopPreview();
                Intent settingsIntent = new Intent(mActivity, AppSettings.class);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(settingsIntent);
            }
        });
        mSwitchCameraButton = mRootView.findViewById(R.id.btn_switch_camera);
        mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles to the next camera id. Example: with 2 cameras, id 1 becomes (1 + 1) % 2
                // = 0; an out-of-range id is treated as 0 and becomes 1. With one camera or none,
                // the tap does nothing.
                if (mIsSwitchingCamera) {
                    return;
                }
                int curCameraId = mController.getCameraId();
                int numOfCams = CameraHolder.instance().getNumberOfCameras();
                if (numOfCams <= 1) {
                    return;
                }
                if (curCameraId < 0 || curCameraId >= numOfCams) {
                    curCameraId = 0;
                }
                int newCameraId = (curCameraId + 1) % numOfCams;
                // The button is disabled and the flag set before the picker callback; the runnable
                // posted to the button clears both on a later pass of the main loop, so repeated
                // taps in between are ignored.
                mSwitchCameraButton.setEnabled(false);
                mIsSwitchingCamera = true;
                mCaptureView.backup();
                if (mMenuListener != null) {
                    mMenuListener.onCameraPickerClicked(newCameraId);
                }
                mCaptureView.restore();
                mSwitchCameraButton.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsSwitchingCamera = false;
                        mSwitchCameraButton.setEnabled(true);
                    }
                });
            }
        });
        // With one camera the switch button is disabled and shown at half opacity.
        if (CameraHolder.instance().getNumberOfCameras() <= 1) {
            mSwitchCameraButton.setEnabled(false);
            mSwitchCameraButton.setAlpha(0.5f);
        }

        // Clear All
        if (mClearButton == null) {
            mClearButton = (DragButton) mRootView.findViewById(R.id.btn_clear);
            mClearButton.setOnDragButtonListener(new DragButton.OnDragButtonListener() {
                @Override
                public void onDragFinished(View v) {
                    // The position the button was dragged to is saved so it can be restored on the
                    // next start.
                    AppSettings.writeClearPosition(mActivity, v.getX(), v.getY());
                }

                @Override
                public void onClick(View v) {
                    showClearDialog();
                }
            });

            if (mPreviewLayout != null) {
                // Runs after layout; if the preview frame has no size yet the saved position is
                // not applied and the button stays where the layout put it. The drag area is the
                // parent's width by the preview's height, the saved position defaults to the
                // current one, and negative coordinates are clamped to 0.
                mPreviewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreviewLayout.getWidth() == 0
                                || mPreviewLayout.getHeight() == 0) {
                            return;
                        }
                        View parent = (View) mClearButton.getParent();
                        mClearButton.setBoundary(0, 0, parent.getWidth(), mPreviewLayout.getHeight());
                        mClearButton.bringToFront();
                        PointF pos = AppSettings.readClearPosition(mActivity, mClearButton.getX(), mClearButton.getY());
                        if (pos.x < 0) pos.x = 0;
                        if (pos.y < 0) pos.y = 0;
                        mClearButton.setX(pos.x);
                        mClearButton.setY(pos.y);
                    }
                });
            }
        }

        // screen layout
        if (mScreenLayoutController == null) {
            mScreenLayoutController = new ScreenLayoutController(mActivity,
                    mRootView,
                    mPreviewController);
            mScreenLayoutController.setOnSubMenuListener(mOnSubMenuVisibilityChangedListener);
            mScreenLayoutController.setOnTakePictureListener(mOnTakePictureListener);
            mScreenLayoutController.setOnShowMessageBoxListener(mOnShowMessageboxListener);
            // A layout change resizes the preview, updates blur availability and the filter list,
            // and gives the capture view its grid: one cell in multi-filter mode, otherwise row ×
            // col cells.
            mScreenLayoutController.setScreenLayoutListener(new SubMenuListener.OnScreenLayoutListener() {
                @Override
                public void onScreenLayoutChanged(
                        int itemId, int row, int col, float aspectRatio,
                        boolean multiFilter, boolean multiCapture) {
                    updatePreviewLayout(aspectRatio);
                    boolean enableBlur = mScreenLayoutController.isSupportedBlur();
                    mBlurButton.setEnabled(enableBlur);
                    // When the layout does not support blur, the blur button is disabled and post
                    // blur is blocked in the preview controller, which also makes
                    // isTouchBlurEnabled return false.
                    mPreviewController.blockPostBlur(!enableBlur);
                    View listButton = mRootView.findViewById(R.id.btn_filter);
                    listButton.setEnabled(!multiFilter);
                    if (mCaptureView != null) {
                        if (multiFilter) {
                            mCaptureView.setScreenLayout(1, 1, aspectRatio);
                        } else {
                            mCaptureView.setScreenLayout(row, col, aspectRatio);
                        }
                    }
                    mTimeStampRenderer.setRatio(aspectRatio);
                }

                @Override
                public void onMultiCaptureTypeChanged(boolean isIndividualLayout) {
                    // Switching between capture types drops any cells already collected.
                    mCaptureView.clear();
                    mCaptureView.setCaptureAtOnce(isIndividualLayout);
                }
            });
            mScreenLayoutController.setOnFilterChangedListener(new SubMenuListener.OnFilterChangedListener() {
                @Override
                public void onFilterChanged(int screenLayoutId, String layoutName, int index) {
                    startFilterChangeAnimation(layoutName);
                }
            });
        }

        // filter
        if (mFilterController == null) {
            mFilterController = new FilterController(mActivity, mRootView, mPreviewController);
            mFilterController.setOnSubMenuListener(mOnSubMenuVisibilityChangedListener);
            mFilterController.setOnTakePictureListener(mOnTakePictureListener);
            mFilterController.setFilterChangedListener(new SubMenuListener.OnFilterChangedListener() {
                @Override
                public void onFilterChanged(int itemId, String filterName, int index) {
                    // The filter name is not animated while a camera switch is in progress or when
                    // no name is given.
                    if (filterName != null && !mIsSwitchingCamera) {
                        startFilterChangeAnimation(filterName);
                    }
                }
            });
            mScreenLayoutController.setFilterController(mFilterController);
        }

        // mask controller
        if (mMaskController == null) {
            mMaskController = new MaskController(mActivity, mRootView, mPreviewController, mFilterController);
            mMaskController.setOnSubMenuListener(mOnSubMenuVisibilityChangedListener);
            mMaskController.setOnTakePictureListener(mOnTakePictureListener);
            mMaskController.setOnShowMessageBoxListener(mOnShowMessageboxListener);
            mMaskController.setMaskChangedListener(new SubMenuListener.OnMaskChangedListener() {
                // The logo image is updated first. A non-zero layout id starts frame delivery and
                // the processor with the mask controller as its face-detector callback, but only
                // if the controller reports that the preview callback started; layout id 0 stops
                // both.
                @Override
                public void onMaskChanged(int layoutId, int maskId, int index, boolean isLogoEnabled) {
                    if (mPreviewCallbackProcessor == null) return;
                    mCaptureView.setLogoImage(maskId);
                    if (layoutId != 0) {
                        if (mController.startPreviewCallback()) {
                            mPreviewCallbackProcessor.setFaceDetectorCallback(mMaskController);
                            mPreviewCallbackProcessor.start();
                        }
                    } else {
                        mController.stopPreviewCallback();
                        mPreviewCallbackProcessor.stop();
                    }
                }
            });
        }

        // Created here, before onCameraOpened hands it to the gesture handler and before
        // initCameraSettings uses the time-stamp controller.
        if (mTimeStampRenderer == null) {
            mTimeStampRenderer = new TimeStampRenderer(mActivity, mTimeTickHelper);
            mRenderOverlay.addRenderer(mTimeStampRenderer);
        }

        if (mTimeStampController == null) {
            mTimeStampController = new TimeStampController(mActivity, mCameraControls, mTimeStampRenderer, mTimeTickHelper);
        }

        // lomo
        if (mLomoButton == null) {
            mLomoButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_lomo);
            mLomoButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int which, boolean isChecked) {
                    // The selected index of the multi-state button is passed straight to the
                    // filter controller as the lomo level.
                    mFilterController.setLomo(which);
                }
            });
        }

        // blur
        if (mBlurButton == null) {
            mBlurButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_blur);
            mBlurButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int which, boolean isChecked) {
                    // Any index above 0 means blur is on; the state is applied to the preview and
                    // saved first. Before a camera has opened the pie renderer is null and nothing
                    // else happens. When turned on, the blur is placed at the pie's focus point
                    // 500 ms later without notifying the controller; when turned off, the focus
                    // indicator is cleared.
                    boolean isBlurOn = which > 0;
                    mPreviewController.enablePostBlur(isBlurOn);
                    CameraSettings.writeBlur(mPreferences, isBlurOn);
                    if (mPieRenderer == null) {
                        return;
                    }
                    mPieRenderer.enableBlur(isBlurOn);
                    if (isBlurOn) {
                        if (mPieRenderer != null) {
                            mMainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBlurPosition(mPieRenderer.getFocusX(), mPieRenderer.getFocusY(), false);
                                }
                            }, 500L);
                        }
                    } else {
                        if (mFilterController != null) {
                            clearFocus();
                        }
                    }
                }
            });
        }

        // beauty
        if (mBeautyButton == null) {
            mBeautyButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_beauty);
            // The beauty control starts off with its seek bar hidden; initCameraSettings then
            // applies the stored per-camera state.
            mBeautyButton.setChecked(false);
            mFilterController.showBeautySeekBar(false);
            mBeautyButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int which, boolean isChecked) {
                    boolean isBeautyOn = which > 0;
                    CameraPreferences.writeBeautyEnable(mPreferences, isBeautyOn);
                    showBeautySeekBar(isBeautyOn);
                }
            });
        }

        // timer
        if (mTimerButton == null) {
            mTimerButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_timer);
            mTimerButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int which, boolean isChecked) {
                    // The selected index is written into the timer preference and the countdown
                    // view is refreshed; taps before a camera has opened, when no preference group
                    // exists, are ignored.
                    if (mPreferenceGroup == null) {
                        return;
                    }
                    ListPreference preference = mPreferenceGroup.findPreference(CameraSettings.KEY_TIMER);
                    if (preference != null) {
                        preference.setValueIndex(which);
                        updateCountDownTimer();
                    }
                }
            });
        }

        // flash
        if (mFlashButton == null) {
            mFlashButton = (ToggleButton) mRootView.findViewById(R.id.toggle_flash);
            mFlashButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mController.setFlashMode(isChecked);
                }
            });
        }

        // gallery
        if (mGalleryButton == null) {
            mGalleryButton = (ImageView) mRootView.findViewById(R.id.btn_gallery);
            mGalleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens whatever URI is current, which is null after the thumbnail has been
                    // reset.
                    mController.viewImage(mThumbnailUri);
                }
            });
        }

        View homeButton = mRootView.findViewById(R.id.btn_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current activity finishes and the launcher starts in a fresh task
                    // without its loading screen.
                    mActivity.finish();
                    Intent launcherIntent = new Intent(mActivity, LauncherActivity.class);
                    launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    launcherIntent.putExtra(LauncherActivity.SHOW_LOADING_SCREEN, false);
                    mActivity.startActivity(launcherIntent);

                    // The new-item indicator countdown drops by one per tap while the indicator is
                    // visible and is never written below 0: a count of 1 is saved as 0, while a
                    // count of 0 becomes -1 and is not saved.
                    if (mRootView.findViewById(R.id.indi_new_home).getVisibility() == View.VISIBLE) {
                        int count = AppSettings.readLauncherNewIndicatorCountDown(mActivity);
                        if (--count >= 0) {
                            AppSettings.writeLauncherNewIndicatorCountDown(mActivity, count);
                        }
                    }
                }
            });
            // The indicator is shown only while the stored countdown is above 0.
            if (AppSettings.readLauncherNewIndicatorCountDown(mActivity) > 0) {
                mRootView.findViewById(R.id.indi_new_home).setVisibility(View.VISIBLE);
            }
        }

        mThumbView = (RotateImageView) mRootView.findViewById(R.id.preview_thumb);
    }

    /**
     * Runs on every camera open after onCameraOpened has created the renderers. Controllers are
     * initialized before resetCaptureUI, which uses the screen-layout and time-stamp controllers.
     * The preview layout update is posted to the root view so it reads the root's width and height
     * after layout.
     */
    public void initCameraSettings(PreferenceGroup prefGroup, ComboPreferences prefs, Camera.Parameters params) {
        mIsTouchCaptureMode = AppSettings.readTouchCapture(mActivity);
        if (mFilterController != null) {
            mFilterController.initialize(prefs);
        }
        if (mScreenLayoutController != null) {
            mScreenLayoutController.initialize();
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    updatePreviewLayout(mScreenLayoutController.getAspectRatio());
                }
            });
        }
        if (mMaskController != null) {
            mMaskController.initialize();
        }
        if (mTimeStampController != null) {
            mTimeStampController.initialize();
        }

        resetCaptureUI();

        int lomo = CameraSettings.readLomo(prefs);
        mLomoButton.setSelectIndex(lomo);
        mBlurButton.setSelectIndex(CameraSettings.readBlur(prefs) ? 1 : 0);

        // beauty
        boolean beautyEnabled = prefs.getBoolean("pref_camera_beauty_enable_key", mController.isFrontCamera());
        // When the stored state already matches the button, the seek bar and beauty value are
        // applied here; otherwise it is setChecked below that changes the state.
        if (beautyEnabled == mBeautyButton.isChecked()) {
            showBeautySeekBar(beautyEnabled);
        }
        mBeautyButton.setChecked(beautyEnabled);

        // timer
        if (prefGroup != null) {
            ListPreference timerPref = prefGroup.findPreference(CameraSettings.KEY_TIMER);
            // The timer button shows the preference's current index and the countdown view is
            // refreshed to match.
            mTimerButton.setSelectIndex(timerPref.getCurrentIndex());
            updateCountDownTimer();
        }

        // flash
        if (CameraUtil.isSupported(Camera.Parameters.FLASH_MODE_TORCH, params.getSupportedFlashModes())) {
            mFlashButton.setVisibility(View.VISIBLE);
        } else {
            mFlashButton.setVisibility(View.GONE);
        }

        if (Camera.Parameters.FLASH_MODE_TORCH.equals(
                mPreferences.getString(
                        "pref_camera_video_flashmode_key",
                        mActivity.getString(R.string.pref_camera_flashmode_default)))) {
            mFlashButton.setChecked(true);
        } else {
            mFlashButton.setChecked(false);
        }

        // exposure
        if (params != null) {
            // Kept in fields for the listeners, which are made once but serve each camera's range.
            mMinExposure = params.getMinExposureCompensation();
            mMaxExposure = params.getMaxExposureCompensation();
            int exposureCompensation = params.getExposureCompensation();
            boolean isExposureEnabled = AppSettings.readExposureEnabled(mActivity);
            if (mExposureButton == null) {
                mExposureButton = (ToggleButton) mRootView.findViewById(R.id.toggle_exposure);
                mExposureButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Turning exposure off also resets the compensation to 0 in preferences
                        // and on the camera and moves the bar to the position of 0, which is
                        // -mMinExposure, for example progress 12 for a range of -12..12.
                        mExposureContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        if (!isChecked) {
                            CameraSettings.writeExposure(mPreferences, 0);
                            mController.changeExposureCompensation(0);
                            mExposureSeekBar.setProgress(0 - mMinExposure);
                        }
                        AppSettings.writeExposureEnabled(mActivity, isChecked);
                    }
                });
            }
            if (mExposureContainer == null) {
                mExposureContainer = mRootView.findViewById(R.id.container_exposure);
            }
            if (mExposureValueText == null) {
                mExposureValueText = (TextView) mRootView.findViewById(R.id.exposure_value);
            }
            if (mExposureSeekBar == null) {
                mExposureSeekBar = (SeekBar) mRootView.findViewById(R.id.seekbar_exposure);
                mExposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress maps back to a compensation value, which is shown as a
                        // percentage of the matching end of the range. Example with range -12..12:
                        // progress 18 is value 6, shown as 50%; progress 6 is value -6, shown as
                        // -50%. A zero range end shows 0%.
                        mController.changeExposureCompensation(progress + mMinExposure);
                        int ratio = 0;
                        int value = progress + mMinExposure;
                        if (value >= 0) {
                            ratio = mMaxExposure != 0 ? value * 100 / mMaxExposure : 0;
                        } else {
                            ratio = mMinExposure != 0 ? -(value * 100 / mMinExposure) : 0;
                        }
                        mExposureValueText.setText(ratio + "%");
                        mFilterController.startFilterValueAnimation(mExposureSeekBar, mExposureValueText);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        mExposureSeekBar.setAlpha(1.0f);
                        if (mExposureValueText != null) {
                            mExposureValueText.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The value is written to preferences only when the touch ends, while the
                        // camera is updated on every progress change.
                        int value = seekBar.getProgress() + mMinExposure;
                        CameraSettings.writeExposure(mPreferences, value);
                    }
                });
            }
            mExposureButton.setChecked(isExposureEnabled);
            // The new range first, so a progress past the old one is not cut down to it.
            mExposureSeekBar.setMax(mMaxExposure - mMinExposure);
            // Progress is the compensation value shifted by the minimum; for example, a current
            // value of 0 with a minimum of -12 becomes progress 12.
            mExposureSeekBar.setProgress(exposureCompensation - mMinExposure);
            mExposureSeekBar.setAlpha(1.0f);
            // The percentage text starts hidden and is shown by the seek bar touch handler.
            mExposureValueText.setAlpha(0f);
        }

        mShowAfterCapture = AppSettings.readShowAfterCapture(mActivity);

        if (mThumbView != null) {
            boolean invalidUri = true;
            Uri savedUri = AppSettings.readLastCaptureUri(mActivity);
            // A saved URI is reused only when the controller still considers it valid. A new URI
            // cancels any pending load and schedules a fresh one 500 ms later, the same URI is not
            // reloaded, and a missing or invalid URI clears the thumbnail and the stored URI.
            if (savedUri != null && mController.isValidDataUri(savedUri)) {
                invalidUri = false;
                if (!savedUri.equals(mThumbnailUri)) {
                    mThumbnailUri = savedUri;
                    mMainHandler.removeCallbacks(mLoadThumbRunnable);
                    mMainHandler.postDelayed(mLoadThumbRunnable, 500L);
                }
            }
            if (invalidUri) {
                resetCaptureThumb();
            }
        }
    }

    /**
     * Clears the in-memory URI, the image and the stored last-capture URI, so the next
     * initCameraSettings finds nothing to reload.
     */
    private void resetCaptureThumb() {
        mThumbnailUri = null;
        mThumbView.setImageBitmap(null);
        mThumbView.setVisibility(View.GONE);
        AppSettings.writeLastCaptureUri(mActivity, null);
    }

    /**
     * Frame delivery is restarted only when a mask is on, but stopping the preview always stops
     * it, before the preview controller is told.
     */
    public void onPreviewStarted(boolean started) {
        if (started) {
            if (mMaskController.isMaskOn()) {
                mController.startPreviewCallback();
            }
        } else {
            mController.stopPreviewCallback();
        }
        mPreviewController.onPreviewStarted(started);
    }

    public void updateIfNeeded() {
        if (mMaskController != null) {
            mMaskController.updateIfNeeded();
        }
    }

    /**
     * On OK, every control returns to its default. The beauty loop switches the preferences to
     * each camera's local store in turn: front cameras get beauty on with 0.5 and others off with
     * 0. The current camera's store is restored afterwards, so the reads that follow see the
     * active camera's values.
     */
    public void showClearDialog() {
        mDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.clear_confirm_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mLomoButton.setSelectIndex(0);
                        mBlurButton.setSelectIndex(0);

                        int currentCameraId = mController.getCameraId();
                        int count = CameraHolder.instance().getNumberOfCameras();
                        for (int id = 0; id < count; id++) {
                            mPreferences.setLocalId(mActivity, id);
                            float value = 0f;
                            Camera.CameraInfo cameraInfo = CameraHolder.instance().getCameraInfo()[id];
                            if (cameraInfo != null
                                    && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                CameraPreferences.writeBeautyEnable(mPreferences, true);
                                value = 0.5f;
                            } else {
                                CameraPreferences.writeBeautyEnable(mPreferences, false);
                            }
                            CameraPreferences.writeBeautyValue(mPreferences, value);
                        }
                        mPreferences.setLocalId(mActivity, currentCameraId);
                        // The beauty button is set to match the defaults just written for the
                        // active camera.
                        if (mController.isFrontCamera()) {
                            mBeautyButton.setChecked(true);
                        } else {
                            mBeautyButton.setChecked(false);
                        }
                        AppSettings.resetCameraControls(mActivity);
                        mFilterController.initialize(mPreferences);
                        mScreenLayoutController.initialize();
                        mMaskController.initialize();
                        mTimerButton.setSelectIndex(0);
                        updateCountDownTimer();
                        mExposureButton.setChecked(false);
                        mFlashButton.setChecked(false);
                        resetCaptureThumb();
                        mTimeStampController.clear();
                    }
                })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    /**
     * Shows or hides the beauty seek bar and applies the stored strength, defaulting to 0.5 on the
     * front camera and 0.4 on the back. Hiding it applies 0 to the filter without changing the
     * stored value.
     */
    private void showBeautySeekBar(boolean show) {
        mFilterController.showBeautySeekBar(show);
        if (show) {
            float defaultBeautyValue = mController.isFrontCamera() ? 0.5f : 0.4f;
            float beautyValue = mPreferences.getFloat("pref_camera_beauty_value_key", defaultBeautyValue);
            mFilterController.setBeautyValue(beautyValue);
        } else {
            mFilterController.setBeautyValue(0.0f);
        }
    }

    /**
     * The timer preference is parsed as an integer, so a non-numeric value throws. The countdown
     * view is created on first use and is visible only for values above 0.
     */
    private void updateCountDownTimer() {
        if (mPreferences == null) {
            return;
        }
        int val = Integer.parseInt(
                mPreferences.getString(
                        CameraSettings.KEY_TIMER,
                        mActivity.getString(R.string.pref_camera_timer_default)));
        if(mCountDownView == null) {
            initializeCountDown();
        }
        if (val > 0) {
            mCountDownView.setText(val);
            mCountDownView.setVisibility(View.VISIBLE);
        } else {
            mCountDownView.setText(val);
            mCountDownView.setVisibility(View.INVISIBLE);
        }
    }

    private void openMenu() {
        if (mPieRenderer != null) {
            // 2: camera is focusing
            if (mController.getCameraState() == 2) {
                mController.cancelAutoFocus();
            }
            mPieRenderer.showInCenter();
        }
    }

    public void hideUI() {
        mCameraControls.setVisibility(View.INVISIBLE);
    }

    public void showUI() {
        mCameraControls.setVisibility(View.VISIBLE);
    }

    public void showPreviewCover(boolean show) {
        if (mPreviewCover == null) return;
        if (show) {
            mPreviewCover.setVisibility(View.VISIBLE);
        } else {
            mPreviewCover.setVisibility(View.GONE);
        }
    }

    /**
     * Reports only whether the camera controls container is visible, which hideUI and showUI
     * switch.
     */
    public boolean arePreviewControlsVisible() {
        return mCameraControls.getVisibility() == View.VISIBLE;
    }

    /**
     * The controller becomes the shutter's listener, so presses go straight to PhotoModule.
     */
    public void initializeFirstTime() {
        mShutterButton.setImageResource(R.drawable.btn_jcam_shutter);
        mShutterButton.setOnShutterButtonListener(mController);
        mShutterButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only refreshes zoom; the other controls are refreshed through onCameraOpened.
     */
    public void initializeSecondTime(Camera.Parameters params) {
        initializeZoom(params);
    }

    /**
     * Yes enables location recording. No cancels the dialog, and the cancel listener then disables
     * recording, so the no button and a back press give the same result; both paths clear mDialog.
     */
    public void showLocationDialog() {
        mDialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.remember_location_title)
                        .setMessage(R.string.remember_location_prompt)
                        .setPositiveButton(R.string.remember_location_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mController.enableRecordingLocation(true);
                                mDialog = null;
                            }
                        })
                        .setNegativeButton(R.string.remember_location_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                mController.enableRecordingLocation(false);
                                mDialog = null;
                            }
                        })
                        .show();
    }


    /**
     * Returns early when zoom is unsupported or before onCameraOpened has created the renderer.
     * The displayed ratio is the entry for the current zoom index, and the change listener is
     * replaced on every call.
     */
    public void initializeZoom(Camera.Parameters params) {
        if ((params == null) || !params.isZoomSupported()
                || (mZoomRenderer == null)) return;
        mZoomMax = params.getMaxZoom();
        mZoomRatios = params.getZoomRatios();
        if(mZoomRenderer != null) {
            mZoomRenderer.setZoomMax(mZoomMax);
            mZoomRenderer.setZoom(params.getZoom());
            mZoomRenderer.setZoomValue(mZoomRatios.get(params.getZoom()));
            mZoomRenderer.setOnZoomChangeListener(new ZoomChangeListener());
        }
    }

    /**
     * The controller may return a different index from the one requested, and the displayed ratio
     * follows the returned index. While a pinch zoom is in progress the pie's focus is blocked.
     */
    private class ZoomChangeListener implements ZoomRenderer.OnZoomChangedListener {
        @Override
        public void onZoomValueChanged(int index) {
            int newIndex = mController.onZoomChanged(index);
            if (mZoomRenderer != null) {
                mZoomRenderer.setZoomValue(mZoomRatios.get(newIndex));
            }
        }

        @Override
        public void onZoomStart() {
            if (mPieRenderer != null) {
                mPieRenderer.setBlockFocus(true);
            }
        }

        @Override
        public void onZoomEnd() {
            if (mPieRenderer != null) {
                mPieRenderer.setBlockFocus(false);
            }
        }
    }

    public void animateFlash() {
        mAnimationManager.startFlashAnimation(mFlashOverlay);
    }

    public void  enableGestures(boolean enable) {
        if (mGestures != null) {
            mGestures.setEnabled(enable);
        }
    }

    /**
     * Read from app settings in initCameraSettings; when true, any tap that is not consumed by a
     * submenu also fires the shutter.
     */
    private boolean mIsTouchCaptureMode;

    /**
     * A tap first closes any open submenu and does nothing else. Otherwise it places the blur when
     * touch blur is on, or starts focus; in multi-capture mode focus is only triggered through the
     * shutter-focus path and only in touch-capture mode. Touch-capture mode then clicks the
     * shutter if it is enabled, whichever path was taken.
     */
    @Override
    public void onSingleTapUp(View view, int x, int y) {
        if ((mFilterController != null && mFilterController.onBackPressed())
                || (mScreenLayoutController != null && mScreenLayoutController.onBackPressed())
                || (mMaskController != null && mMaskController.onBackPressed())
                || (mTimeStampController != null && mTimeStampController.onBackPressed())) {
            return;
        }
        if (isTouchBlurEnabled()) {
            setBlurPosition(x, y, true);
            // Marks that this tap has already placed the blur, so onFocusStarted does not move it
            // again to the pie's focus point.
            mIsTouchBlur = true;
        } else {
            if (mScreenLayoutController.isMultiCapture()) {
                if (mIsTouchCaptureMode) {
                    mController.onShutterButtonFocus(true);
                }
            } else {
                mController.onSingleTapUp(null, x, y);
            }
        }
        if (mIsTouchCaptureMode
                && mShutterButton.isEnabled()) {
            mController.onShutterButtonClick();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float diffX = Math.abs(e1.getX() - e2.getX());
        float diffY = Math.abs(e1.getY() - e2.getY());
        // A mostly vertical swipe of more than 100 px switches camera. Example: dx 30, dy 150
        // switches, while dx 200, dy 150 goes to the screen-layout controller first and then to
        // the filter controller.
        if (diffY > diffX && diffY > 100) {
            mSwitchCameraButton.callOnClick();
            return true;
        }
        if (mFilterController == null || mScreenLayoutController == null) {
            return false;
        }
        if (!mScreenLayoutController.onFling(mRenderOverlay, e1, e2, velocityX, velocityY)) {
            return mFilterController.onFling(mRenderOverlay, e1, e2, velocityX, velocityY);
        }
        return true;
    }

    /**
     * Checked in priority order: open submenus, then the pie menu, then an image-capture intent,
     * which is cancelled. As a last resort the back press is consumed while the camera is not
     * idle.
     */
    public boolean onBackPressed() {
        if (mFilterController != null && mFilterController.onBackPressed()) {
            return true;
        } else if (mMaskController != null && mMaskController.onBackPressed()) {
            return true;
        }  else if (mScreenLayoutController != null && mScreenLayoutController.onBackPressed()) {
            return true;
        } else if (mTimeStampController != null && mTimeStampController.onBackPressed()) {
            return true;
        } else if (mPieRenderer != null && mPieRenderer.showsItems()) {
            mPieRenderer.hide();
            return true;
        } else if (mController.isImageCaptureIntent()) {
            mController.onCaptureCancelled();
            return true;
        } else {
            return !mController.isCameraIdle();
        }
    }

    public void setDisplayOrientation(int orientation) {
        if(mFaceView != null) mFaceView.setDisplayOrientation(orientation);
    }

    private int mOrientation;
    private PreviewCallbackProcessor mPreviewCallbackProcessor;
    /**
     * The raw orientation is converted by DisplayUtil and stored; getColumnByOrientation and
     * getRowByOrientation read it later. The processor must exist, which the constructor ensures.
     */
    public void setOrientation(int orientation) {
        mOrientation = DisplayUtil.getDeviceOrientation(orientation);
        mPreviewCallbackProcessor.setOrientation(mOrientation);

        if(mTimeStampRenderer != null)
            mTimeStampRenderer.setOrientation(mOrientation);

        mCaptureView.setOrientation(mOrientation);

        // The thumbnail is rotated only while it is shown.
        if (mThumbView != null && mThumbView.getVisibility() == View.VISIBLE) {
            mThumbView.setOrientation(mOrientation);
        }
    }

    public boolean isShutterPressed() {
        return mShutterButton.isPressed();
    }

    /**
     * A disabled shutter is dimmed to 40% opacity.
     */
    public void enableShutter(boolean enable) {
        if (mShutterButton != null) {
            mShutterButton.setEnabled(enable);
        }
        if (enable) {
            mShutterButton.setAlpha(1f);
        } else {
            mShutterButton.setAlpha(0.4f);
        }
    }

    public boolean isShutterButtonEnabled() {
        return mShutterButton.isEnabled();
    }
    /**
     * Takes focus in the way that matches the current touch mode before showing the pressed state.
     */
    public void pressShutterButton() {
        if (mShutterButton.isInTouchMode()) {
            mShutterButton.requestFocusFromTouch();
        } else {
            mShutterButton.requestFocus();
        }
        mShutterButton.setPressed(true);
    }
    /**
     * True only when a blur level is selected and the button is enabled, which the screen-layout
     * listener ties to blur support for the layout.
     */
    public boolean isTouchBlurEnabled() {
        return mBlurButton != null
                && mBlurButton.getSelectIndex() > 0
                && mBlurButton.isEnabled();
    }

    /**
     * Face boxes are not drawn while the pie menu is open.
     */
    @Override
    public void onPieOpened(int centerX, int centerY) {
        if(mFaceView != null) mFaceView.setBlockDraw(true);
    }

    @Override
    public void onPieClosed() {
        if(mFaceView != null) mFaceView.setBlockDraw(false);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setOnCaptureListener(OnPictureTakenListener listener) {
        mOnPictureTakenListener = listener;
    }

    /**
     * True for a grid of more than one cell; for example, 2 × 2 gives 4.
     */
    public boolean isCapturePreview() {
        return mScreenLayoutController.getMultiCaptureRow() * mScreenLayoutController.getMultiCaptureCol() > 1;
    }

    public void showThumbLoading(boolean show) {
        View thumbLoading = mRootView.findViewById(R.id.thumb_loading);
        if (thumbLoading != null) {
            thumbLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null URI clears the thumbnail and the stored URI; otherwise the URI is only stored, and
     * the image is set separately through setCaptureThumbnail.
     */
    public void setCaptureUri(Uri uri) {
        mThumbnailUri = uri;
        if (uri == null) {
            resetCaptureThumb();
        } else {
            AppSettings.writeLastCaptureUri(mActivity, uri);
        }
    }

    public void setCaptureThumbnail(Bitmap bitmap) {
        setCaptureThumbnail(bitmap, false);
    }

    /**
     * For a fresh capture the bitmap is scaled so its long side equals the gallery button's width,
     * keeping its proportions (4000×3000 with a 120 px button becomes 120×90), or copied as a
     * mutable bitmap when it is already small enough. The result is cut into a circle and shown in
     * the thumbnail view.
     */
    public void setCaptureThumbnail(Bitmap bitmap, boolean isCaptured) {
        if (bitmap != null && mGalleryButton != null) {
            if (isCaptured) {
                int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                int targetSize = mGalleryButton.getWidth();
                if (longSide > targetSize && longSide > 0 && targetSize > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            bitmap.getWidth() * targetSize / longSide,
                            bitmap.getHeight() * targetSize / longSide, true);
                } else {
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                }
            }
            Bitmap circleBmp = ShapeUtil.makeCircleBitmap(bitmap);
            mThumbView.setImageBitmap(circleBmp);
            mThumbView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen to its idle state after a capture; clearing mIsCaptureStarted lets
     * preview frames reach the processor again.
     */
    public void resetCaptureUI() {
        mCaptureView.clear();
        showThumbLoading(false);
        mSettingButton.setVisibility(View.VISIBLE);
        mScreenLayoutController.showCaptureAtOnceButton(true);
        mTimeStampController.showTimeSelectionButton(true);
        showClearButton(true);
        mIsCaptureStarted = false;
    }

    public int getPreviewScreenPixels() {
        return mCameraPreview.getWidth() * mCameraPreview.getHeight();
    }

    /**
     * The filter label prefers multi-filter, then a multi-capture grid as "Multi capture colxrow"
     * (for example col 2, row 3 gives "Multi capture 2x3"), then the selected filter name. The
     * same values are sent to two analytics trackers.
     */
    public void sendCaptureEvent() {
        boolean multiFilter = mScreenLayoutController.isMultiFilter();
        String filterName = mFilterController.getSelectedFilterName();
        if (multiFilter) {
            filterName = "Multi filter";
        } else {
            int multiCapture = mScreenLayoutController.getMultiCaptureCol() * mScreenLayoutController.getMultiCaptureRow();
            if (multiCapture > 1) {
                filterName = "Multi capture " + mScreenLayoutController.getMultiCaptureCol() + "x" + mScreenLayoutController.getMultiCaptureRow();
            }
        }
        boolean isShutterMute = AppSettings.getBoolean(mActivity, "app_pref_settings_shutter_mute_key");
        boolean isFrontCamera = mController.isFrontCamera();
        Bundle params = new Bundle();
        params.putString(FirebaseTracker.Param.SCREEN_LAYOUT, mScreenLayoutController.getAspectRatioName());
        params.putString(FirebaseTracker.Param.FILTER, filterName);
        params.putString(FirebaseTracker.Param.BEAUTY, mBeautyButton.isChecked() ? "on" : "off");
        params.putString(FirebaseTracker.Param.DDAY, mTimeStampRenderer != null && mTimeStampRenderer.isVisible() ? "on" : "off");
        params.putString(FirebaseTracker.Param.SHUTTER_MUTE, isShutterMute ? "on" : "off");
        params.putString(FirebaseTracker.Param.AFTER_CAPTURE, mShowAfterCapture ? "on" : "off");
        params.putString(FirebaseTracker.Param.CAMERA, isFrontCamera ? "Front" : "Back");
        FirebaseTracker.sendEvent(mActivity, FirebaseTracker.Event.CAPTURE, params);

        TandEvent.sendEvent(mActivity, "Capture", new ParamBuilder()
                .setParam("ScreenLayout", mScreenLayoutController.getAspectRatioName())
                .setParam("Filter", filterName)
                .setParam("beauty", mBeautyButton.isChecked() ? "on" : "off")
                .setParam("Dday", mTimeStampRenderer != null && mTimeStampRenderer.isVisible() ? "on" : "off")
                .setParam("ShutterMute", isShutterMute ? "on" : "off")
                .setParam("AfterCapture", mShowAfterCapture ? "on" : "off")
                .setParam("Camera", isFrontCamera ? "Front" : "Back"));
    }

    public boolean isMultiFilter() {
        return mScreenLayoutController.isMultiFilter();
    }

    /**
     * At 0 or 180 degrees the layout's column count is used; at 90 or 270, rows and columns swap.
     * For example, a grid with 1 row and 2 columns reports 1 column at 90 degrees.
     */
    public int getColumnByOrientation() {
        int orientation = mOrientation;
        int row = mScreenLayoutController.getMultiCaptureRow();
        int col = mScreenLayoutController.getMultiCaptureCol();
        return orientation % 180 == 0 ? col : row;
    }

    public int getRowByOrientation() {
        int orientation = mOrientation;
        int row = mScreenLayoutController.getMultiCaptureRow();
        int col = mScreenLayoutController.getMultiCaptureCol();
        return orientation % 180 == 0 ? row : col;
    }

    /**
     * Each cell of a multi-capture is stored in the capture view and then recycled right away, so
     * the capture view must have used what it needs by the time setCapturedBitmap returns. Until
     * all cells are in, the shutter is re-enabled and the controller is told to take the next one.
     * Once done, the combined bitmap continues: filter info is drawn only on full-size images, the
     * logo and time stamp are drawn only when a listener is set, and row and column are swapped
     * for 90 or 270 degrees.
     */
    @Override
    public void onCapturedBitmap(Bitmap bitmap, int orientation, boolean isThumbnail) {
        AppUtil.debugLog(TAG, "onCapturedBitmap, isThumb:" + isThumbnail + ", width(" + bitmap.getWidth() + ") height(" + bitmap.getHeight() + ")");
        if (mCaptureView.isMultiCapture()) {
            boolean captureDone = mCaptureView.setCapturedBitmap(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!captureDone) {
                enableShutter(true);
                mController.resetCapture(true);
                return;
            }
            bitmap = mCaptureView.getCapturedBitmap();
        }
        mController.resetCapture(false);
        showThumbLoading(true);
        if (!isThumbnail) {
            mFilterController.drawFilterInfo(bitmap);
        }
        if (mOnPictureTakenListener != null) {
            if (mCaptureView != null && mCaptureView.isLogoEnabled()) {
                mCaptureView.drawLogo(bitmap, orientation);
            }
            if (mTimeStampRenderer != null && mTimeStampRenderer.isVisible()) {
                mTimeStampRenderer.drawOnBitmap(bitmap, orientation);
            }
            int row = mScreenLayoutController.getMultiCaptureRow();
            int col = mScreenLayoutController.getMultiCaptureCol();
            mOnPictureTakenListener.onBitmapTaken(bitmap, isThumbnail, 0, (orientation % 180) == 0 ? col : row, (orientation % 180) == 0 ? row : col);
        }
    }

    /**
     * Shows the loading indicator before handing the camera bitmap to the shared capture path.
     */
    public boolean captureBitmap(Bitmap bitmap, boolean isMirror) {
        showThumbLoading(true);
        return capture(bitmap, isMirror);
    }

    public boolean capturePreview() {
        return capture(null, false);
    }

    /**
     * The capture count is increased before the request, so the returned done state already
     * includes this capture. A bitmap from the camera is processed as is, and the missing texture
     * flag is passed along; without a bitmap, the current preview frame is captured.
     */
    private boolean capture(Bitmap bitmap, boolean isMirror) {
        if (mCaptureView != null) {
            mCaptureView.increaseCaptureCount();
        }
        boolean isFrontCamera = mController.isFrontCamera();
        int captureOrientation = mController.getCaptureOrientation();
        if (bitmap != null) {
            mPreviewController.captureBitmap(bitmap, isMirror, isFrontCamera, captureOrientation, mSurfaceTexture == null, this);
        } else {
            mPreviewController.capturePreview(isFrontCamera, captureOrientation, this);
        }

        return mCaptureView.isCaptureDone();
    }

    public void captureStarted() {
        mIsCaptureStarted = true;
        showThumbLoading(true);
    }

    public void captureFinished() {
        resetCaptureUI();
    }

    /**
     * x and y are in preview-frame coordinates; a point outside the frame returns false and
     * changes nothing. The radius is BLUR_RADIUS times the longer side (1440 × 0.4 = 576 for a
     * 1080×1440 frame), and the circle is hidden again RESET_TOUCH_BLUR_DELAY ms after the latest
     * placement. During a camera switch only the filter's blur position is updated.
     */
    public boolean setBlurPosition(int x, int y, boolean notifyController) {
        Log.d(TAG, "setBlurPosition(), x = " + x + ", y = " + y);

        View previewLayout = mRootView.findViewById(R.id.preview_layout);
        Rect previewRect = new Rect(0, 0, previewLayout.getWidth(), previewLayout.getHeight());
        if (previewRect.contains(x, y)) {
            if (mController != null && notifyController) {
                mController.onSingleTapUp(null, x, y);
            }
            float ratio = BLUR_RADIUS;

            if (!mIsSwitchingCamera) {
                int radius = (int) (Math.max(previewRect.width(), previewRect.height()) * ratio);
                mMainHandler.removeCallbacks(mResetTouchBlur);
                mMainHandler.postDelayed(mResetTouchBlur, RESET_TOUCH_BLUR_DELAY);
                mPieRenderer.hideBlur();
                mPieRenderer.showBlur(x, y, radius, previewRect
                        , !mController.isFocusAreaSupported());
            }

            // The rectangle starts at 0,0, so these equal x and y.
            int newX = x - previewRect.left;
            int newY = y - previewRect.top;
            if (mFilterController != null) {
                mFilterController.setBlurPosition(newX, newY, previewRect.width(), previewRect.height(), ratio);
            }
            return true;
        }
        return false;
    }

    private void lockTimeStampUI(boolean isRatioChanged) {

    }

    /**
     * The clear button stays hidden while the user has hidden it in settings or while the filter
     * or layout picker is open, whatever shouldShow says.
     */
    private void showClearButton(boolean shouldShow) {
        boolean pickerShowing = (mFilterController != null &&
                mFilterController.isVisible())
                || (mScreenLayoutController != null &&
                mScreenLayoutController.isVisible());
        if (AppSettings.readClearHidden(mActivity)
                || pickerShowing) {
            mClearButton.setVisibility(View.GONE);
        } else {
            mClearButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    private Animation mFilterChangeAnim;
    private Animation mBounceAnim;
    private Animation mCaptureAnim;

    /**
     * Both name views get the text. The animation is built once, and its listener keeps the
     * container found on the first call; reset and clearAnimation restart it from the beginning
     * when a new name arrives mid-animation.
     */
    private void startFilterChangeAnimation(String name) {
        ((TextView) mActivity.findViewById(R.id.filter_name))
                .setText(name);
        ((TextView) mActivity.findViewById(R.id.filter_name_bold))
                .setText(name);
        final View nameContainer = mActivity.findViewById(R.id.filter_name_container);

        if (mFilterChangeAnim == null) {
            mFilterChangeAnim = AnimationUtils.loadAnimation(mActivity,
                    R.anim.filter_change_anim);
            mFilterChangeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    nameContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    nameContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mFilterChangeAnim.reset();
        nameContainer.clearAnimation();
        nameContainer.startAnimation(mFilterChangeAnim);
    }

    public void destroyPreviewRenderer() {

    }

    /**
     * Inflated into the preview frame on first use; the controller receives the finished callback
     * and takes the picture.
     */
    private void initializeCountDown() {
        ViewGroup parent = mPreviewLayout;
        mActivity.getLayoutInflater().inflate(R.layout.count_down_to_capture2,
                parent, true);
        mCountDownView = (CountDownView)
                mRootView.findViewById(R.id.count_down_to_capture);
        mCountDownView.setCountDownFinishedListener(mController);
    }

    public boolean isCountingDown() {
        return mCountDownView != null
                && mCountDownView.isCountingDown();
    }

    public void cancelCountDown() {
        if(mCountDownView == null)return;
        mCountDownView.cancelCountDown();
    }

    public boolean readyToCapture() {
        return true;
    }

    /**
     * Creates the countdown view on demand, so a countdown can start even before the timer button
     * has been touched.
     */
    public void startCountDown(int sec, boolean playSound) {
        if (mCountDownView == null) {
            initializeCountDown();
        }
        mCountDownView.startCountDown(sec, playSound);
    }

    public void setSwipingEnabled(boolean enable) {
    }

    /**
     * A single toast is created and reused, so repeated calls show the same toast.
     */
    public void showPreferencesToast() {
        if (mNotSelectableToast == null) {
            String str = mActivity.getResources().getString(R.string.not_selectable_in_scene_mode);
            mNotSelectableToast = Toast.makeText(mActivity, str, Toast.LENGTH_SHORT);
        }
        mNotSelectableToast.show();
    }

    /**
     * Closes the filter, layout and time-stamp submenus, stops the countdown and time ticks,
     * dismisses any dialog, pauses GL rendering and forgets the texture, so a later available
     * callback is treated as a new texture.
     */
    public void onPause() {
        if(mFilterController != null) {
            mFilterController.onBackPressed();
        }
        if(mScreenLayoutController != null) {
            mScreenLayoutController.onBackPressed();
        }
        if(mTimeStampController != null) {
            mTimeStampController.onBackPressed();
        }
        cancelCountDown();
        mTimeTickHelper.unregisterAll();
        if (mFaceView != null) mFaceView.clear();
        if(mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        mDialog = null;
        if (mCameraPreview != null) {
            mCameraPreview.onPause();
        }
        mSurfaceTexture = null;
        clearMessageBox();
    }

    public void onResume() {
        if (mCameraPreview != null) {
            mCameraPreview.onResume();
        }
    }

    /**
     * Cancels a pending thumbnail load so it cannot run after the preview controller is destroyed.
     */
    public void onDestroy() {
        mMainHandler.removeCallbacks(mLoadThumbRunnable);
        if (mPreviewController != null) {
            mPreviewController.destroy();
        }
        if(mCaptureView != null) {
            mCaptureView.clear();
        }
    }

    public void overrideSettings(final String... keyvalues) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void initDisplayChangeListener() {
        ((CameraRootView) mRootView).setDisplayChangeListener(this);
    }

    public void removeDisplayChangeListener() {
        ((CameraRootView) mRootView).removeDisplayChangeListener();
    }

    /**
     * The face view serves as the focus indicator while it holds faces; otherwise the pie renderer
     * does.
     */
    private FocusIndicator getFocusIndicator() {
        return (mFaceView != null && mFaceView.faceExists()) ? mFaceView : mPieRenderer;
    }

    /**
     * Inflated on the first showMessageBox call and reused afterwards.
     */
    private ViewGroup mMessageBox;

    /**
     * Acts only when the box is visible, and it also cancels the pending automatic dismissal.
     */
    private void clearMessageBox() {
        if (mMessageBox != null
                && mMessageBox.getVisibility() == View.VISIBLE) {
            mMainHandler.removeCallbacks(mDismissMessageBoxRunnable);
            mMessageBox.setVisibility(View.GONE);
        }
    }

    /**
     * While a submenu is open, the bottom overlay is removed and the upper bottom controls are
     * made invisible; closing it shows both again.
     */
    private SubMenuListener.OnSubMenuVisibilityChangedListener mOnSubMenuVisibilityChangedListener =
            new SubMenuListener.OnSubMenuVisibilityChangedListener() {
                @Override
                public void OnSubMenuVisibilityChanged(View view, boolean isVisible) {
                    int itemId = view != null ? view.getId() : 0;

                    View bottomOverlay = mRootView.findViewById(R.id.bottom_overlay_container);
                    if (bottomOverlay != null) {
                        bottomOverlay.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    }
                    View bottomUp = mRootView.findViewById(R.id.control_bottom_up);
                    if (bottomUp != null) {
                        bottomUp.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                    }
                }

            };

    /**
     * Submenus can fire the shutter, but not while the shutter button is disabled.
     */
    private SubMenuListener.OnTakePictureListener mOnTakePictureListener =
            new SubMenuListener.OnTakePictureListener() {
                @Override
                public void onTakePicture() {
                    if (!mShutterButton.isEnabled()) {
                        return;
                    }
                    mController.onShutterButtonClick();
                }
            };

    private SubMenuListener.OnShowMessageBoxListener mOnShowMessageboxListener =
            new SubMenuListener.OnShowMessageBoxListener() {
        // The box is attached to the root on first use. Each call sets the margin and text, fades
        // it in and restarts a 5-second timer to fade it out; tapping the box fades it out at
        // once.
        @Override
        public void showMessageBox(int resId, int bottomMargin) {
            if (mMessageBox == null) {
                View messageLayout = mActivity.getLayoutInflater().inflate(R.layout.layout_message_box,
                        (ViewGroup) mRootView, true);
                mMessageBox = (ViewGroup) messageLayout.findViewById(R.id.message_box_container);
                mMessageBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDismissMessageBoxRunnable.run();
                    }
                });
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMessageBox.getLayoutParams();
            params.bottomMargin = bottomMargin;
            mMessageBox.setLayoutParams(params);

            TextView message = (TextView) mMessageBox.findViewById(R.id.message_box_text);
            if (message != null) {
                message.setText(resId);
            }
            CameraUtil.fadeIn(mMessageBox);

            mMainHandler.removeCallbacks(mDismissMessageBoxRunnable);
            mMainHandler.postDelayed(mDismissMessageBoxRunnable, 5000);
        }

        @Override
        public void hideMessageBox() {
            clearMessageBox();
        }
    };

    private Runnable mDismissMessageBoxRunnable = new Runnable() {
        @Override
        public void run() {
            CameraUtil.fadeOut(mMessageBox);
        }
    };

    /**
     * Set by setFocusPosition and cleared when focus succeeds or fails; the focus callbacks draw
     * the indicator only when this or touch blur is active.
     */
    private boolean mIsTouchFocus;
    @Override
    public boolean hasFaces() {
        return mFaceView != null && mFaceView.faceExists();
    }

    public void clearFaces() {
        if (mFaceView != null) {
            mFaceView.clear();
        }
    }

    @Override
    public void clearFocus() {
        FocusIndicator indicator = getFocusIndicator();
        if (indicator != null) {
            indicator.clear();
        }
    }

    @Override
    public void setFocusPosition(int x, int y) {
        mIsTouchFocus = true;
        mPieRenderer.setFocus(x, y);
    }

    @Override
    public void onFocusStarted() {
        if (!isTouchBlurEnabled() && !mIsTouchFocus) {
            return;
        }
        getFocusIndicator().showStart();
        // When focus was not started by a blur tap, the blur follows the pie's focus point; the
        // tap flag is then cleared for the next focus.
        if (!mIsTouchBlur) {
            setBlurPosition(mPieRenderer.getFocusX(), mPieRenderer.getFocusY(), false);
        }
        mIsTouchBlur = false;
    }

    @Override
    public void onFocusSucceeded(boolean timeout) {
        if (!isTouchBlurEnabled() && !mIsTouchFocus) {
            return;
        }
        getFocusIndicator().showSuccess(timeout);
        mIsTouchFocus = false;
    }

    @Override
    public void onFocusFailed(boolean timeout) {
        if (!isTouchBlurEnabled() && !mIsTouchFocus) {
            return;
        }
        getFocusIndicator().showFail(timeout);
        mIsTouchFocus = false;
    }

    @Override
    public void pauseFaceDetection() {
        if(mFaceView != null) mFaceView.pause();
    }

    @Override
    public void resumeFaceDetection() {
        if(mFaceView != null) mFaceView.resume();
    }

    /**
     * Resets the face view and applies orientation and mirroring before resuming drawing.
     */
    public void onStartFaceDetection(int orientation, boolean mirror) {
        mFaceView.clear();
        mFaceView.setVisibility(View.VISIBLE);
        mFaceView.setDisplayOrientation(orientation);
        mFaceView.setMirror(mirror);
        mFaceView.resume();
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, CameraManager.CameraProxy camera) {
        for (Camera.Face f : faces) {
            if (f != null) {
                Log.d(TAG, "face, left(" + f.rect.left + "), top(" + f.rect.top + ", right(" + f.rect.right + "), bottom(" + f.rect.bottom + ")");
                if (f.leftEye != null && f.rightEye != null) {
                    Log.d(TAG, "eye left(" + f.leftEye.x + ", " + f.leftEye.y + "), right(" + f.rightEye.x + ", " + f.rightEye.y + ")");
                } else {
                    Log.d(TAG, "eye info is empty");
                }
            }
        }

        mFaceView.setFaces(faces);
    }

    @Override
    public void hideGpsOnScreenIndicator() {
    }

    @Override
    public void showGpsOnScreenIndicator(boolean hasSignal) {
    }

    /**
     * A device flip rechecks the controls' layout and then asks the controller to update the
     * camera orientation.
     */
    @Override
    public void onDisplayChanged() {
        Log.d(TAG, "Device flip detected.");
        mCameraControls.checkLayoutFlip();
        mController.updateCameraOrientation();
    }

    private CameraPreference.OnPreferenceChangedListener mMenuListener;

    /**
     * Fraction of the preview's longer side used for both the drawn blur circle and the filter's
     * blur radius.
     */
    public static float BLUR_RADIUS = 0.4f;
    private boolean mIsPreviewStarted = false;
    /**
     * Delay in milliseconds before mResetTouchBlur hides the blur circle after the last placement.
     */
    private int RESET_TOUCH_BLUR_DELAY = 1000;
    private boolean mIsTouchBlur = false;
    private Runnable mResetTouchBlur = new Runnable() {
        @Override
        public void run() {
            if (mPieRenderer != null) {
                mPieRenderer.hideBlur();
            }
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera) {
        if (!mIsPreviewStarted) {
            mIsPreviewStarted = true;
        }
        if (!mIsCaptureStarted) {
            mPreviewCallbackProcessor.onPreviewFrame(data);
        }
        camera.addCallbackBuffer(data);
    }

    private Runnable mPreviewStarted = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onPreviewStarted()");
        }
    };
}

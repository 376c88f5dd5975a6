/*
 * Runs one PhotoModule camera screen and passes it the activity's lifecycle, key, orientation,
 * configuration and activity-result events, calling the module's before and after hooks around
 * super in onPause and onResume. A captured photo is shown in a PhotoViewFragment added over the
 * preview under a fixed tag. While that fragment is present the preview is blocked, key and back
 * events reach the fragment first, and orientation updates go to it as well. Saving to the gallery
 * decodes the photo, lets the fragment draw its overlay, and hands the bitmap to a
 * MediaSaveService that is bound between onStart and onStop; success shows a toast and failure
 * shows a dialog. The activity also handles the camera permission round trip, secure lock-screen
 * launches that end on screen off, storage-space hints, a timed action bar message, and ad
 * handling that exists only when it is the task root.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ImageUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.Meri_Add_Wali_Class;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.OnFragmentListener;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PhotoViewFragment;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.AdBalanceMixer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.AdMixerInterface;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.NativeDialog;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.GcamHelper;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.UsageStatistics;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppContants;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

public class CameraActivity extends FragmentActivity implements ActionBar.OnMenuVisibilityListener, OnFragmentListener,
        PermissionManager.SetPermissionListener {
    public static final String ACTION_IMAGE_CAPTURE_SECURE =
            "android.media.action.IMAGE_CAPTURE_SECURE";
    public static final String ACTION_TRIM_VIDEO = "jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.action.TRIM";
    public static final String CAMERA_SELFIE = "camera_selfie";
    /**
     * Boolean extra that turns on secure mode when the launch action is not one of the two secure
     * actions; onCreate treats a missing extra as false.
     */
    public static final String SECURE_CAMERA_EXTRA = "secure_camera";
    /**
     * Results for this request code are dropped in onActivityResult, so neither the module nor
     * super sees them.
     */
    public static final int REQ_CODE_DONT_SWITCH_TO_PREVIEW = 142;

    public static final String MEDIA_ITEM_PATH = "media-item-path";
    /**
     * Request code for PermissionActivity, which onResume starts while the camera permission is
     * missing; any result other than RESULT_OK ends this activity as cancelled.
     */
    public static final int REQ_CODE_CAMERA_PERMMISSION = 3000;

    /**
     * Fragment tag for the after-capture PhotoViewFragment. Every lookup goes through
     * findFragmentByTag with it, so any add must use this same tag.
     */
    private static final String AFTER_CAPTURE_FRAGMENT = "PhotoViewFragment";
    protected static final String TAG = "CAM_Activity";
    private static final String INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE =
            "android.media.action.STILL_IMAGE_CAMERA_SECURE";
    /**
     * What-code of the delayed message posted by setSystemBarsVisibility and
     * onMenuVisibilityChanged. Both remove it before posting, so at most one copy from them is
     * queued.
     */
    private static final int HIDE_ACTION_BAR = 1;
    public static final int REQ_CODE_GCAM_DEBUG_POSTCAPTURE = 999;

    private static final long SHOW_ACTION_BAR_TIMEOUT_MS = 3000;


    /**
     * Static, so it is shared by every instance in the process. It starts true, ScreenOffReceiver
     * sets it back to true on each screen off, and only resetFirstStartAfterScreenOn clears it.
     */
    private static boolean sFirstStartAfterScreenOn = true;
    /**
     * Registered at most once per process, on the application context, by the first secure launch;
     * no code here unregisters it.
     */
    private static BroadcastReceiver sScreenOffReceiver;

    /**
     * Holds the fragment added by goToAfterCapture until saveDone or its removal clears it.
     * saveDone falls back to it while the tag lookup still returns null because the add
     * transaction has not run yet.
     */
    PhotoViewFragment mPhotoViewFragment;
    private PhotoModule mCurrentModule;
    private Handler mMainHandler;
    /**
     * Free storage in bytes, refreshed by updateStorageSpace. Its start value equals the 3000000
     * limit in updateStorageHint, and that method's <= test counts it as low.
     */
    private long mStorageSpaceBytes = 3000000L;
    private MediaSaveService mMediaSaveService;
    private OnActionBarVisibilityListener mOnActionBarVisibilityListener = null;
    private AlertDialog mAlertDialog;


    private ActionBar mActionBar;
    private final int DEFAULT_SYSTEM_UI_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    private OnScreenHint mStorageHint;

    private boolean mAutoRotateScreen;


    /**
     * Bound in onStart and unbound in onStop. onCreate has already built mCurrentModule by the
     * time this connects, so the module is there to receive the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AppUtil.debugLog(TAG, "onServiceConntected, MediaSaveService");
            mMediaSaveService = ((MediaSaveService.LocalBinder)iBinder).getService();
            mCurrentModule.onMediaSaveServiceConnected(mMediaSaveService);
        }

        // Android runs this when the connection to the service is lost, not as a result of
        // unbindService. It detaches the listener before dropping the reference.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppUtil.debugLog(TAG, "onServiceDisconnected, MediaSaveService");
            if (mMediaSaveService != null) {
                mMediaSaveService.setListener(null);
                mMediaSaveService = null;
            }
        }
    };

    private Intent mImageShareIntent;
    private Intent mVideoShareIntent;
    private boolean mSecureCamera;
    /**
     * Each failure is logged as a Camera/OpenFailure event with a reason label (security, open or
     * reconnect), then shows an error and finishes the activity. Only a disabled camera gets its
     * own message.
     */
    private CameraManager.CameraOpenErrorCallback mCameraOpenErrorCallback = new CameraManager.CameraOpenErrorCallback() {
        @Override
        public void onCameraDisabled(int cameraId) {
            UsageStatistics.onEvent("Camera",
                    "OpenFailure",
                    "security");
            CameraUtil.showErrorAndFinish(CameraActivity.this,
                    R.string.camera_disabled);
        }

        @Override
        public void onDeviceOpenFailure(int cameraId) {
            UsageStatistics.onEvent("Camera",
                    "OpenFailure",
                    "open");
            CameraUtil.showErrorAndFinish(CameraActivity.this,
                    R.string.cannot_connect_camera);
        }

        @Override
        public void onReconnectionFailure(CameraManager mgr) {
            UsageStatistics.onEvent("Camera",
                    "OpenFailure",
                    "reconnect");
            CameraUtil.showErrorAndFinish(CameraActivity.this,
                    R.string.cannot_connect_camera);
        }
    };

    /**
     * onCreate registers this and onDestroy unregisters it only when mSecureCamera is set, so the
     * two calls stay paired.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Callbacks keyed by request code; a second registration under the same code replaces the
     * first.
     */
    private HashMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback> mPermissionListeners = new HashMap<>();

    public void setOnActionBarVisibilityListener(OnActionBarVisibilityListener listener) {
        mOnActionBarVisibilityListener = listener;
    }

    private boolean mPendingDeletion = false;

    public static boolean isFirstStartAfterScreenOn() {
        return sFirstStartAfterScreenOn;
    }

    public static void resetFirstStartAfterScreenOn() {
        sFirstStartAfterScreenOn = false;
    }

    public void setSystemBarsVisibility(boolean visible) {
        setSystemBarsVisibility(visible, false);
    }

    /**
     * Cancels any pending hide message first, so a timer started earlier cannot act after this
     * call. The listener hears only real changes: asking for the state the bar already has does
     * nothing except the optional reschedule. With autoHide, a new HIDE_ACTION_BAR message is
     * posted 3000 ms ahead.
     */
    private void setSystemBarsVisibility(boolean visible, boolean autoHide) {
        mMainHandler.removeMessages(HIDE_ACTION_BAR);
        if (visible != mActionBar.isShowing()) {
            if (visible) {
                mActionBar.show();
            } else {
                mActionBar.hide();
            }
            if (mOnActionBarVisibilityListener != null) {
                mOnActionBarVisibilityListener.onActionBarVisibilityChanged(visible);
            }
        }
        if (visible && autoHide) {
            mMainHandler.sendEmptyMessageDelayed(HIDE_ACTION_BAR, SHOW_ACTION_BAR_TIMEOUT_MS);
        }
    }

    /**
     * While the menu is open no hide message stays queued; closing the menu restarts the 3000 ms
     * timer from that moment.
     */
    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        mMainHandler.removeMessages(HIDE_ACTION_BAR);
        if (!isVisible) {
            mMainHandler.sendEmptyMessageDelayed(HIDE_ACTION_BAR, SHOW_ACTION_BAR_TIMEOUT_MS);
        }
    }

    private void bindMediaSaveService() {
        Intent intent = new Intent(this, MediaSaveService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, so the connection
        // callback can arrive soon after onStart.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindMediaSaveService() {
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    /**
     * True for the video capture, image capture and secure image capture actions; any other
     * action, or no action, gives false.
     */
    private boolean isCaptureIntent() {
        return MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent()
                .getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(getIntent().getAction());
    }

    @Override
    public void onLowMemory() {
        // Records the low-memory warning through AppContants before the default handling runs.
        AppContants.setWarningLowMemory(this, true);

        super.onLowMemory();
    }

    @Override
    public void onCreate(Bundle icicle) {
        Log.d(TAG, "onCreate()");
        super.onCreate(icicle);
        GcamHelper.init(getContentResolver());
        // Cleared here and set in onDestroy. goToAfterCapture, saveDone and the save-failed dialog
        // check it, so they do nothing on a destroyed activity.
        mIsDestroyed = false;
        setContentView(R.layout.camera);
        // The theme's action bar overlays the preview; it starts hidden, as the camera is full
        // screen, and setSystemBarsVisibility shows it.
        mActionBar = getActionBar();
        mActionBar.hide();
        meraAD = new Meri_Add_Wali_Class(this);

        mMainHandler = new MainHandler(getMainLooper());
        Intent intent = getIntent();
        String action = intent.getAction();
        // Either secure action forces secure mode whatever the extra says; for any other launch
        // the extra decides, and a missing extra means false.
        if (ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)) {
            mSecureCamera = true;
        } else {
            mSecureCamera = intent.getBooleanExtra(SECURE_CAMERA_EXTRA, false);
        }

        if (mSecureCamera) {
            // Change the window flags so that secure camera can show when locked
            Window win = getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            win.setAttributes(params);

            // Filter for screen off so that we can finish secure camera activity
            // when screen is off.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, filter);
            // sScreenOffReceiver is static, so this check keeps later secure launches from
            // registering a second copy.
            if (sScreenOffReceiver == null) {
                sScreenOffReceiver = new ScreenOffReceiver();
                // On the application context, so it stays registered after this activity is gone.
                getApplicationContext().registerReceiver(sScreenOffReceiver, filter);
            }
        }

        mCameraModuleRootView = findViewById(R.id.camera_app_root);

        mOrientationListener = new MyOrientationEventListener(this);

        // The module must exist before onStart binds the media save service, because the
        // connection hands the service straight to it.
        mCurrentModule = new PhotoModule();
        mCurrentModule.init(this, mCameraModuleRootView);
        // show ads for startCamera
        if (isTaskRoot()) {
            mAdMixer = new AdBalanceMixer(this);
            FirebaseTracker.sendEvent(this, FirebaseTracker.Event.START_CAMERA_ON);
            TandEvent.sendEvent(this,"StartCameraOn");
        }
        // Sent on every create, unlike START_CAMERA_ON above, which is sent only for the task
        // root.
        FirebaseTracker.sendEvent(this, FirebaseTracker.Event.SCREEN_CAMERA);
        TandEvent.sendEvent(this,"Screen_Camera");

    }

    @Override
    public void setOnRequestPermissionResultCallback(int requestCode, ActivityCompat.OnRequestPermissionsResultCallback l) {
        mPermissionListeners.put(requestCode, l);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityCompat.OnRequestPermissionsResultCallback listener = mPermissionListeners.get(requestCode);
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the window manager to crossfade rather than rotate the content when the display
     * rotates.
     */
    private void setRotationAnimation() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        win.setAttributes(winParams);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        mCurrentModule.onUserInteraction();
    }

    /**
     * Starts true and turns false only in onResume, once the camera permission is granted.
     * showAlertSaveFailed reads it to add a toast while the activity is paused.
     */
    private boolean mIsPaused = true;

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        mIsPaused = true;
        // Any launch dialog still showing is dismissed and its reference dropped. The module gets
        // one hook before super.onPause and one after it, in that order.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;

        if (mAdMixer != null) {
            mAdMixer.onPause();
        }
        mOrientationListener.disable();
        mCurrentModule.onPauseBeforeSuper();
        super.onPause();
        mCurrentModule.onPauseAfterSuper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused or cancelled permission screen ends this activity with RESULT_CANCELED; after
        // a grant, the onResume that follows starts the camera. Any other code except
        // REQ_CODE_DONT_SWITCH_TO_PREVIEW goes to the module and then to super, which is where
        // FragmentActivity passes results back to its fragments.
        if (requestCode == REQ_CODE_CAMERA_PERMMISSION) {
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode != REQ_CODE_DONT_SWITCH_TO_PREVIEW) {
            mCurrentModule.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // Without the camera permission, the permission screen is started and nothing else
        // resumes. super.onResume must still be called, as Android requires, and mIsPaused stays
        // true.
        if (!PermissionManager.checkSelfPermission(this, PermissionManager.RequestPermission.CAMERA)) {
            PermissionActivity.startActivityForResult(this, PermissionManager.RequestPermission.CAMERA, REQ_CODE_CAMERA_PERMMISSION);
            super.onResume();
            return;
        }
        mIsPaused = false;
        // Reads the system auto-rotate switch on each resume and treats a missing value as 0,
        // meaning off.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)
                == 0) {
            mAutoRotateScreen = false;
        } else {
            mAutoRotateScreen = true;
        }
        UsageStatistics.onEvent("Camera",
                "Foregrounded",
                getClass().getSimpleName());
        mOrientationListener.enable();
        mCurrentModule.onResumeBeforeSuper();
        super.onResume();
        mCurrentModule.onResumeAfterSuper();


        // Ads resume and load only when mAdMixer exists, that is, for the task root.
        if (mAdMixer != null) {
            mAdMixer.onResume();
            mAdMixer.load(0);
        }

        FirebaseTracker.setCurrentScreen(this, FirebaseTracker.Event.SCREEN_CAMERA);

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        bindMediaSaveService();
        mCurrentModule.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        unbindMediaSaveService();
        mCurrentModule.onStop();
    }

    private boolean mIsDestroyed;

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy()");
        // Set first, so save callbacks that arrive during teardown skip their dialog.
        mIsDestroyed = true;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
        if (mAdMixer != null) {
            mAdMixer.onDestroy();
        }
        // Unregistered only in secure mode, matching the conditional register in onCreate; the
        // static sScreenOffReceiver stays registered.
        if (mSecureCamera) {
            unregisterReceiver(mScreenOffReceiver);
        }
        mCurrentModule.onDestroy();
        super.onDestroy();
        if (isTaskRoot()) {
            AppUtil.processKillLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentModule.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go first to the after-capture fragment and then to the module. Only an event
        // that neither of them consumes reaches the default handling; the back-key branch only
        // logs.
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null) {
            if (photoViewFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (mCurrentModule.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "back key pressed");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null) {
            if (photoViewFragment.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        if (mCurrentModule.onKeyUp(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        // Removes an after-capture fragment that the fragment manager brought back with the saved
        // state, so a recreated activity starts without it.
        removeAfterCapture();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the after-capture fragment when one is present and is always consumed
        // there; otherwise it goes to the module. For the task root, an exit ad dialog that shows
        // consumes the press; otherwise the default handling finishes the activity.
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null) {
            photoViewFragment.onBackPressed();
            return;
        }
        if (mCurrentModule.onBackPressed()) {
            return;
        }
        if (!isTaskRoot() || !showCloseAd()) {
            super.onBackPressed();
        }
    }

    private PhotoViewFragment getAfterCaptureFragment() {
        return (PhotoViewFragment) getSupportFragmentManager()
                .findFragmentByTag(AFTER_CAPTURE_FRAGMENT);
    }

    @Override
    public void onFragmentFinished(Fragment fragment) {
        // Unblocks the preview for any finished fragment. The after-capture fragment also gets a
        // slide-out animation and clears mPhotoViewFragment. commitAllowingStateLoss lets the
        // removal go through even after the state has been saved.
        if (fragment == null) {
            return;
        }
        mCurrentModule.setPreviewBlocked(false);
        FragmentTransaction fragmentTransaction
                = getSupportFragmentManager().beginTransaction();
        if (AFTER_CAPTURE_FRAGMENT.equals(fragment.getTag())) {
            fragmentTransaction
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            mPhotoViewFragment = null;
        }

        fragmentTransaction.remove(fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean saveToGallery(Uri photoUri, Uri overlayUri, int orientation) {
        ContentResolver contentResolver = getContentResolver();
        Bitmap photo = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as mutable so the overlay can be drawn into the same bitmap that is then saved.
        options.inMutable = true;
        InputStream is = null;
        try {
            is = contentResolver.openInputStream(photoUri);
            photo = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            ImageUtil.closeSilently(is);
        }
        if (photo == null) {
            showAlertSaveFailed("Post_Gallery", 1000);
            return false;
        }
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null) {
            photoViewFragment.drawOverlay(photo);
        }

        MediaSaveService mediaSaveService = getMediaSaveService();
        // Final copy so the callback can pass the saved bitmap on to the module.
        final Bitmap savedPhoto = photo;
        if (mediaSaveService != null) {
            mediaSaveService.saveBitmapToGallery(photo, orientation, photoUri, overlayUri,
                    new MediaSaveService.OnMediaSavedListener() {
                    @Override
                    public void onMediaSaved(Uri uri) {
                        // A null URI or a file URI counts as failure; any other URI goes to the
                        // fragment and the module and is confirmed with a toast. On failure, the
                        // error code is read from MediaSaveService.errorCode when the callback
                        // runs.
                        if (uri != null && !ImageUtil.isFileUri(uri)) {
                            PhotoViewFragment viewFragment = getAfterCaptureFragment();
                            if (viewFragment != null) {
                                viewFragment.setSaveUri(uri);
                            }
                            mCurrentModule.onMediaSaved(uri, savedPhoto);
                            String text =  getString(R.string.saved);
                            Toast.makeText(CameraActivity.this, text, Toast.LENGTH_SHORT).show();
                        } else {
                            showAlertSaveFailed("Post_Gallery", MediaSaveService.errorCode);
                        }
                    }
                });
            return true;
        }
        return false;
    }

    /**
     * May be called off the UI thread, so all toast and dialog work is posted to it. While paused,
     * a toast is shown in addition to the dialog; once finishing or destroyed, the toast alone.
     * Any dialog already showing is dismissed first, so at most one is referenced at a time. OK
     * and cancel both clear the reference.
     */
    public void showAlertSaveFailed(final String origin, final int errorCode) {
        // The error code is formatted into the message, for example 1000 when saveToGallery could
        // not decode the photo.
        final String message = getResources().getString(R.string.fail_save_gallery_message, errorCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsPaused) {
                    Toast.makeText(CameraActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                // A finished or destroyed activity has no window left for the dialog.
                if (mIsDestroyed || isFinishing()) {
                    return;
                }

                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = new AlertDialog.Builder(CameraActivity.this).setMessage(message).setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAlertDialog = null;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mAlertDialog = null;
                    }
                }).show();
            }
        });
    }

    /**
     * Uses commit rather than commitAllowingStateLoss, so it must run while the state can still
     * change, as it does in onRestoreInstanceState.
     */
    public void removeAfterCapture() {
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(photoViewFragment).commit();
            mPhotoViewFragment = null;
        }
    }

    /**
     * Last known device orientation in degrees from the orientation listener. It is never
     * ORIENTATION_UNKNOWN, since that value is skipped, and it starts at 0.
     */
    private int mLastRawOrientation;

    public interface OnActionBarVisibilityListener {
        void onActionBarVisibilityChanged(boolean isVisible);
    }

    /**
     * Ignored once the activity is finishing or destroyed. A fragment is added only when the tag
     * lookup finds none. Adding it blocks the preview until onFragmentFinished unblocks it, and
     * the new fragment starts with the last raw orientation in EDIT_MODE_NONE.
     */
    public void goToAfterCapture(Uri uri, Bitmap bitmap, boolean autoSave, boolean skin, int col, int row) {
        if (mIsDestroyed || isFinishing()) {
            return;
        }
        AppUtil.debugLog(TAG, "goToAfterCapture");
        if (getAfterCaptureFragment() == null) {
            mCurrentModule.setPreviewBlocked(true);
            PhotoViewFragment photoViewFragment = PhotoViewFragment.newInstance(this, uri, bitmap, autoSave, PhotoViewFragment.EDIT_MODE_NONE, col, row);
            photoViewFragment.setOrientation(mLastRawOrientation);
            mPhotoViewFragment = photoViewFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.after_capture_fragment, photoViewFragment, AFTER_CAPTURE_FRAGMENT);
            transaction.commitAllowingStateLoss();
            // advance the ad counter
            meraAD.ADD_Chalao_Counter();
        }
    }

    Meri_Add_Wali_Class meraAD;
    private AdMixerInterface mAdMixer;

    /**
     * Gives the saved URI to the fragment found by tag or, if the add has not run yet, to the one
     * kept in mPhotoViewFragment. Past the guard, the reference is cleared in every case.
     */
    public void saveDone(Uri uri) {
        if (mIsDestroyed || isFinishing()) {
            return;
        }
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null) {
            photoViewFragment.setSaveUri(uri);
        } else if (mPhotoViewFragment != null) {
            mPhotoViewFragment.setSaveUri(uri);
        }
        mPhotoViewFragment = null;
    }

    public void notifyNewMedia(Uri uri) {
    }

    /**
     * Bound to the main looper in onCreate. On HIDE_ACTION_BAR it removes any further queued
     * HIDE_ACTION_BAR messages.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_ACTION_BAR:
                    removeMessages(HIDE_ACTION_BAR);
                    break;
            }
        }
    }

    private MyOrientationEventListener mOrientationListener;
    private View mCameraModuleRootView;

    /**
     * Enabled in onResume after the permission check and disabled in onPause, so readings arrive
     * only while the activity is resumed.
     */
    private class MyOrientationEventListener
            extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            mLastRawOrientation = orientation;
            // Each known reading goes to the module and, when one is present, to the after-capture
            // fragment.
            mCurrentModule.onOrientationChanged(orientation);
            PhotoViewFragment viewFragment = getAfterCaptureFragment();
            if (viewFragment != null) {
                viewFragment.setOrientation(orientation);
            }
        }
    }

    /**
     * Reflects the system auto-rotate setting as read at the last onResume that had the camera
     * permission.
     */
    public boolean isAutoRotateScreen() {
        return mAutoRotateScreen;
    }

    protected void updateStorageSpace() {
        // Without the storage permission the free space is not read. Instead a value one above the
        // 3000000 limit is stored, which the <= test in updateStorageHint does not count as low.
        if (!PermissionManager.checkSelfPermission(this, PermissionManager.RequestPermission.EXTERNAL_STORAGE)) {
            mStorageSpaceBytes = 3000001L;
            return;
        }
        mStorageSpaceBytes = Storage.getAvailableSpace();
    }

    protected long getStorageSpaceBytes() {
        return mStorageSpaceBytes;
    }

    protected void updateStorageSpaceAndHint() {
        updateStorageSpace();
        updateStorageHint(mStorageSpaceBytes);
    }

    /**
     * The three Storage sentinel values are checked before the low-space limit, each with its own
     * message. At or below 3000000 bytes, the size is shown in whole MB by integer division; for
     * example, 2500000 gives (2MB). With no message, any shown hint is cancelled and dropped;
     * otherwise the hint is created once and only its text changes later.
     */
    protected void updateStorageHint(long storageSpace) {
        String message = null;
        if (storageSpace == Storage.UNAVAILABLE) {
            message = getString(R.string.no_storage);
        } else if (storageSpace == Storage.PREPARING) {
            message = getString(R.string.preparing_sd);
        } else if (storageSpace == Storage.UNKNOWN_SIZE) {
            message = getString(R.string.access_sd_fail);
        } else if (storageSpace <= 3000000L) {
            message = getString(R.string.spaceIsLow_content) + "(" + storageSpace / (1000 * 1000) + "MB)";
        }

        if (message != null) {
            if (mStorageHint == null) {
                mStorageHint = OnScreenHint.makeText(this, message);
            } else {
                mStorageHint.setText(message);
            }
            mStorageHint.show();
        } else if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
    }

    /**
     * Static, so it holds no reference to any activity. Each screen off marks the next start as
     * the first one after the screen comes on.
     */
    private static class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sFirstStartAfterScreenOn = true;
        }
    }

    private int mResultCodeForTesting;
    private Intent mResultDataForTesting;

    /**
     * Both overloads record the result in the ForTesting fields as well as setting it on the
     * activity.
     */
    protected void setResultEx(int resultCode) {
        mResultCodeForTesting = resultCode;
        setResult(resultCode);
    }

    protected void setResultEx(int resultCode, Intent data) {
        mResultCodeForTesting = resultCode;
        mResultDataForTesting = data;
        setResult(resultCode, data);
    }

    public boolean isSecureCamera() {
        return mSecureCamera;
    }

    /**
     * Null until the service first connects, so callers such as saveToGallery must check for null.
     */
    public MediaSaveService getMediaSaveService() {
        return mMediaSaveService;
    }

    /**
     * Skipped when the don't-remind setting is stored. The image and the right button both call
     * AppSettings.linkToTopBanner. The left button stores don't-remind and cancels the dialog, and
     * the cancel listener clears mDialog.
     */
    private void showAppLaunchDialog() {
        if (AppSettings.readAppLaunchPopupIsDontRemind(this)) {
            return;
        }
        mDialog = new NativeDialog(this);
        mDialog.setMainImage(R.drawable.popup_banner_default, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.linkToTopBanner(CameraActivity.this);
            }
        });
        mDialog.setOnButtonLeftClickListener(R.string.dont_remind, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.writeAppLaunchPopupIsDontRemind(CameraActivity.this, true);
                mDialog.cancel();
            }
        });
        mDialog.setOnButtonRightClickListener(R.string.go_to_the_page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.linkToTopBanner(CameraActivity.this);
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mDialog = null;
            }
        });
        mDialog.show();

    }

    /**
     * The launch dialog while it is open; onPause dismisses it and clears this field.
     */
    private NativeDialog mDialog;

    public CameraManager.CameraOpenErrorCallback getCameraOpenErrorCallback() {
        return mCameraOpenErrorCallback;
    }

    /**
     * True only when an ad mixer exists and reports that its exit dialog was shown; onBackPressed
     * then skips the default back handling.
     */
    private boolean showCloseAd() {
        if (mAdMixer != null) {
            return mAdMixer.showExitDialog();
        }
        return false;
    }

    public void gotoGallery() {

    }
}

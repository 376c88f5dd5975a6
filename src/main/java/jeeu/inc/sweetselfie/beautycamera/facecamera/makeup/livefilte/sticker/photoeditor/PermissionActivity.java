/*
 * Requests one group of runtime permissions and reports the outcome to whoever started it. A
 * caller passes a RequestPermission through startActivity or startActivityForResult. onCreate
 * wraps it in a PermissionManager with a matching rationale message, onStart asks the manager to
 * check, and system results are forwarded to the manager. Its callback sets RESULT_OK or
 * RESULT_CANCELED and finishes. startCameraActivity and goToCamera pass the incoming intent on to
 * image capture, the editor or the camera.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.android.gallery3d.filtershow.FilterShowActivity;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionManager.RequestPermission;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraActivity;

public class PermissionActivity extends Activity implements PermissionManager.PermissionResultListener {
    private static final String TAG = "PermissionActivity";
    public static final String KEY_REQUEST_PERMISSION = "request_permission";
    public static final String KEY_FININISH_ACTIVITY = "finish_activity";

    public static final int REQ_CODE_IMAGE_CAPTURE = 1000;
    public static final int REQ_CODE_SHOW_APP_GUIDE = 1001;

    private RequestPermission mRequestPermission;
    private PermissionManager mPermissionManager;
    private boolean mNeedGuideShow = true;

    public static void startActivity(Activity activity, RequestPermission permission) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(KEY_REQUEST_PERMISSION, permission);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, RequestPermission permission, int requestCode) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(KEY_REQUEST_PERMISSION, permission);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_permission);

        // onStart uses the manager without a null check, so the activity must be started with this
        // extra, as both static helpers do; other permission types get a manager but no rationale
        // message.
        mRequestPermission = (RequestPermission) getIntent().getSerializableExtra(KEY_REQUEST_PERMISSION);

        if (mRequestPermission != null) {
            mPermissionManager = new PermissionManager(this, mRequestPermission, this);
            if (mRequestPermission == RequestPermission.CAMERA) {
                mPermissionManager.needRationaleMessage(R.string.permission_required_message);
            } else if (mRequestPermission == RequestPermission.EXTERNAL_STORAGE) {
                mPermissionManager.needRationaleMessage(R.string.storage_permission_message);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Placed in onStart rather than onCreate, so the check repeats each time the activity
        // becomes visible again.
        mPermissionManager.checkRequiredPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SHOW_APP_GUIDE) {
            // A guide result code of 1 closes this screen; any other code leaves it open.
            if (resultCode == 1) {
                finish();
            }
        } else if (requestCode == REQ_CODE_IMAGE_CAPTURE) {
            // The capture result and its data are passed through unchanged to this activity's own
            // caller.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, RequestPermission permission, boolean allPermissionGranted) {
        if (allPermissionGranted) {
            // -1 and 0 are RESULT_OK and RESULT_CANCELED, which a caller that used
            // startActivityForResult receives.
            setResult(-1);
            finish();
        } else {
            setResult(0);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The manager was given this activity as its result listener, so it reports back through
        // onRequestPermissionResult.
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isFinishActivity() {
        return getIntent().getBooleanExtra(KEY_FININISH_ACTIVITY, false);
    }

    private boolean isImageCaptureIntent() {
        String action = getIntent().getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
    }

    public boolean isShareAction() {
        String action = getIntent().getAction();
        // Case-insensitive match on SEND or EDIT; a null action yields false.
        return Intent.ACTION_SEND.equalsIgnoreCase(action) || Intent.ACTION_EDIT.equalsIgnoreCase(action);
    }

    private void goToCamera() {
        // Capture requests start at once; other launches wait 300 ms on a Handler tied to the
        // calling thread's looper.
        if (isImageCaptureIntent()) {
            startCameraActivity();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCameraActivity();
                }
            }, 300);
        }
    }

    private void startCameraActivity() {
        // Branch order matters: the finish extra beats any action, then image capture, then share
        // or edit, then the plain camera. Example: an ACTION_SEND intent that also carries the
        // finish extra just returns RESULT_OK.
        if (isFinishActivity()) {
            setResult(-1);
            finish();
        } else if (isImageCaptureIntent()) {
            Intent cameraIntent = new Intent(getApplicationContext(), ImageCaptureActivity.class);
            cameraIntent.setAction(getIntent().getAction());
            cameraIntent.putExtras(getIntent());
            // Run for result, so the outcome returns through REQ_CODE_IMAGE_CAPTURE in
            // onActivityResult, and this activity stays open until then.
            startActivityForResult(cameraIntent, REQ_CODE_IMAGE_CAPTURE);
        } else if (isShareAction()) {
            // Copying the incoming intent keeps its action, data and extras for the editor, which
            // opens in a new, cleared task.
            Intent shareIntent = new Intent(getIntent());
            shareIntent.setClass(this, FilterShowActivity.class);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(shareIntent);
            finish();
        } else {
            // The same copy-and-retarget step for a plain launch, so extras reach the camera
            // unchanged.
            Intent cameraIntent = new Intent(getIntent());
            cameraIntent.setClass(this, CameraActivity.class);
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(cameraIntent);
            finish();
        }
    }
}

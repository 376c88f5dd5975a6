/*
 * Each manager serves one permission group and one listener: the caller may set a rationale
 * string, then calls checkRequiredPermissions, and the answer reaches the listener by one of three
 * paths. It comes at once as true when every permission is already held, as false when the user
 * cancels the rationale dialog, or later through onRequestPermissionsResult with the platform's
 * verdict. Without an explicit code, each group gets its own request code from its enum position.
 * The static checkSelfPermission works without building a manager.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for one group of runtime permissions for an activity and reports whether all of them were
 * granted. When the activity implements SetPermissionListener, the manager registers itself there
 * for the platform's answer; otherwise the activity forwards onRequestPermissionsResult by hand.
 */
public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Default request codes are this base plus the enum ordinal: CAMERA 200, EXTERNAL_STORAGE 201,
     * LOCATION 202; reordering the constants changes these codes.
     */
    private static final int REQUEST_CODE_BASE = 200;

    public enum RequestPermission {
        CAMERA(Manifest.permission.CAMERA),
        /**
         * The group is fixed once, when the enum loads: on SDK 33 and up only READ_MEDIA_IMAGES,
         * below that both read and write external storage.
         */
        EXTERNAL_STORAGE(Build.VERSION.SDK_INT >= 33
                ? new String[] {Manifest.permission.READ_MEDIA_IMAGES}
                : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        private final String[] mPermissions;

        RequestPermission(String... permissions) {
            mPermissions = permissions;
        }

        String[] getPermissions() {
            // Hands out a copy, so the array given to the platform can be changed without touching
            // the constant's own array.
            return mPermissions.clone();
        }
    }

    public interface PermissionResultListener {
        void onRequestPermissionResult(int requestCode, RequestPermission permission, boolean allGranted);
    }

    public interface SetPermissionListener {
        void setOnRequestPermissionResultCallback(int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback);
    }

    private final Activity mActivity;
    private final RequestPermission mPermission;
    private final PermissionResultListener mListener;
    private int mRationaleMessageId = 0;

    public PermissionManager(Activity activity, RequestPermission permission, PermissionResultListener listener) {
        mActivity = activity;
        mPermission = permission;
        mListener = listener;
    }

    /**
     * The message shown before asking again a user who refused once.
     */
    public void needRationaleMessage(int stringRes) {
        mRationaleMessageId = stringRes;
    }

    public static boolean checkSelfPermission(Context context, RequestPermission permission) {
        // Every permission in the group must be granted; the first missing one ends the loop with
        // false.
        for (String p : permission.mPermissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean checkSelfPermission() {
        return checkSelfPermission(mActivity, mPermission);
    }

    public void checkRequiredPermissions() {
        checkRequiredPermissions(REQUEST_CODE_BASE + mPermission.ordinal());
    }

    /**
     * Reports at once when everything is granted; otherwise asks the platform (after the
     * rationale, when one is set and due) and reports its answer under requestCode.
     */
    public void checkRequiredPermissions(final int requestCode) {
        if (checkSelfPermission()) {
            mListener.onRequestPermissionResult(requestCode, mPermission, true);
            return;
        }
        // Registers before the request goes out, so the activity can route the result for this
        // requestCode back to this manager.
        if (mActivity instanceof SetPermissionListener) {
            ((SetPermissionListener) mActivity).setOnRequestPermissionResultCallback(requestCode, this);
        }
        final String[] permissions = mPermission.getPermissions();
        // A message id of 0 means no rationale; otherwise the dialog is shown only when the
        // platform says at least one of the group's permissions calls for an explanation.
        if (mRationaleMessageId != 0 && shouldShowRationale(permissions)) {
            // Not cancellable, so the user must choose OK, which makes the request, or Cancel,
            // which reports false without asking the platform.
            new AlertDialog.Builder(mActivity)
                    .setMessage(mRationaleMessageId)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onRequestPermissionResult(requestCode, mPermission, false);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        }
    }

    private boolean shouldShowRationale(String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from an interrupted request, counts as refused; for example
        // {GRANTED, DENIED} also gives false.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // Reports this manager's group whatever permissions array the platform echoes back.
        mListener.onRequestPermissionResult(requestCode, mPermission, allGranted);
    }
}

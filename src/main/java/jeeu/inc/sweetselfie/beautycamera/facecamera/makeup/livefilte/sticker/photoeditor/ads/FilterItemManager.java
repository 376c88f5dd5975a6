/*
 * Base class for a point-based item store whose subclasses supply the connection, point query,
 * purchase, offer wall and an optional permission request. The constructor loads cached regular
 * and bonus points from AppSettings and builds a PermissionManager only when the subclass asks for
 * a permission. init connects only once that permission is held; until then needToConnect stays
 * true and getUserPoint answers from the cache. openOfferWall and purchaseItem go through the
 * permission check, and onRequestPermissionResult finishes a pending connect and opens a requested
 * offer wall after a grant. Static helpers store purchases as a map from filter id to item id.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public abstract class FilterItemManager implements PermissionManager.PermissionResultListener {
    /**
     * isPerchasedItem treats this id as owned without any lookup; it starts at 0 until assigned.
     */
    public static int DEFAULT_ITEM_ID;  // 스티커 기본 아이템 id는 무엇인가?
    public static int DEFAULT_ITEM_COIN;  // 스티커 기본 아이템은 얼마인가?

    protected static boolean DEBUG_SHOW_LOG = true;
    protected static boolean TEST_MODE  = false;

    private static int REQUEST_CODE_OPEN_OFFERWALL  = 1000;
    private static int REQUEST_CODE_PURCHASE_ITEM   = 1001;

    private static final String TAG = "FilterItemManager";

    protected Activity      mActivity;
    private PermissionManager mPermissionManager;
    /**
     * Stays true until init reaches connect; while true, getUserPoint never calls the subclass.
     */
    private boolean     needToConnect = true;
    protected ProgressDialog mProgressDialog;
    public static final String POINT_UNIT = "\ucf00\uc775";

    /**
     * Seeded from AppSettings in the constructor; subclasses keep them and the stored copies in
     * step.
     */
    protected int       mRemainingPoint     = 0;
    protected int       mBonusPoint         = 0;

    protected FilterItemManager(Activity activity) {
        mActivity = activity;

        mRemainingPoint = AppSettings.readUserPoint(mActivity);
        mBonusPoint = AppSettings.readBonusUserPoint(mActivity);

        // This calls the subclass's getRequestPermission and getRequestPermissionMessage before
        // the subclass's own field initializers run, so those methods must not rely on subclass
        // fields.
        initPermissionManager();
    }

    protected abstract void connect();
    protected abstract void _getUserPoint(OnUserPointListener listener);
    protected abstract void _purchaseItem(int filterId, int itemId, int itemCount, int price, OnPurchaseItemListener listener);
    protected abstract void _openOfferWall();

    protected abstract int getRequestPermissionMessage();

    protected abstract PermissionManager.RequestPermission getRequestPermission();

    public void onStart() {

    }

    public void onStop() {
    }

    public void init() {
        debugLog(TAG, "init");
        // Without the permission, init only leaves needToConnect set and does not request
        // anything; the connect happens later in onRequestPermissionResult.
        if (mPermissionManager != null && mPermissionManager.checkSelfPermission() == false) {
            needToConnect = true;
            return;
        }
        connect();
        needToConnect = false;
    }

    public void openOfferWall() {
        debugLog(TAG, "openOfferWall");
        // With no permission manager the offer wall opens at once; otherwise it opens from
        // onRequestPermissionResult after all permissions are granted.
        if (mPermissionManager == null) {
            _openOfferWall();
            return;
        }
        mPermissionManager.checkRequiredPermissions(REQUEST_CODE_OPEN_OFFERWALL);
    }

    public void getUserPoint(OnUserPointListener listener) {
        debugLog(TAG, "getUserPoint");
        if (needToConnect) {
            debugLog(TAG, "need to connect");
            // Before connecting, a known cached point is reported with an empty account id and
            // unit, and bonus points are not added. An unknown cached value means the listener is
            // never called.
            if (mRemainingPoint != AppSettings.UNKNOWN_USER_POINT) {
                debugLog(TAG, "local remainig point = " + mRemainingPoint);
                if (listener != null) {
                    listener.OnSuccess("", mRemainingPoint, "");
                }
            }
            return;
        }
        _getUserPoint(listener);
    }

    public void purchaseItem(int filterId, int itemId, int itemCount, int price, OnPurchaseItemListener listener) {
        debugLog(TAG, "purchaseItem");
        // When permission is missing, only the permission request is made, so the caller has to
        // call purchaseItem again after the grant.
        if (mPermissionManager == null || mPermissionManager.checkSelfPermission() == true) {
            _purchaseItem(filterId, itemId, itemCount, price, listener);
            return;
        }
        mPermissionManager.checkRequiredPermissions(REQUEST_CODE_PURCHASE_ITEM);
    }

    private void initPermissionManager() {
        PermissionManager.RequestPermission requestPermission = getRequestPermission();
        // A null request leaves mPermissionManager null, and every permission check in this class
        // then passes.
        if (requestPermission == null) {
            return;
        }
        mPermissionManager = new PermissionManager(mActivity, requestPermission, this);
        mPermissionManager.needRationaleMessage(getRequestPermissionMessage());
    }

    @Override
    public void onRequestPermissionResult(int requestCode, PermissionManager.RequestPermission permissions, boolean allGranted) {
        debugLog(TAG, "onRequestPermissionResult, requestCode(" + requestCode + "), isGranted(" + allGranted + ")");
        // A denial does nothing here, and a granted pending connect runs before the offer wall
        // opens.
        if (allGranted) {
            if (needToConnect) {
                init();
            }
            if (requestCode == REQUEST_CODE_OPEN_OFFERWALL) {
                _openOfferWall();
                return;
            }
            if (requestCode == REQUEST_CODE_PURCHASE_ITEM) {
                // 구매 요청은 여기서 다시 진행하지 않는다.
            }
        }
    }

    public void showProgress(final boolean flag) {
        if (mActivity == null) {
            return;
        } else {
            // Posted to the UI thread so it can be called from SDK callbacks. A true flag creates
            // a new cancelable dialog unless one is already showing; a false flag dismisses the
            // last one created.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        if(mProgressDialog == null || mProgressDialog.isShowing() == false) {
                            mProgressDialog = ProgressDialog.show(mActivity, null,  mActivity.getString(R.string.progress_waiting), true, true);
                        }
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Matches only on filterId and never compares itemId. For example, with a stored map of {5 →
     * 2}, a call with filter 5 and item 7 returns true.
     */
    public static boolean isPerchasedItem(Context context, int filterId, int itemId) {
        if (itemId == DEFAULT_ITEM_ID)
            return true;

        HashMap<Integer, Integer> purchaseItems = AppSettings.readPurchasedItems(context);
        if (purchaseItems == null) {
            return false;
        }
        if (purchaseItems.isEmpty() == true) {
            return false;
        }
        if (purchaseItems.containsKey(filterId) == false) {
            return false;
        }

        return true;
    }

    /**
     * Keeps one item per filter, so buying again for the same filter logs an error and overwrites
     * the stored item id. Unlike isPerchasedItem, the map read here is used without a null check.
     */
    public static void addPurchasedItem(Context context, int filterId, int itemId) {
        HashMap<Integer, Integer> purchaseItems = AppSettings.readPurchasedItems(context);
        if (purchaseItems.containsKey(filterId)) {
            Log.e(TAG, "already purchase the item, filter(" + filterId + "), item(" + purchaseItems.get(filterId) + ")");
        }
        purchaseItems.put(filterId, itemId);
        AppSettings.writePurchasedItems(context, purchaseItems);
        updateAllFilterItems(context);
    }

    public static void updateAllFilterItems(Context context) {
    }

    protected void debugLog(String tag, String text) {
        // Logging depends on the static DEBUG_SHOW_LOG flag, not on the build type.
        if (DEBUG_SHOW_LOG == false) {
            return;
        }
        Log.d(tag, text);
    }

    protected void showToast(int resid, Object ... var) {
        // Formats the resource with the arguments only when some are given; otherwise the plain
        // string is used.
        showToast(var != null && var.length>0?mActivity.getResources().getString(resid, var):mActivity.getResources().getString(resid));
    }

    protected void showToast(final String text) {
        // Posted to the UI thread so callers on SDK callback threads can show toasts.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Point query results, reporting the account, the point total and the unit text.
     */
    public interface OnUserPointListener {
        public void OnSuccess(String accountId, int point, String unit);
        public void OnError(String accountId, int errCode);
    }

    /**
     * Purchase results, with a separate callback for a purchase refused for lack of points.
     */
    public interface OnPurchaseItemListener {
        public void OnSuccess(String accountId, String itemId, int itemCount, int remaining, String unit);
        public void OnNotEnoughPoint(String accountId, String itemId, int price);
        public void OnError(String accountId, String itemId, int itemCount, int errCode);
    }
}

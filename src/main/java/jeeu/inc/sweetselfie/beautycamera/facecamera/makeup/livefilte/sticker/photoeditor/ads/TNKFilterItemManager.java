/*
 * Item store backed by the Tnk SDK. connect registers the app's account id as the Tnk user name.
 * Point queries ask TnkSession when the network is up and fall back to cached points otherwise,
 * reporting regular plus bonus points. Purchases spend local bonus points first and charge only
 * the rest through TnkSession, which updates the cached totals on success. No permission is
 * requested, so the base class's permission checks always pass.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.PermissionManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.NetworkUtil;

public class TNKFilterItemManager extends FilterItemManager {
    private static final String TAG = "FilterItemManager-TNK";

    protected TNKFilterItemManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void connect() {
        TnkSession.setUserName(mActivity, AppAccount.getUserId());
    }

    @Override
    protected void _getUserPoint(final FilterItemManager.OnUserPointListener listener) {
        // 틴앱스 포인트 읽어오기
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            // 로컬 포인트 정보로 결과를 보낸다.
            if (listener != null) {
                // Offline, the result comes from cached regular plus bonus points and the server
                // is not queried.
                listener.OnSuccess(AppAccount.getUserId(), getTotalRemaining(),FilterItemManager.POINT_UNIT);
            }
            return;
        }

        TnkSession.queryPoint(mActivity, false, new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object value) {
                // The callback value is read as an Integer point count; it replaces the cached
                // regular points and is saved before the listener sees the total.
                int point = (Integer)value;
                mRemainingPoint = point;
                AppSettings.writeUserPoint(mActivity, mRemainingPoint);
                if (listener != null) {
                    listener.OnSuccess(AppAccount.getUserId(), getTotalRemaining(), FilterItemManager.POINT_UNIT);
                }
            }
        });
    }

    @Override
    protected void _purchaseItem(int filterId, int itemId, int itemCount, int price, final FilterItemManager.OnPurchaseItemListener listener) {
        final int requestItemId = itemId;
        // Purchases always count one item, whatever the caller passes.
        itemCount = 1;

        // When bonus points cover the whole price, nothing is charged on the server. For example,
        // a bonus of 30 and a price of 20 leave a bonus of 10.
        if (price <= mBonusPoint) {
            mBonusPoint -= price;
            AppSettings.writeBonusUserPoint(mActivity, mBonusPoint);

            if (listener != null) {
                listener.OnSuccess(AppAccount.getUserId(), String.valueOf(requestItemId), itemCount, getTotalRemaining(), FilterItemManager.POINT_UNIT);
            }
            return;
        }

        // For example, a price of 50 with a bonus of 30 charges 20 through TnkSession.
        price -= mBonusPoint;   //일부 보너스 포인트 사용후 모자란 금액 가격 산출

        TnkSession.purchaseItem(mActivity, price, String.valueOf(itemId), true, new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object value) {
                // The callback value is read as a long array of the remaining points and the
                // transaction id; a negative id means the purchase failed for lack of points.
                long[] point = (long[])value;
                int remainingPoint = (int)point[0];
                long transactionId = point[1];

                if (transactionId < 0) {
                    // 구매 실패 (포인트 부족)
                    showToast(mActivity.getResources().getString(R.string.not_enough_point));
                    if (listener != null) {
                        listener.OnNotEnoughPoint(AppAccount.getUserId(), String.valueOf(requestItemId), 1);
                    }
                } else {
                    // 구매 성공
                    Log.d("tnkad", "current point = "+remainingPoint+", transaction id = "+transactionId);
                    mRemainingPoint = remainingPoint;
                    AppSettings.writeUserPoint(mActivity, mRemainingPoint);

                    // Any bonus was counted toward the charged price, so it is used up once the
                    // server purchase succeeds.
                    if (mBonusPoint > 0) {
                        mBonusPoint = 0;
                        AppSettings.writeBonusUserPoint(mActivity, mBonusPoint);
                    }

                    if (listener != null) {
                        // Reports the server's remaining points; the bonus is now zero, so this
                        // matches the total when the remaining points are not negative.
                        listener.OnSuccess(AppAccount.getUserId(), String.valueOf(requestItemId), 1, remainingPoint, FilterItemManager.POINT_UNIT);
                    }
                }
            }
        });
    }

    @Override
    protected void _openOfferWall() {
        // The offer wall is shown on the UI thread, since the base class may call this from a
        // permission callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TnkSession.showAdList(mActivity);
            }
        });
    }

    @Override
    protected PermissionManager.RequestPermission getRequestPermission() {
        // Returning null means the base class creates no PermissionManager.
        return null;
    }

    @Override
    protected int getRequestPermissionMessage() {
        return 0;
    }

    /**
     * Negative values count as zero. For example, regular -1 and bonus 30 give 30.
     */
    private int getTotalRemaining() {
        int remaining = 0;
        if (mRemainingPoint > 0) {
            remaining += mRemainingPoint;
        }
        if (mBonusPoint > 0) {
            remaining += mBonusPoint;
        }
        return remaining;
    }
}

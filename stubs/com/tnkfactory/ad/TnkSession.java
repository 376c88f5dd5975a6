package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the TNK ad SDK's TnkSession (reward points and the offer wall). No ad server is
 * here: the user has 0 points, every purchase is refused (remaining 0, transaction id -1), and the
 * offer wall has no offers.
 */
public class TnkSession {
    private static String sUserName;

    public static void setUserName(Context context, String userName) {
        sUserName = userName;
    }

    public static void queryPoint(final Context context, boolean showProgress, final ServiceCallback callback) {
        Logger.e("queryPoint for " + sUserName + ": no server, 0 points");
        answer(context, callback, Integer.valueOf(0));
    }

    public static void purchaseItem(Context context, int price, String itemId, boolean showProgress, ServiceCallback callback) {
        Logger.e("purchaseItem " + itemId + " for " + price + " points by " + sUserName + ": refused");
        answer(context, callback, new long[] {0, -1});
    }

    public static void showAdList(Activity activity) {
        Logger.e("showAdList: no server, no offers");
    }

    private static void answer(final Context context, final ServiceCallback callback, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReturn(context, value);
            }
        });
    }
}

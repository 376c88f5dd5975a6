/*
 * Keeps a process-wide user id and Korean-user flag in static fields for ad use. init first reads
 * both from AppSettings. If the stored id is null or empty, it fetches the Google advertising id
 * on a background AsyncTask. Back on the main thread, it keeps that id, or a random UUID when none
 * was obtained, and writes the result back to AppSettings. Until that task finishes, getUserId
 * returns the null or empty stored value.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.UUID;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

/**
 * 광고 등에서 사용할 사용자 정보.
 */
public class AppAccount {

    private static final String TAG = "AppAccount";

    public static final boolean TEST_MODE = false;

    private static final String TEST_USER_ID = "test_user_id";

    private static String USER_ID = null;
    private static boolean KOREAN_USER = true;

    public static void init(final Context finalContext) {

        USER_ID = AppSettings.readUserId(finalContext);
        KOREAN_USER = AppSettings.readUserKorean(finalContext);

        // TEST_MODE is a compile-time false, so this branch replaces both values with fixed test
        // values only when that constant is changed.
        if(TEST_MODE) {
            USER_ID = TEST_USER_ID;
            KOREAN_USER = true;
        } else if(userIdIsNotReady()) {
            Log.e(TAG, "prepare to start application");
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // If the lookup throws, adInfo stays null and the getId call below throws too;
                    // that is caught, so null is returned and onPostExecute falls back to a UUID.
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(finalContext);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String adId = null;
                    try {
                        adId = adInfo.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return adId;
                }

                @Override
                protected void onPostExecute(String userId) {
                    // Runs on the main thread after the background call; a null or empty
                    // advertising id is replaced by a random UUID, so the stored id is never
                    // empty.
                    USER_ID = userId;
                    if (userIdIsNotReady()) {
                        USER_ID = UUID.randomUUID().toString();
                    }
                    AppSettings.writeUserId(finalContext, USER_ID);
                }
            }.execute();

            // The Korean flag is recomputed from the device only on the path where no stored id
            // existed, and this method does not write it back.
            KOREAN_USER = AppUtil.isKorean(finalContext);
        }

        // On the fetch path this still logs the old null or empty id, since the task has not
        // finished yet.
        Log.d(TAG, "user id = "+USER_ID);
    }

    public static boolean userIdIsNotReady() {
        return USER_ID==null || USER_ID.isEmpty();
    }

    public static String getUserId() {
        return USER_ID;
    }
}

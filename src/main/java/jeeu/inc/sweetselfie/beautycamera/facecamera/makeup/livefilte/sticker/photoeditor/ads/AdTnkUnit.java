/*
 * Wraps a TNK native ad item as an AdUnit that fills an exit popup dialog. load builds the native
 * ad item once, with a listener that moves the shared AdUnit state to LOADED or NO_AD and reports
 * through the base callbacks. It then requests an ad for the app_exit_popup placement. display
 * works only after a successful load: it copies the ad's icon, title, description and cover image
 * into a new AdDefaultDialog, attaches the ad to the dialog layout and shows it. The right button
 * cancels and finishes the activity, while cancelling the dialog detaches the ad and reports
 * onDialogCanceled.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;
import com.tnkfactory.ad.TnkStyle;

public class AdTnkUnit extends AdUnit {

    /**
     * Checked only in init, which the constructor calls once, so setting it later has no effect
     * unless init runs again.
     */
    protected boolean TNK_ENABLE_LOGGING = false;

    protected NativeAdItem mTnkAdItem;
    protected AdDefaultDialog mTnkDialog;

    public AdTnkUnit(Activity act, OnAdListener listener) {
        super(act, listener);
        init();
    }

    public void init() {
        if (TNK_ENABLE_LOGGING) {
            Logger.enableLogging(true);
        }

        // These are static TnkStyle fields, so turning off the ad wall and detail progress
        // indicators here applies process-wide, not just to this unit.
        TnkStyle.AdWall.showProgress = false;
        TnkStyle.AdWall.Detail.showProgress = false;
    }

    public boolean load() {
        debugLog("load TNK Ad");
        // Refuses while a request is running, while a loaded ad is still inside its 30-minute
        // window, or while the dialog is up. An ad loaded more than 30 minutes ago counts as not
        // loaded, so a new request goes ahead.
        if (isLoading() || isLoaded() || isDialogShowing()) {
            if (isLoading()) {
                debugLog("TNK Ad, loading");
            } else {
                debugLog("TNK Ad, already loaded");
            }

            return false;
        }

        if(mTnkAdItem==null) {
            mTnkAdItem = new NativeAdItem(mActivity, 6, new NativeAdListener() {
                @Override
                public void onFailure(int errCode) {
                    debugLog("TNK: onFailure, errCode = " + (errCode == FAIL_NO_AD ? "NO_AD" : errCode));
                    // Any failure code, including the no-ad one, leaves the unit in NO_AD, so a
                    // later load call is accepted.
                    setState(AdState.NO_AD);
                    onLoadFailed(AdTnkUnit.this);
                }

                @Override
                public void onLoad(NativeAdItem item) {
                    debugLog("TNK: onLoad");
                    // Stamps the load time used by the validity check; onLoaded also sets the base
                    // flag that displayPrevious needs.
                    setState(AdState.LOADED);
                    onLoaded(AdTnkUnit.this);
                }

                @Override
                public void onClick() {
                    debugLog("TNK: onClick");
                    FirebaseTracker.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "TNK");
                    TandEvent.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "TNK");
                }

                @Override
                public void onShow() {
                    debugLog("TNK: onShow");
                    FirebaseTracker.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "TNK");
                    TandEvent.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "TNK");
                }
            });
        } else {
            // The item is reused, so the layout attached by an earlier display is detached before
            // the new request.
            mTnkAdItem.detachLayout();
        }

        // LOADING is set before the request so that load calls made while it runs return false;
        // the result arrives later through the listener.
        setState(AdState.LOADING);
        mTnkAdItem.prepareAd("app_exit_popup");
        return true;
    }

    public boolean display() {
        boolean ret = false;
        if (isLoaded() && mTnkAdItem != null) {
            // The state drops to NO_AD before showing, so display shows a loaded ad once and the
            // next load may start; displayPrevious can show it again.
            setState(AdState.NO_AD);

            if (isDialogShowing()) {
                mTnkDialog.dismiss();
            }
            mTnkDialog = new AdDefaultDialog(mActivity);

            mTnkDialog.setIcon(mTnkAdItem.getIconImage());
            mTnkDialog.setTitle(mTnkAdItem.getTitle());
            mTnkDialog.setDescription(mTnkAdItem.getDescription());
            mTnkDialog.setMainImage(mTnkAdItem.getCoverImage());

            ViewGroup layout = mTnkDialog.getLayout();
            if (layout instanceof ViewGroup) {
                mTnkAdItem.attachLayout(layout);
                mTnkDialog.setOnButtonRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        debugLog("Tnk: Dialog - Right Button onClick");
                        // Dismisses the dialog and detaches the ad before the activity finishes.
                        cancel();
                        mActivity.finish();
                    }
                });

                mTnkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mTnkAdItem != null) {
                            mTnkAdItem.detachLayout();
                        }
                        onDialogCanceled(AdTnkUnit.this);
                    }
                });

                debugLog("TNK dialog show");
                mTnkDialog.show();
                ret = true;

            } else {
                Log.e(TAG, "failed to display, mTnkAdItem is null!!");
            }
        }
        return ret;
    }

    /**
     * Acts only while the dialog is showing and leaves the AdState unchanged.
     */
    public void cancel() {

        if (isDialogShowing()) {
            mTnkDialog.dismiss();
            if (mTnkAdItem != null) {
                mTnkAdItem.detachLayout();
            }
        }
    }

    private boolean isDialogShowing() {
        return mTnkDialog != null && mTnkDialog.isShowing();
    }
}

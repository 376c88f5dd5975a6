/*
 * Base class for one ad source, holding the load state that subclasses move through NO_AD, LOADING
 * and LOADED, and the listener they report to. setState stamps the time whenever LOADED is set,
 * and isLoaded treats a LOADED ad older than DEFAULT_VALID_LIMIT_TIME as not loaded. Subclasses
 * implement load, display and cancel, and run calls load so a unit can be posted to a view or
 * handler queue. onLoaded sets a separate flag that lets displayPrevious show the last loaded ad
 * again after display has reset the state.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milevex.analytics.AnalyticsEvent;

public abstract class AdUnit implements Runnable {

    /**
     * 30 minutes: 1000 ms × 60 × 30 = 1,800,000 ms; used by isLoaded and displayPrevious.
     */
    public static final long DEFAULT_VALID_LIMIT_TIME = 1000L * 60 * 30;

    public static final boolean DEBUG_LOG = false;

    public enum AdSize {
        SMALL,
        LARGE,
        POPUP,
    }

    public enum AdState {
        NO_AD,
        LOADING,
        LOADED,
    }

    public interface OnAdListener {

        void onLoaded(AdUnit unit);

        void onLoadFailed(AdUnit unit);

        void onDialogCanceled(AdUnit unit);

        void onClicked(AdUnit unit);
    }

    protected final String TAG = this.getClass().getSimpleName();

    protected Activity mActivity;
    protected OnAdListener mListener;

    private AdState mState;
    /**
     * Set by onLoaded and cleared only by displayPrevious; unlike mState, it survives display
     * resetting the state to NO_AD.
     */
    private boolean mIsLoaded = false;
    private long mLoadedTime = 0;

    public AdUnit(Activity act, OnAdListener listener) {
        mActivity = act;
        mListener = listener;
        mState = AdState.NO_AD;
    }

    public void setState(AdState state) {
        if (state == AdState.LOADED) {
            mLoadedTime = System.currentTimeMillis();
        }
        mState = state;
    }

    public boolean isNoAd() {
        return mState == AdState.NO_AD;
    }

    public boolean isLoading() {
        return mState == AdState.LOADING;
    }

    public boolean isLoaded() {
        // Example: LOADED is set at time T; at T plus 31 minutes the age of 1,860,000 ms is past
        // the limit, so this returns false while mState stays LOADED.
        boolean ok = mState == AdState.LOADED;
        if (ok) {
            if (isLastAdValid()) {
                return true;
            } else {
                debugLog("loaded time is invalid, about ms:" + (System.currentTimeMillis() - mLoadedTime));
            }
        }
        return false;
    }

    private boolean isLastAdValid() {
        return System.currentTimeMillis() - mLoadedTime < DEFAULT_VALID_LIMIT_TIME;
    }

    public abstract void init();

    public abstract boolean load();

    public abstract boolean display();

    public abstract void cancel();

    @Override
    public void run() {
        load();
    }

    public boolean displayPrevious() {
        debugLog("displayPrevious");
        boolean ret = false;

        // Needs no load running, a completed load since the last re-show, and an age under 30
        // minutes. The flag is cleared first so one load is re-shown at most once. LOADED is
        // forced because display checks isLoaded, which also restamps the load time, and the old
        // state is restored if display fails.
        if (!isLoading() && mIsLoaded && isLastAdValid()) {
            mIsLoaded = false;
            AdState backupState = mState;
            setState(AdState.LOADED);
            if (display()) {
                ret = true;
            } else {
                Log.e(TAG, "failed to display previous ad");
                setState(backupState);
            }
        }
        return ret;
    }

    protected void onLoaded(AdUnit unit) {
        mIsLoaded = true;
        if (mListener != null) {
            mListener.onLoaded(unit);
        }
    }

    protected void onLoadFailed(AdUnit unit) {
        if (mListener != null) {
            mListener.onLoadFailed(unit);
        }
    }

    protected void onDialogCanceled(AdUnit unit) {
        if (mListener != null) {
            mListener.onDialogCanceled(unit);
        }
    }

    protected void onClicked(AdUnit unit) {
        if (mListener != null) {
            mListener.onClicked(unit);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    protected void debugLog(String msg) {
        if (DEBUG_LOG) {
            debugLog(TAG, msg);
        }
    }

    protected static void debugLog(final String tag, final String msg) {
        if (DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }

    public String getTag() {
        return TAG;
    }

    public static String getLabelText(Context context) {
        return AnalyticsEvent.getLabelText(context);
    }

    protected String getLabelText() {
        return AnalyticsEvent.getLabelText(mActivity);
    }
}

/*
 * Base class for one native ad source. Subclasses fetch an ad in loadAd, give a layout id in
 * getNativeAdLayoutId and fill the views in inflateAd, while this class tracks a NO_AD, LOADING or
 * LOADED state and places the layout in a container. load, also reached through Runnable.run, sets
 * LOADING and calls loadAd. The OnAdListener methods set the state and forward each event to
 * mListener, and onLoaded is the only method here that moves to LOADED. display shows an ad only
 * while it is LOADED and under 30 minutes old.
 */
package com.selnovex.sphere.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.ads.R;
import com.milevex.analytics.AnalyticsEvent;

abstract public class AdHandler implements Runnable, OnAdListener {

    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_PROFILING = false;
    protected final String TAG = getClass().getSimpleName();
    public Context mContext;

    protected ViewGroup mContainer;
    /**
     * Inflated lazily by display and kept until destroy. While it is null, every text and image
     * helper returns without doing anything.
     */
    public ViewGroup mLayout;
    protected OnAdListener mListener;
    private AdState mState;

    private long mLoadStartTime;
    private long mLoadedTime = 0;
    public static final long DEFAULT_VALID_LIMIT_TIME = 30 * 60 * 1000; // 30 minutes

    public AdHandler(Context context) {
        mContext = context;
        mState = AdState.NO_AD;
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setListener(OnAdListener listener) {
        mListener = listener;
    }

    abstract protected void onInit(Object object) ;

    protected LayoutInflater getInflater()  {
        return LayoutInflater.from(mContext);
    }
    /**
     * Both paths queue the task instead of running it inline. Without a container, a fresh Handler
     * on the main looper is used.
     */
    protected void runOnUiThread(Runnable runnable) {
        if(mContainer != null) {
            mContainer.post(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * For example, a subclass named FooHandler yields Foo. replace removes every occurrence of
     * Handler in the simple name.
     */
    public String getName() {
        return TAG.replace("Handler","");
    }

    public void setIcon(int resId) {
        setImage(R.id.native_ad_icon, resId);
    }
    public void setIcon(Bitmap bm) {
        setImage(R.id.native_ad_icon, bm);
    }

    public void setAction(int resId) {
        setText(R.id.native_ad_call_to_action, resId);
    }
    /**
     * A null text is ignored, so an earlier call-to-action label stays in place.
     */
    public void setAction(String text) {
        if(text != null)
            setText(R.id.native_ad_call_to_action,text);
    }

    public String getTitle() {
        return getText(R.id.native_ad_title);
    }
    public String getDescription() {
        return getText(R.id.native_ad_description);
    }
    public void setTitle(int resId) {
        setText(R.id.native_ad_title, resId);
    }
    public void setTitle(String text) {
        setText(R.id.native_ad_title, text);
    }
    public void setDescription(int resId) {
        setText(R.id.native_ad_description, resId);
    }
    public void setDescription(String text) {
        setText(R.id.native_ad_description, text);
    }
    public void setMainImage(int resId) {
        setImage(R.id.native_ad_main, resId);
    }
    public void setMainImage(Bitmap bm) {
        setImage(R.id.native_ad_main, bm);
    }

    /**
     * Entering LOADED restarts the validity window checked by isLoaded; the other states leave the
     * timestamp alone.
     */
    protected void setState(AdState newState) {
        if(newState == AdState.LOADED) {
            mLoadedTime = System.currentTimeMillis();
        }
        mState = newState;
    }

    public enum AdState {
        NO_AD,
        LOADING,
        LOADED
    }

    private String getText(int id) {
        if(mLayout != null) {
            try {
                TextView view = mLayout.findViewById(id);
                if(view != null) {
                    return view.getText().toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    private void setText(int id, int textId) {
        if(mContext != null) {
            setText(id, mContext.getString(textId));
        }
    }

    /**
     * Views are only ever made visible here, never hidden: a null text clears the view but leaves
     * its visibility as it was.
     */
    private void setText(int id, String text) {
        if (mLayout == null)
            return;
        TextView view = mLayout.findViewById(id);
        if (view == null)
            return;
        else
            view.setText(text);
        if(text != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setImage(int id, Bitmap bm) {
        if(mLayout == null)
            return;
        ImageView view = mLayout.findViewById(id);
        if(view == null)
            return;
        view.setImageBitmap(bm);
        if(bm != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is made visible only for a resource id above 0; 0 leaves its visibility as it was.
     */
    private void setImage(int id, int resId) {
        if(mLayout == null)
            return;
        ImageView view = mLayout.findViewById(id);
        if(view == null)
            return;
        view.setImageResource(resId);
        if(resId > 0) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoading() {
        return mState == AdState.LOADING;
    }

    /**
     * Expiry does not change the state. For example, an ad marked LOADED at 0 ms and checked at
     * 1,860,000 ms is past the 1,800,000 ms limit, so this returns false while mState stays
     * LOADED. load then starts a new load, since the state is not LOADING.
     */
    public boolean isLoaded() {
        if (mState == AdState.LOADED) {
            if(isLastAdValid()) {
                return true;
            } else {
                debugLog("loaded time is invalid, about ms:" + (System.currentTimeMillis() - mLoadedTime));
            }
        }
        return false;
    }

    private boolean isLastAdValid() {
        return (System.currentTimeMillis() - mLoadedTime) < DEFAULT_VALID_LIMIT_TIME;
    }

    abstract protected boolean loadAd();

    @Override
    public void run() {
        load();
    }

    /**
     * While a load is already running, this returns true without calling loadAd again, so a repeat
     * call reports success although nothing new started.
     */
    public boolean load() {
        debugLog("load");
        if (isLoading()) {
            debugLog("already loading");
            return true;
        }
        boolean success = false;
        setState(AdState.LOADING);
        try {
            success = loadAd();
            if (success == false) {
                // loadAd may already have reported through onLoaded or onLoadFailed before
                // returning false. The state is reset only if it is still LOADING, so such a
                // report is kept.
                if(mState == AdState.LOADING) {
                    setState(AdState.NO_AD);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setState(AdState.NO_AD);
        } catch (Error err) {
            err.printStackTrace();
            setState(AdState.NO_AD);
        }
        return success;
    }

    /**
     * Returns false here, so this check in display never blocks unless a subclass overrides it.
     */
    protected boolean isFinishing() {
        return false;
    }

    abstract protected int getNativeAdLayoutId();

    abstract protected boolean inflateAd();

    /**
     * Returns false without touching any views unless the ad is loaded and fresh, a container is
     * set and isFinishing is false. The layout is inflated against the container with attachToRoot
     * false, which gives it the container's layout params. It is added only when it has no parent,
     * so a repeat display does not add it twice. A layout id of 0 or less leaves mLayout null, and
     * inflateAd still runs.
     */
    public boolean display() {
        debugLog("display");
        if (isLoaded() == false) {
            return false;
        }
        if (mContainer == null) {
            return false;
        }
        if (mContext != null && isFinishing()) {
            return false;
        }
        if (mLayout == null) {
            int layoutId = getNativeAdLayoutId();
            if (layoutId > 0) {
                mLayout = (ViewGroup) getInflater().inflate(layoutId, mContainer, false);
            }
        }
        if (mLayout != null && mLayout.getParent() == null) {
            mContainer.addView(mLayout);
        }
        return inflateAd();
    }

    /**
     * Nulling mLayout makes the next display inflate a fresh layout. Without a container, the old
     * layout is kept. The state always drops to NO_AD, so isLoaded stays false until the next
     * onLoaded.
     */
    public void destroy() {
        debugLog("destroy");
        if (mContainer != null && mLayout != null) {
            mContainer.removeView(mLayout);
            mLayout = null;
        }
        setState(AdState.NO_AD);
    }

    @Override
    public void onLoaded(AdHandler handler) {
        debugLog("onLoaded");
        setState(AdState.LOADED);
        if(mListener != null)
            mListener.onLoaded(handler);
    }

    @Override
    public void onLoadFailed(AdHandler handler, String error) {
        debugLog("onLoadFailed");
        setState(AdState.NO_AD);
        if(mListener != null)
            mListener.onLoadFailed(handler, error);
    }

    @Override
    public void onShow(AdHandler handler) {
        debugLog("onShow");
        if(mListener != null)
            mListener.onShow(handler);
    }

    @Override
    public void onClicked(AdHandler handler) {
        debugLog("onClicked");
        if(mListener != null)
            mListener.onClicked(handler);
    }

    public void setTestMode(boolean enabled) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public String getTag() {
        return TAG;
    }

    public static String getLabelText(Context context) {
        return AnalyticsEvent.getLabelText(context);
    }

    protected String getLabelText() {
        return getLabelText(mContext);
    }

    /**
     * Both debugLog variants have empty bodies, so every debug message in this class is dropped
     * whatever the debug constants hold.
     */
    protected static void debugLog(String tag, String message) {
    }

    protected void debugLog(String message) {
    }
}

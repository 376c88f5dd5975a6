/*
 * Runs the exit-ad rotation: builds a priority list of ad units, loads them one at a time on a
 * private background HandlerThread, and shows the first ready one when the user tries to leave.
 * startLoadExitAd posts the single mLoadAd runnable, which rebuilds mLoadQueue from mAdQueue when
 * mIsNeedFillQueue is set and then pops units until one's load() returns true. Failures come back
 * through onLoadFailed and continue down the queue, and an exhausted queue schedules another pass
 * 30 seconds later. Loading stops as soon as mMinAdCount units are loaded. onDestroy quits the
 * thread and nulls the handler, so later scheduling calls return early. showExitDialog falls back
 * to a previously shown ad and finally to a built-in promotional dialog.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.NetworkUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

public class AdBalanceMixer implements AdMixerInterface, AdUnit.OnAdListener
{
    private static final String TAG = "AdBalanceMixer";
    /**
     * Delay before another full pass, used when the load queue ran dry or every unit was tried
     * without load() returning true; that pass rebuilds the queue.
     */
    private static final long REQUEST_AD_INTERVAL = 30 * 1000L; // 30 seconds
    /**
     * Delay used when no network is available; load() also raises any shorter caller delay to this
     * value.
     */
    private static final long REQUEST_AD_INTERVAL_NETWORK_ERROR = 20 * 1000L; // 20 seconds
    private boolean DEBUG_LOG = false;
    private boolean LOAD_TIGHT = false; // 붙어서 요청하게 할 것인가?

    private AdUnit mExelBidUnit;
    private AdUnit mFacebookUnit;
    private AdUnit mAdMobUnit;
    private AdUnit mTnkUnit;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Fixed priority order of all created units, used to rebuild mLoadQueue and to fan out
     * lifecycle calls; only mTnkUnit may be absent.
     */
    private ArrayList<AdUnit> mAdQueue = new ArrayList<>();
    /**
     * Units still to try in the current pass, consumed from the front by loadAdInQueue.
     */
    private ArrayList<AdUnit> mLoadQueue = new ArrayList<>();
    /**
     * Set by startLoadExitAd so the next mLoadAd run rebuilds mLoadQueue; cleared by loadNextAd so
     * a failure continues the current pass instead of restarting it.
     */
    private boolean mIsNeedFillQueue = false;

    /**
     * Only decides whether Facebook is queued before Tnk for loading; showExitDialog uses its own
     * fixed order.
     */
    private boolean mIsShowFacebookFirst = true;


    /**
     * Loading halts once this many units report isLoaded, so with 1 a single ready ad is enough.
     */
    private int mMinAdCount = 1;
    private Activity mActivity;

    /**
     * Gates onLoadFailed: while paused, a failure does not move on to the next unit.
     */
    private boolean mIsResumed = false;
    private int mLoadFailedCount = 0;

    private AdDefaultDialog mDefaultCloseDialog;

    public AdBalanceMixer(Activity activity)
    {
        this(activity, true);
    }

    public AdBalanceMixer(Activity activity, boolean isShowFacebookFirst)
    {
        mActivity = activity;
        mIsShowFacebookFirst = isShowFacebookFirst;

        // All loading runs on this dedicated thread's looper, off the UI thread; units themselves
        // are posted to and removed from this handler, so AdUnit is a Runnable.
        mHandlerThread = new HandlerThread("AdBalanceMixer");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        initAds();
    }

    public void initAds()
    {
        mAdMobUnit = new AdMobUnit(mActivity, this);
        mFacebookUnit = new AdFacebookUnit(mActivity, this);
        mExelBidUnit = new AdExelBidUnit(mActivity, this);
        // Tnk is only created for Korean users, so otherwise mTnkUnit stays null and every null
        // check skips it.
        if (AppUtil.isKorean(mActivity))
        {
            mTnkUnit = new AdTnkUnit(mActivity, this);
        }

        // Queue order is ExelBid, then Facebook and Tnk in the order chosen by
        // mIsShowFacebookFirst, then AdMob; for a non-Korean user that is ExelBid, Facebook,
        // AdMob.
        if (mExelBidUnit != null)
        {
            mAdQueue.add(mExelBidUnit);
        }
        if (mIsShowFacebookFirst)
        {
            if (mFacebookUnit != null)
            {
                mAdQueue.add(mFacebookUnit);
            }
            if (mTnkUnit != null)
            {
                mAdQueue.add(mTnkUnit);
            }
        }
        else
        {
            if (mTnkUnit != null)
            {
                mAdQueue.add(mTnkUnit);
            }
            if (mFacebookUnit != null)
            {
                mAdQueue.add(mFacebookUnit);
            }
        }
        if (mAdMobUnit != null)
        {
            mAdQueue.add(mAdMobUnit);
        }
    }

    @Override
    public void onLoaded(AdUnit adUnit)
    {

    }

    @Override
    public void onLoadFailed(AdUnit adUnit)
    {
        // When paused, onPause has already cleared the queue, and onResume does not restart
        // loading by itself.
        if (mIsResumed)
        {
            loadNextAd();
        }
        else
        {
            debugLog("onLoadFailed, paused");
        }
    }

    @Override
    public void onDialogCanceled(AdUnit adUnit)
    {
        // Dismissing an ad dialog starts a fresh pass at once, rebuilding the load queue.
        startLoadExitAd();
    }

    @Override
    public void onClicked(AdUnit adUnit)
    {
        debugLog("onClicked");
    }

    @Override
    public void onDestroy()
    {
        debugLog("destroy");
        // Units are destroyed before the handler is nulled; the handler is cleared under the same
        // lock that startLoadExitAd and loadAllAds hold, so those calls see null and return
        // instead of posting to a quitting thread.
        for (AdUnit ad : mAdQueue)
        {
            if (ad != null)
            {
                ad.onDestroy();
            }
        }
        synchronized (this)
        {
            mAdQueue.clear();

            mHandler = null;
        }
        if (mHandlerThread != null)
        {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        // The close events are sent on every destroy, whether or not an ad was shown.
        FirebaseTracker.sendEvent(mActivity, "EndAD_Close");
        TandEvent.sendEvent(mActivity, "EndAD_Close");

    }

    @Override
    public void onPause()
    {
        debugLog("onPause");
        mIsResumed = false;
        // Each unit is paused and its in-flight request cancelled, then the default dialog is
        // dismissed and all pending load work is dropped, so nothing loads while paused.
        for (AdUnit ad : mAdQueue)
        {
            if (ad != null)
            {
                ad.onPause();
                ad.cancel();
            }
        }

        if (mDefaultCloseDialog != null && mDefaultCloseDialog.isShowing())
        {
            mDefaultCloseDialog.dismiss();
        }

        clearLoadQueue();
    }

    @Override
    public void onResume()
    {
        debugLog("onResume");
        mIsResumed = true;
        for (AdUnit ad : mAdQueue)
        {
            if (ad != null)
            {
                ad.onResume();
            }
        }
    }

    @Override
    public void load(long delay)
    {
        // Example: load(5000) without network schedules the pass after 20000 ms; with network it
        // uses 5000 ms as given, and 0 posts immediately.
        if (NetworkUtil.isNetworkAvailable(mActivity))
        {
            startLoadExitAd(delay);
        }
        else
        {
            delay = Math.max(delay, REQUEST_AD_INTERVAL_NETWORK_ERROR);
            Log.e(TAG, "network is not available, try again after " + delay);
            startLoadExitAd(delay);
        }
    }

    /**
     * Empties the pending queue and removes both the mLoadAd runnable and any unit runnables
     * posted by loadAllAds; the callback removal is skipped once onDestroy has nulled the handler.
     */
    private void clearLoadQueue()
    {
        synchronized (this)
        {
            mLoadQueue.clear();
            if (mHandler != null)
            {
                if (mLoadAd != null)
                {
                    mHandler.removeCallbacks(mLoadAd);
                }
                for (AdUnit ad : mAdQueue)
                {
                    if (ad != null)
                    {
                        mHandler.removeCallbacks(ad);
                    }
                }
            }
        }
    }

    private void addLoadQueue(AdUnit ad)
    {
        // 중복 로드 회피
        if (mLoadQueue.contains(ad) == false)
        {
            mLoadQueue.add(ad);
        }
    }

    /**
     * Rebuilds the pass order: units not yet loaded come first, then loaded ones, each in mAdQueue
     * priority, with units already pending skipped. Example: with ExelBid loaded and Facebook and
     * AdMob not, the queue becomes Facebook, AdMob, ExelBid.
     */
    private void fillLoadQueue()
    {
        synchronized (this)
        {
            // 로드 실패했거나, Loaded 아닌 애들을 우선적으로 체크-
            for (AdUnit ad : mAdQueue)
            {
                if (ad != null && !ad.isLoaded())
                {
                    addLoadQueue(ad);
                }
            }

            for (AdUnit ad : mAdQueue)
            {
                if (ad != null && ad.isLoaded())
                {
                    addLoadQueue(ad);
                }
            }
        }
    }

    /**
     * Posts every unloaded unit to the background handler at once rather than one by one, but only
     * while fewer than mMinAdCount units are loaded.
     */
    private void loadAllAds()
    {
        synchronized (this)
        {
            if (mHandler == null)
            {
                return;
            }
            if (getLoadedCount() < mMinAdCount)
            {
                for (AdUnit ad : mAdQueue)
                {
                    if (ad != null && ad.isLoaded() == false)
                    {
                        mHandler.post(ad);
                    }
                }
            }
        }
    }

    private void startLoadExitAd()
    {
        startLoadExitAd(0);
    }

    /**
     * Marks the queue for rebuilding and schedules the single mLoadAd runnable; removing pending
     * copies first means repeated calls keep only the latest delay rather than stacking runs.
     */
    private synchronized void startLoadExitAd(long delay)
    {
        debugLog("startLoadExitAd, delay " + delay);
        if (mHandler == null)
        {
            return;
        }
        mIsNeedFillQueue = true;
        mHandler.removeCallbacks(mLoadAd);
        if (delay > 0)
        {
            mHandler.postDelayed(mLoadAd, delay);
        }
        else
        {
            mHandler.post(mLoadAd);
        }
    }

    /**
     * Runs on the background thread: rebuilds the queue only when a fresh pass was requested, then
     * tries units from the front.
     */
    private Runnable mLoadAd = new Runnable()
    {
        @Override
        public void run()
        {
            if (mIsNeedFillQueue)
            {
                fillLoadQueue();
            }
            loadAdInQueue();
        }
    };

    /**
     * Continues the current pass after a unit's failure: an empty queue waits REQUEST_AD_INTERVAL
     * and then rebuilds, otherwise mLoadAd is reposted right away to try the next unit without
     * refilling.
     */
    private synchronized void loadNextAd()
    {
        mIsNeedFillQueue = false;

        if (mLoadQueue == null || mLoadQueue.isEmpty())
        {
            debugLog("loadNextAd, empty");
            startLoadExitAd(REQUEST_AD_INTERVAL);
        }
        else
        {
            debugLog("loadNextAd");
            if (mHandler != null)
            {
                mHandler.removeCallbacks(mLoadAd);
                mHandler.post(mLoadAd);
            }
        }
    }

    private void loadAdInQueue()
    {
        debugLog("loadAdInQueue");
        // Once enough ads are loaded nothing is tried and no retry is scheduled; loading resumes
        // only on a later startLoadExitAd call.
        if (getLoadedCount() >= mMinAdCount)
        {
            debugLog("skip load");
            return;
        }

        if (NetworkUtil.isNetworkAvailable(mActivity))
        {
            synchronized (this)
            {
                boolean isLoadSuccess = false;
                // Pops units until one's load() returns true; each unit is removed before loading,
                // so a failing or throwing unit is not retried in this pass, and catching Error as
                // well keeps one failing ad library from ending the loop.
                while (mLoadQueue.isEmpty() == false)
                {
                    AdUnit ad = mLoadQueue.get(0);
                    mLoadQueue.remove(0);

                    if (ad == null)
                    {
                        continue;
                    }
                    try
                    {
                        isLoadSuccess = ad.load();
                        if (isLoadSuccess)
                        {
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    catch (Error e)
                    {
                        e.printStackTrace();
                    }

                }

                // A new pass is scheduled here only when no unit started a load; after a success,
                // continuation depends on that unit's onLoadFailed callback.
                if (isLoadSuccess == false)
                {
                    debugLog("load queue is empty, try to load ads after " + REQUEST_AD_INTERVAL);
                    startLoadExitAd(REQUEST_AD_INTERVAL);
                }
            }
        }
        else
        {
            // Without network the queue is left as it is and the pass is retried after 20 seconds
            // with a rebuild.
            Log.e(TAG, "network is not available, try again after " + REQUEST_AD_INTERVAL_NETWORK_ERROR);
            startLoadExitAd(REQUEST_AD_INTERVAL_NETWORK_ERROR);
        }
    }

    @Override
    public boolean showExitDialog()
    {
        debugLog("showExitDialog");
        // A leftover default dialog is closed first so it never stacks under a new ad.
        if (mDefaultCloseDialog != null && mDefaultCloseDialog.isShowing())
        {
            mDefaultCloseDialog.dismiss();
        }

        boolean isAdShowed = false;

        // Display priority is fixed at ExelBid, Facebook, Tnk, AdMob regardless of
        // mIsShowFacebookFirst, and only the first loaded unit is tried: if its display() returns
        // false, the other loaded units are not attempted.
        if (mExelBidUnit != null && mExelBidUnit.isLoaded())
        {
            isAdShowed = mExelBidUnit.display();
        }
        else if (mFacebookUnit != null && mFacebookUnit.isLoaded())
        {
            isAdShowed = mFacebookUnit.display();
        }
        else if (mTnkUnit != null && mTnkUnit.isLoaded())
        {
            isAdShowed = mTnkUnit.display();
        }
        else if (mAdMobUnit != null && mAdMobUnit.isLoaded())
        {
            isAdShowed = mAdMobUnit.display();
        }

        // Fallback order: replay a previous Facebook ad, then a previous AdMob ad, and finally the
        // built-in dialog.
        if (isAdShowed == false)
        {
            if (mFacebookUnit != null && mFacebookUnit.displayPrevious())
            {
                isAdShowed = true;
            }
            else if (mAdMobUnit != null && mAdMobUnit.displayPrevious())
            {
                isAdShowed = true;
            }
            if (isAdShowed == false)
            {
                showDefaultClosePopup();
            }
        }

        // Returns true on every path, including the default-dialog fallback, so callers cannot
        // tell which path ran.
        return true;
    }

    /**
     * Counts loaded units in mAdQueue; the tag string is built on every call even though debugLog
     * drops it while DEBUG_LOG is false.
     */
    private synchronized int getLoadedCount()
    {
        int count = 0;
        String debugLog = "ads = ";
        for (AdUnit ad : mAdQueue)
        {
            if (ad != null && ad.isLoaded())
            {
                count++;
                debugLog = debugLog + ad.getTag() + " ";
            }
        }
        debugLog("ad loaded count(" + count + ") " + debugLog);
        return count;
    }

    private void showDefaultClosePopup()
    {
        debugLog("showDefaultClosePopup");
        // The dialog and its listeners are built once and reused; later calls only show it again
        // and resend the impression events.
        if (mDefaultCloseDialog == null)
        {
            mDefaultCloseDialog = new AdDefaultDialog(mActivity);
            mDefaultCloseDialog.showAdIndicator(false);
            mDefaultCloseDialog.setIcon(R.mipmap.ic_launcher_macaron);
            mDefaultCloseDialog.setTitle(R.string.name_macaron);
            mDefaultCloseDialog.setMainImage(R.drawable.popup_banner_default);
            // AdDefaultDialog attaches this listener to the whole ad layout, so a tap anywhere on
            // it opens the store page.
            mDefaultCloseDialog.setCallToActionButton(mActivity.getString(R.string.go_to_the_page), new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AppSettings.linkToPlayStore(mActivity);
                }
            });
            mDefaultCloseDialog.setOnButtonRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The right button finishes the host activity, closing the app screen from the
                    // exit popup.
                    mActivity.finish();
                    mDefaultCloseDialog.dismiss();
                }
            });
            // Cancelling, including through the dialog's close button, starts a new loading pass
            // immediately.
            mDefaultCloseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    startLoadExitAd();
                }
            });
        }
        mDefaultCloseDialog.show();
        FirebaseTracker.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "Default AD");
        TandEvent.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "Default AD");
    }

    private void debugLog(String msg)
    {
        // DEBUG_LOG is false, so these messages are dropped.
        if (DEBUG_LOG)
        {
            Log.d(TAG, msg);
        }
    }

}

/*
 * Collects one app session, and getJSONObject renders it as app_start, screen_view, event and
 * app_end. Its state is the start and end times, a first-launch flag, a referrer, and ordered
 * lists of screens and events. startScreen ends the previous screen before opening the next, so
 * only one screen is current at a time. endSession sets the end time that isSessionEnd checks.
 */
package com.selnovex.sphere.analytics.model;

import android.content.Context;

import com.selnovex.sphere.analytics.util.AnalyticsUtil;
import com.selnovex.sphere.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private static final String TAG = "Session";

    private List<Screen> mScreens = new ArrayList<>();
    private List<Event> mEvents = new ArrayList<>();

    /**
     * Both times stay 0 until startSession or endSession runs, and isSessionEnd depends on
     * mEndTime remaining 0 until then.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private boolean mIsFirst = false;
    private String mReferrer = "";
    private Screen mCurrentScreen;

    public void setIsFirst(boolean isFirst) {
        mIsFirst = isFirst;
    }

    public void setReferrer(String referrer) {
        mReferrer = referrer;
    }

    /**
     * Needs a current screen: before any startScreen, or after endScreen, mCurrentScreen is null
     * and this throws NullPointerException.
     */
    public void setCurrentScreenName(String name) {
        mCurrentScreen.setName(name);
    }

    public void startSession(Context context) {
        mStartTime = AnalyticsUtil.currentTimestamp();
    }

    public void endSession(Context context) {
        mEndTime = AnalyticsUtil.currentTimestamp();
    }

    /**
     * Becomes true once endSession has stored a positive timestamp.
     */
    public boolean isSessionEnd() {
        return mEndTime > 0;
    }

    /**
     * Ends the current screen and appends a new one, so mScreens keeps every screen in start
     * order. For example, starting A and then B gives A an end time taken just before B's start
     * time.
     */
    public void startScreen(String name) {
        if (mCurrentScreen != null) {
            mCurrentScreen.endScreen();
        }

        mCurrentScreen = new Screen(name);
        mScreens.add(mCurrentScreen);
    }

    /**
     * Clearing mCurrentScreen means a later startScreen will not end this screen a second time.
     */
    public void endScreen() {
        if (mCurrentScreen != null) {
            mCurrentScreen.endScreen();
            mCurrentScreen = null;
        }
    }

    /**
     * Names that AnalyticsUtil.checkValidName rejects are dropped without notice. A null param is
     * allowed and serializes as {}.
     */
    public void addEvent(String name, JSONObject param) {
        if (!AnalyticsUtil.checkValidName("Event", name)) {
            return;
        }

        Event event = new Event(name);
        event.setParam(param);
        mEvents.add(event);
    }

    public String getJSONString() {
        JSONObject object = getJSONObject();
        if (object != null) {
            return object.toString();
        }
        return null;
    }

    /**
     * Screens appear in start order and events in the order they were added. On a JSONException
     * the error is printed and the partly filled object is returned, so later sections may be
     * missing.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();

        try {
            //app start
            JSONObject objStart = new JSONObject();
            objStart.put("start_time", mStartTime);
            objStart.put("is_first", mIsFirst);
            objStart.put("referrer", mReferrer);
            obj.put("app_start", objStart);

            //screen view
            JSONArray arrayScreen = new JSONArray();
            if (mScreens != null) {
                for (Screen s : mScreens) {
                    JSONObject json = s.getJSONObject();
                    arrayScreen.put(json);
                }
            }
            obj.put("screen_view", arrayScreen);

            //event
            JSONArray arrayEvent = new JSONArray();
            if (mEvents != null) {
                for (Event e : mEvents) {
                    JSONObject json = e.getJSONObject();
                    arrayEvent.put(json);
                }
            }
            obj.put("event", arrayEvent);

            //app end
            JSONObject objEnd = new JSONObject();
            objEnd.put("end_time", mEndTime);
            obj.put("app_end", objEnd);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Logs the session fields, then each screen and event through their own trace methods.
     */
    public void trace() {
        LogUtil.d(TAG, "===============================");
        LogUtil.d(TAG, "session start: " + mStartTime);
        LogUtil.d(TAG, "session end: " + mEndTime);
        LogUtil.d(TAG, "is first: " + mIsFirst);
        LogUtil.d(TAG, "referrer: " + mReferrer);

        for (Screen s  : mScreens) {
            if (s != null) {
                s.trace();
            }
        }

        for (Event e : mEvents) {
            if (e != null) {
                e.trace();
            }
        }

        LogUtil.d(TAG, "===============================");
    }
}

/*
 * Tracks one screen view: the start time is taken at construction and the end time is set by
 * endScreen; getJSONObject writes both with the name.
 */
package com.selnovex.sphere.analytics.model;

import com.selnovex.sphere.analytics.util.AnalyticsUtil;
import com.selnovex.sphere.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen {
    private static final String TAG = "Screen";

    private String mName;
    private long mStartTime;
    private long mEndTime;

    public Screen(String name) {
        mName = name;
        mStartTime = AnalyticsUtil.currentTimestamp();
        // 0 marks a screen not yet ended, so a screen still open serializes with end_time 0.
        mEndTime = 0;
    }

    /**
     * Lets the screen be renamed after it has started; Session.setCurrentScreenName relies on
     * this.
     */
    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * A second call overwrites the end time with the later timestamp.
     */
    public void endScreen() {
        mEndTime = AnalyticsUtil.currentTimestamp();
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("screen_name", mName);
        obj.put("start_time", mStartTime);
        obj.put("end_time", mEndTime);
        return obj;
    }

    public void trace() {
        LogUtil.d(TAG, "-------------------------------");
        LogUtil.d(TAG, "screen name: " + mName);
        LogUtil.d(TAG, "screen start: " + mStartTime);
        LogUtil.d(TAG, "screen end: " + mEndTime);
    }
}

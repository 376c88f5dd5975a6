/*
 * Records a named analytics event with its creation time and an optional JSON parameter object,
 * and serializes it as event_name, event_time and param.
 */
package com.selnovex.sphere.analytics.model;

import com.selnovex.sphere.analytics.util.AnalyticsUtil;
import com.selnovex.sphere.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private static final String TAG = "Event";

    private String mName;
    private long mEventTime;
    private JSONObject mParam;

    public Event(String name) {
        mName = name;
        // The time is taken at construction, not when the event is serialized.
        mEventTime = AnalyticsUtil.currentTimestamp();
    }

    public void setParam(JSONObject param) {
        mParam = param;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("event_name", mName);
        obj.put("event_time", mEventTime);

        // A null param becomes an empty object, so the "param" key is always present. It is stored
        // back into mParam, so trace() shows {} afterwards.
        if (mParam == null) {
            mParam = new JSONObject();
        }
        obj.put("param", mParam);

        return obj;
    }

    public void trace() {
        LogUtil.d(TAG, "*** event ***");
        LogUtil.d(TAG, "event name: " + mName);
        LogUtil.d(TAG, "event time: " + mEventTime);
        LogUtil.d(TAG, "param: " + mParam);
    }
}

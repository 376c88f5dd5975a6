/*
 * Turns one stored session into a JSON object. It holds device ids from SphereIdManager at the top
 * level, an app_start object with the session's times, and then screen_view and event arrays read
 * through that session's screen and custom-event cursors. All times are formatted by
 * DateUtil.getUtcDateString. Any exception is printed and the object built so far is returned, so
 * callers may receive partial or empty JSON.
 */
package com.selnovex.sphere.analytics.database;

import android.content.Context;

import com.selnovex.sphere.common.SphereIdManager;
import com.selnovex.sphere.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionJsonBuilder {

    private final SessionDatabase mDatabase;

    public SessionJsonBuilder(SessionDatabase db) {
        mDatabase = db;
    }

    public JSONObject getJSONObject(Context context, long sessionKey) {
        JSONObject json = new JSONObject();

        SessionDatabase.AppSession session = null;
        SessionDatabase.CustomEvent event = null;
        try {
            session = mDatabase.openAppSession(sessionKey);
            // When the key matches no row, moveToFirst fails and an empty object is returned.
            if (session.moveToFirst()) {
                long session_key    = session.getId();
                long start_time     = session.getStartTime();
                long end_time       = session.getEndTime();
                boolean is_first    = session.getIsFirst();
                String referrer     = session.getReferrer();

                SphereIdManager.getInstance().insertJsonWithIds(context, json);

                JSONObject app_session = new JSONObject();
                String start_time_s = DateUtil.getUtcDateString(start_time);
                String end_time_s = DateUtil.getUtcDateString(end_time);
                app_session.put("start_time", start_time_s);
                app_session.put("end_time", end_time_s);
                // Integer division truncates to whole seconds: a start of 1000 ms and an end of
                // 62500 ms give 61.
                app_session.put("use_time", (end_time - start_time) / 1000);
                app_session.put("is_first", is_first);
                app_session.put("referrer", referrer);
                json.put("app_start", app_session);

                JSONArray screen_array = new JSONArray();
                SessionDatabase.ScreenEvent screen = mDatabase.openScreenEvent(session_key);
                while (screen.moveToNext()) {
                    JSONObject scr = new JSONObject();
                    long scr_end_time = screen.getEndTime();
                    // Screens still at end_time 0 were never closed by endScreen and are left out
                    // of the array.
                    if (scr_end_time > 0) {
                        long scr_start_time = screen.getEventTime();
                        String scr_start_time_s = DateUtil.getUtcDateString(scr_start_time);
                        String scr_end_time_s = DateUtil.getUtcDateString(scr_end_time);

                        scr.put("screen_name", screen.getName());
                        scr.put("start_time", scr_start_time_s);
                        scr.put("end_time", scr_end_time_s);

                        screen_array.put(scr);
                    }
                }
                screen.close();
                json.put("screen_view", screen_array);

                JSONArray event_array = new JSONArray();
                event = mDatabase.openCustomEvent(session_key);
                while (event.moveToNext()) {
                    JSONObject evt = new JSONObject();
                    long eventTime = event.getEventTime();
                    String event_time_s = DateUtil.getUtcDateString(eventTime);

                    evt.put("event_name", event.getName());
                    evt.put("event_time", event_time_s);
                    // Throws if the stored param is not JSON object text; the catch then skips the
                    // rest, so the result has no event key.
                    evt.put("param", new JSONObject(event.getParam()));

                    event_array.put(evt);
                }
                event.close();
                json.put("event", event_array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close nulls its fields, so closing event again after the loop's own close has no
            // effect.
            if (session != null)
                session.close();
            if (event != null)
                event.close();
        }

        return json;
    }

}

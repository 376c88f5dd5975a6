/*
 * Stores one session with an ended screen, a screen left open and a custom event, then checks the
 * JSON that SessionJsonBuilder reads back for upload.
 */
package com.selnovex.sphere.analytics.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionJsonBuilderTest {

    @Test
    public void storedSessionIsReadBackAsUploadJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionDatabase db = SessionDatabase.getInstance(context);
        long key = db.startSession(1000);
        long screen = db.startScreen("CameraActivity", 2000, key);
        db.endScreen(screen, 4000);
        db.startScreen("StillOpen", 4500, key);
        db.addCustomEvent("Capture", 3000, "{\"type\":\"photo\"}", key);
        // The session runs from 1000 to 6500 ms, that is 5500 ms, which use_time reports as 5
        // whole seconds.
        db.endSession(key, 6500);

        JSONObject json = new SessionJsonBuilder(db).getJSONObject(context, key);

        assertEquals(5, json.getJSONObject("app_start").getLong("use_time"));
        // Only the ended screen is listed; StillOpen, which never ended, is left out.
        assertEquals(1, json.getJSONArray("screen_view").length());
        assertEquals("CameraActivity", json.getJSONArray("screen_view").getJSONObject(0).getString("screen_name"));
        JSONObject event = json.getJSONArray("event").getJSONObject(0);
        assertEquals("Capture", event.getString("event_name"));
        // The stored param string comes back as a JSON object.
        assertEquals("photo", event.getJSONObject("param").getString("type"));
    }
}

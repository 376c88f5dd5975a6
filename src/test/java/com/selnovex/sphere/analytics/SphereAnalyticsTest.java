/*
 * Exercises the analytics SDK end to end against a local test server. Screens are Robolectric
 * activities, events go through TandEvent, and a session ends once no screen has been started for
 * the shortened timeout. The tracker works on a looper thread named SessionTracker, so helpers
 * idle that looper and the main one at each step before reading the session and upload databases.
 * Upload bodies are parsed as JSON, and each session is recognised by the Camera parameter of its
 * event. Other tests cover the referrer, the daily installed-apps report, the ad id lookup,
 * opening URLs and the parameter builder's limits.
 */
package com.selnovex.sphere.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.milevex.analytics.TandEvent;
import com.selnovex.sphere.analytics.common.AnalyticsConfig;
import com.selnovex.sphere.analytics.database.SessionDatabase;
import com.selnovex.sphere.analytics.database.UploadDatabase;
import com.selnovex.sphere.common.InstallAppsTracker;
import com.selnovex.sphere.common.SphereConfig;
import com.selnovex.sphere.common.SphereIdManager;
import com.selnovex.sphere.common.SpherePreference;
import com.selnovex.sphere.server.SphereServer;
import com.selnovex.sphere.util.AppUtil;
import com.selnovex.sphere.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's singletons (SessionTracker's count of started activities) live as long as the process;
 * instrumenting the stand-in server's package gives this class a sandbox of its own, so activities
 * other classes leave started do not leak in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selnovex.sphere.server")
public class SphereAnalyticsTest {

    /**
     * Session timeout in milliseconds, set in setUp so that a session can end within a few hundred
     * milliseconds of test time.
     */
    private static final long TIMEOUT = 100;

    private Application app;
    /**
     * A fresh server for each test. Tests that restart it reassign this field, so tearDown stops
     * whichever one is running.
     */
    private SphereServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AnalyticsConfig.setSessionTimeoutMs(TIMEOUT);
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SphereServer startServer() throws Exception {
        SphereServer server = new SphereServer(0);
        server.start();
        // Both the URL and the switch are set so that uploads go to this server.
        SphereConfig.setTestServerUrl(server.getUrl());
        SphereConfig.useTestServer(true);
        return server;
    }

    private static void idleTracker() {
        // The tracker's looper is found by its thread name. idle() runs the tasks already queued
        // there, so their database writes are done before the caller reads.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("SessionTracker")) {
                shadowOf(looper).idle();
            }
        }
    }

    /** One visit of a screen that sends an event marked with mark, then the session times out. */
    private void session(String mark) throws Exception {
        // The tracker counts started activities, so setup() begins a session and pause().stop()
        // leaves none started.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        TandEvent.sendEvent(screen.get(), "Capture", "Camera", mark);
        screen.pause().stop();
        // Lets the tracker handle the stop first.
        idleTracker();
        // Both clocks pass the timeout. Thread.sleep lets 150 ms of real time go by, and idleFor
        // moves the main looper's clock by 100 ms. A timer on either clock has therefore expired
        // before the tracker is idled again, ends the session and tries the upload.
        Thread.sleep(TIMEOUT + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TIMEOUT));
        idleTracker();
        // Destroyed only after the session has ended; the main looper then runs what destroy
        // posted.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The marks of the sessions in the given upload bodies. */
    private static List<String> marks(List<String> bodies) throws Exception {
        List<String> marks = new ArrayList<>();
        for (String body : bodies) {
            // Each body holds an event array. optString gives an empty mark for an event without a
            // Camera parameter.
            JSONArray events = new JSONObject(body).getJSONArray("event");
            for (int i = 0; i < events.length(); i++) {
                marks.add(events.getJSONObject(i).getJSONObject("param").optString("Camera"));
            }
        }
        return marks;
    }

    /** Retry count of each pending upload entry, by the mark of its session. */
    private Map<String, Integer> pending() throws Exception {
        Map<String, Integer> retries = new HashMap<>();
        // The cursor walks every pending upload and is closed afterwards. An entry whose body
        // holds several events maps each of their marks to its retry count.
        UploadDatabase.UploadEntry entry = UploadDatabase.getInstance(app).getUploadEntry();
        while (entry.moveToNext()) {
            for (String mark : marks(Collections.singletonList(entry.getEntryData()))) {
                retries.put(mark, entry.getRetryCount());
            }
        }
        entry.close();
        return retries;
    }

    @Test
    public void eventOfAScreenIsStoredForTheCurrentSession() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        TandEvent.sendEvent(screen.get(), "Capture", new ParamBuilder()
                .setParam("Filter", "Mono").setParam("Camera", "Front"));
        // The name with a space is not stored: the second moveToNext below finds no row.
        TandEvent.sendEvent(screen.get(), "Bad name");
        idleTracker();

        SessionDatabase db = SessionDatabase.getInstance(app);
        SessionDatabase.AppSession sessions = db.openAppSession();
        // The newest session row is the one this screen started.
        sessions.moveToLast();
        long current = sessions.getId();
        sessions.close();
        SessionDatabase.CustomEvent events = db.openCustomEvent(current);
        assertTrue(events.moveToNext());
        assertEquals("Capture", events.getName());
        JSONObject param = new JSONObject(events.getParam());
        assertEquals("Mono", param.getString("Filter"));
        assertEquals("Front", param.getString("Camera"));
        assertFalse(events.moveToNext());
        events.close();

        // Ends the screen so that no started activity is left for the tracker.
        screen.pause().stop().destroy();
        idleTracker();
    }

    @Test
    public void endedSessionIsUploadedRetriedAndDroppedAfterMaxRetry() throws Exception {
        // With the server down, each session's upload fails and stays pending.
        server.stop();
        session("A");
        assertEquals(Integer.valueOf(1), pending().get("A"));

        // Two more failing sessions push A past the retry limit, so it is dropped, while C has
        // failed once.
        session("B");
        session("C");
        assertFalse(pending().containsKey("A"));
        assertEquals(Integer.valueOf(1), pending().get("C"));

        // Reassigned so tearDown stops the new server. Session D then uploads the pending B and C
        // along with itself, in that order, and leaves nothing pending.
        server = startServer();
        session("D");
        assertEquals(Arrays.asList("B", "C", "D"), marks(server.getBodies(SphereServer.EVENT_PATH)));
        assertTrue(pending().isEmpty());
    }

    @Test
    public void referrerBroadcastReachesTheUploadedSession() throws Exception {
        // The receiver runs on the main looper, so that looper is idled before the session that
        // should carry the referrer.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        session("R");

        List<String> bodies = server.getBodies(SphereServer.EVENT_PATH);
        // The latest body is session R, whose app_start holds the referrer.
        JSONObject last = new JSONObject(bodies.get(bodies.size() - 1));
        assertEquals("utm_source=test", last.getJSONObject("app_start").getString("referrer"));
    }

    @Test
    public void installAppsReportIsPostedAtMostOnceADay() throws Exception {
        // Past the tracker's 5 s guard against repeated calls (the app's start made one).
        Thread.sleep(5100);
        // A last update one day old makes the daily report due.
        SpherePreference.writeAppsLastUpdate(app, System.currentTimeMillis() - DateUtil.ONE_DAY_MS);
        assertTrue(InstallAppsTracker.checkAndSendAppsEvent(app));
        // The report is posted off this thread, so this polls up to 50 times at 100 ms each, five
        // seconds in all.
        for (int i = 0; i < 50 && server.getBodies(SphereServer.APPS_PATH).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.getBodies(SphereServer.APPS_PATH).size());

        // This waits past the guard again. The call still returns true, but no second report
        // reaches the server within 500 ms, since the first was sent less than a day ago.
        Thread.sleep(5100);
        assertTrue(InstallAppsTracker.checkAndSendAppsEvent(app));
        Thread.sleep(500);
        assertEquals(1, server.getBodies(SphereServer.APPS_PATH).size());
    }

    @Test
    public void adIdLookupOffTheMainThreadEndsWhenPlayServicesNeverAnswer() throws Exception {
        // The store's package is made to look installed, so the lookup runs with the store
        // present.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // The service's answer would come on the main looper, which this thread does not run.
        Thread lookup = new Thread(() -> SphereIdManager.getInstance().getADID(app));
        // A daemon thread cannot keep the JVM alive if the lookup never returns.
        lookup.setDaemon(true);
        lookup.start();
        // Waits up to 15 s; the test passes only if the lookup gave up by itself within that time.
        lookup.join(15000);
        boolean ended = !lookup.isAlive();
        // A lookup still waiting holds the manager's lock; the interrupt frees it for later tests.
        lookup.interrupt();
        assertTrue(ended);
    }

    @Test
    public void urlOpenedInAViewerIsReportedAsOpened() {
        // startActivity reports true, and the activity it started carries the URL as its data.
        assertTrue(AppUtil.startActivity(app, "https://example.com/app"));
        assertEquals("https://example.com/app", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void paramBuilderRefusesInvalidKeysAndLimitsSizes() throws Exception {
        // The first key starts with a digit and is refused. The value is 150 'a' characters, made
        // by replacing the zero chars of a 150-char string.
        ParamBuilder builder = new ParamBuilder().setParam("1st", "x").setParam("Filter", new String(new char[150]).replace('\0', 'a'));
        // Thirty more keys with null values go past the limit on the number of parameters.
        for (int i = 0; i < 30; i++) {
            builder.setParam("key" + i, null);
        }
        JSONObject params = builder.toJSONObject();
        assertFalse(params.has("1st"));
        // Values are cut to 100 characters. Entries beyond PARAM_SIZE_LIMIT are dropped while the
        // earliest stay, and a null value is stored as an empty string.
        assertEquals(100, params.getString("Filter").length());
        assertEquals(AnalyticsConfig.PARAM_SIZE_LIMIT, params.length());
        assertEquals("", params.getString("key0"));
    }
}

/*
 * Opens the settings screen as the launcher and camera do, clicks its preference rows the way a
 * user taps them, and checks the screen each row starts or the setting it changes. click() finds a
 * preference's row in the list adapter and returns the next started activity, so entries that only
 * toggle a setting return null. Other tests follow the licence into HtmlViewer and the
 * save-location switch through the location permission request, both refused and granted.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private AppSettings mActivity;
    private PreferenceFragment mPrefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, AppSettings.class); // as the launcher and camera send it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity = controller.get();
        // The preference fragment is looked up by the tag the activity adds it with.
        mPrefs = (PreferenceFragment) mActivity.getFragmentManager().findFragmentByTag("PrefFragmentTag");
    }

    /** Clicks the row of the entry the way the user does, and returns the screen it started. */
    private Intent click(String key) {
        // Rows are matched by identity with the Preference object. A preference that is not in the
        // list, such as a hidden one, ends in an AssertionError.
        Preference pref = mPrefs.findPreference(key);
        ListView list = mPrefs.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                // performItemClick goes through the list's item click path, as a tap does, rather
                // than calling the preference directly.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idles so that any click handling posted to the main looper has run before the
                // started activity is read.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(mActivity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void everyEntryDoesItsJob() {
        String pkg = mActivity.getPackageName();
        // Rating the app and the top banner both open the store page for this package.
        assertEquals("market://details?id=" + pkg, click(AppSettings.key_settings_rate_this_app).getDataString());
        assertEquals("market://details?id=" + pkg, click(AppSettings.key_settings_top_banner).getDataString());
        assertEquals("https://www.facebook.com/ExamplePage", click(AppSettings.key_settings_like_us_on_facebook).getDataString());
        // The social entries open their pages, and the photo site's intent is aimed at its app
        // package.
        Intent instagram = click(AppSettings.key_settings_follow_us_on_instagram);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://www.example.com", click(AppSettings.key_settings_privacy_policy).getDataString());

        // From the settings the guide is started without the bottom buttons extra.
        Intent guide = click(AppSettings.key_settings_guide);
        assertEquals(AppGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(guide.hasExtra(AppGuideActivity.SHOW_GUIDE_BOTTOM_BUTTONS));

        assertEquals("Version 2.7.8", mPrefs.findPreference(AppSettings.key_settings_version).getTitle().toString());

        // Touch capture starts off, and a click turns it on without starting any screen. Mirror
        // mode starts on, and a click turns it off.
        assertFalse(AppSettings.readTouchCapture(mActivity));
        assertNull(click(AppSettings.key_settings_touch_capture));
        assertTrue(AppSettings.readTouchCapture(mActivity));
        assertTrue(AppSettings.readMirrorMode(mActivity));
        click(AppSettings.key_settings_mirror_mode);
        assertFalse(AppSettings.readMirrorMode(mActivity));
        // The frame-rate entry is not on this screen.
        assertNull(mPrefs.findPreference("app_pref_settings_video_frame_rate_max"));

        ((TextView) mActivity.findViewById(R.id.btn_home)).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void licenceOpensInTheHtmlViewer() {
        // The licence entry's intent is handed straight to a new HtmlViewer.
        Intent intent = click(AppSettings.key_settings_open_source_license);
        HtmlViewer viewer = Robolectric.buildActivity(HtmlViewer.class, intent).setup().get();

        assertEquals(viewer.getString(R.string.settings_title_open_source_license),
                ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // The WebView is the first child of the content view, and it loads the licence from the
        // app's raw resources.
        WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_res/raw/open_source_license.htm", shadowOf(web).getLastLoadedUrl());
        viewer.findViewById(R.id.btn_home).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void saveLocationAsksAndARefusalTurnsItOffAgain() {
        SwitchPreference geoTag = (SwitchPreference) mPrefs.findPreference("app_pref_settings_geo_tag_key");
        // Denied first, then granted. The first pass leaves the switch off, so the second click
        // turns it on and asks again.
        for (int answer : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            click("app_pref_settings_geo_tag_key");
            String[] asked = shadowOf(mActivity).getLastRequestedPermission().requestedPermissions;
            int code = shadowOf(mActivity).getLastRequestedPermission().requestCode;
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
            // The first result is always granted and only the second changes, so the switch
            // follows that one. A denial turns it off, and it stays on only when both are granted.
            mActivity.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_GRANTED, answer});
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, geoTag.isChecked());
        }
    }

    @Test
    public void grantedLocationAsksNothingAndKeepsGeoTag() {
        SwitchPreference geoTag = (SwitchPreference) mPrefs.findPreference("app_pref_settings_geo_tag_key");
        // With both location permissions already held, the click requests nothing and the switch
        // stays on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click("app_pref_settings_geo_tag_key");

        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        assertTrue(geoTag.isChecked());
    }
}

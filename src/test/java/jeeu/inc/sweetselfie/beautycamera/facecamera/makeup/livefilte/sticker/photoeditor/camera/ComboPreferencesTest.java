/*
 * Tests that ComboPreferences keeps per-camera values apart by local id while lomo is shared by
 * both cameras, and that per-camera keys stay out of the default shared preferences. They also
 * check that the timer list preference stores a seconds string that can be parsed back. The timer
 * index is found again by a new ComboPreferences, so the value persists beyond one instance.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class ComboPreferencesTest {
    /**
     * A per-camera key; its value differs between camera 0 and camera 1.
     */
    private static final String BEAUTY = "pref_camera_beauty_value_key";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void keepsEachCamerasValuesApart() {
        ComboPreferences prefs = new ComboPreferences(mApp);
        prefs.setLocalId(mApp, 0);
        prefs.putFloat(BEAUTY, 0.2f);
        CameraSettings.writeLomo(prefs, 3);
        prefs.setLocalId(mApp, 1);
        // Camera 1 has no value of its own yet, so the default 0.5 comes back and not camera 0's
        // 0.2.
        assertEquals(0.5f, prefs.getFloat(BEAUTY, 0.5f), 0f);
        prefs.putFloat(BEAUTY, 0.8f);
        // Lomo is shared by both cameras.
        assertEquals(3, CameraSettings.readLomo(prefs));

        prefs.setLocalId(mApp, 0);
        assertEquals(0.2f, prefs.getFloat(BEAUTY, 0.5f), 0f);
        // The per-camera value is not stored under the plain key in the default preferences.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(mApp).contains(BEAUTY));
    }

    /** PhotoUI's timer button sets the index; updateCountDownTimer parses the stored seconds. */
    @Test
    public void timerPreferenceStoresSecondsPhotoUiReads() {
        ComboPreferences prefs = new ComboPreferences(mApp);
        ListPreference timer = CameraSettings.createPreferenceGroup(mApp, prefs)
                .findPreference("pref_camera_timer_key");
        // Index 0 is the default timer choice.
        assertEquals(0, timer.getCurrentIndex());
        // Index 2 stores "5", which is parsed below as five seconds.
        timer.setValueIndex(2);

        // The timer value can still be read after switching to camera 1.
        prefs.setLocalId(mApp, 1);
        int seconds = Integer.parseInt(prefs.getString("pref_camera_timer_key",
                mApp.getString(R.string.pref_camera_timer_default)));
        assertEquals(5, seconds);
        // A fresh instance finds index 2, so the choice was persisted.
        assertEquals(2, CameraSettings.createPreferenceGroup(mApp, new ComboPreferences(mApp))
                .findPreference("pref_camera_timer_key").getCurrentIndex());
    }
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.content.Context;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * Keys and accessors of the camera screen's effect settings: blur, lomo, exposure and the timer.
 */
public class CameraSettings {
    public static final String KEY_TIMER = "pref_camera_timer_key";
    public static final String KEY_LOMO = "pref_camera_lomo_key";
    public static final String KEY_BLUR = "pref_camera_blur_key";
    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

    /**
     * The settings chosen from a list; today only the timer, whose values are whole seconds.
     */
    public static PreferenceGroup createPreferenceGroup(Context context, ComboPreferences prefs) {
        PreferenceGroup group = new PreferenceGroup();
        group.addChild(new ListPreference(prefs, KEY_TIMER,
                context.getResources().getTextArray(R.array.pref_camera_timer_entryvalues),
                context.getString(R.string.pref_camera_timer_default)));
        return group;
    }

    public static void writeBlur(ComboPreferences prefs, boolean enabled) {
        prefs.putBoolean(KEY_BLUR, enabled);
    }

    public static boolean readBlur(ComboPreferences prefs) {
        return prefs.getBoolean(KEY_BLUR, false);
    }

    /**
     * 0 (no lomo) when never set.
     */
    public static int readLomo(ComboPreferences prefs) {
        return prefs.getInt(KEY_LOMO, 0);
    }

    public static void writeLomo(ComboPreferences prefs, int lomo) {
        prefs.putInt(KEY_LOMO, lomo);
    }

    /**
     * Exposure compensation in the camera's own steps, 0 when never set.
     */
    public static int readExposure(ComboPreferences prefs) {
        return prefs.getInt(KEY_EXPOSURE, 0);
    }

    public static void writeExposure(ComboPreferences prefs, int value) {
        prefs.putInt(KEY_EXPOSURE, value);
    }
}

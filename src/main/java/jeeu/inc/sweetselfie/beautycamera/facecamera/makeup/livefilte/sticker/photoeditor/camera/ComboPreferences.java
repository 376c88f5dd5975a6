/*
 * Each typed get or put looks its key up in GLOBAL_KEYS and sends it to the app-wide
 * SharedPreferences or to the BasePreferences of the current camera. mLocal is the only state that
 * changes: setLocalId swaps it, so later reads and writes of per-camera keys go to the new
 * camera's store, while values written before the switch stay in the old one. Global writes go
 * through apply(), so the in-memory value is updated at once and reaches disk in the background.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.BasePreferences;

/**
 * The camera screen's settings. A few keys (timer, lomo, blur) are shared by every camera and live
 * in the app's global preferences; every other key (beauty, exposure, flash) belongs to the camera
 * chosen with setLocalId and lives in that camera's own file.
 */
public class ComboPreferences {
    /**
     * Membership is an exact string match, so any key not listed here, KEY_EXPOSURE included, is
     * stored per camera.
     */
    private static final Set<String> GLOBAL_KEYS = new HashSet<>(Arrays.asList(
            CameraSettings.KEY_TIMER, CameraSettings.KEY_LOMO, CameraSettings.KEY_BLUR));

    private final SharedPreferences mGlobal;
    /**
     * Not final because setLocalId replaces it; nothing is copied across, so an exposure written
     * on camera 0 reads as its default after setLocalId(context, 1).
     */
    private BasePreferences mLocal;

    /**
     * Starts on camera 0 until setLocalId picks another.
     */
    public ComboPreferences(Context context) {
        mGlobal = BasePreferences.getGlobalPreferences(context);
        // Per-camera keys read and written before any setLocalId call go to camera 0's store.
        mLocal = BasePreferences.getLocalPreferences(context, 0);
    }

    /**
     * Call this when the active camera changes and before reading per-camera keys for it; global
     * keys are unaffected.
     */
    public void setLocalId(Context context, int cameraId) {
        mLocal = BasePreferences.getLocalPreferences(context, cameraId);
    }

    private static boolean isGlobal(String key) {
        return GLOBAL_KEYS.contains(key);
    }

    /**
     * The default comes back whenever the key is missing from the store it routes to, even if the
     * same key was once written to the other store.
     */
    public String getString(String key, String defValue) {
        return isGlobal(key) ? mGlobal.getString(key, defValue) : mLocal.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return isGlobal(key) ? mGlobal.getBoolean(key, defValue) : mLocal.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return isGlobal(key) ? mGlobal.getInt(key, defValue) : mLocal.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return isGlobal(key) ? mGlobal.getFloat(key, defValue) : mLocal.getFloat(key, defValue);
    }

    public void putString(String key, String value) {
        if (isGlobal(key)) {
            // The value is readable through getString right away, because apply() updates memory
            // before the asynchronous disk write.
            mGlobal.edit().putString(key, value).apply();
        } else {
            mLocal.putString(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (isGlobal(key)) {
            mGlobal.edit().putBoolean(key, value).apply();
        } else {
            mLocal.putBoolean(key, value);
        }
    }

    public void putInt(String key, int value) {
        if (isGlobal(key)) {
            mGlobal.edit().putInt(key, value).apply();
        } else {
            mLocal.putInt(key, value);
        }
    }

    public void putFloat(String key, float value) {
        if (isGlobal(key)) {
            mGlobal.edit().putFloat(key, value).apply();
        } else {
            mLocal.putFloat(key, value);
        }
    }
}

/*
 * Wraps Android SharedPreferences with one private preferences file per mode number, plus access
 * to the app's default preferences. Every setter opens its own editor and calls apply, so getters
 * see the value at once while the disk write happens in the background.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

public class BasePreferences {
    private SharedPreferences mPreferences;

    /**
     * For package p and mode 3 the name is "p_preferences_3". The mode only tells files apart and
     * is not an access mode, since the constructor always opens the file with MODE_PRIVATE.
     */
    private static String getLocalSharedPreferencesName(Context context, int mode) {
        return context.getPackageName() + "_preferences_" + mode;
    }

    public static SharedPreferences getGlobalPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static BasePreferences getLocalPreferences(Context context, int mode) {
        return new BasePreferences(context, mode);
    }

    public BasePreferences(Context context, int mode) {
        mPreferences = context.getSharedPreferences(getLocalSharedPreferencesName(context, mode), Context.MODE_PRIVATE);
    }

    /**
     * Storing null removes the key, as SharedPreferences.Editor defines.
     */
    public void putString(String key, @Nullable String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, @Nullable Set<String> values) {
        mPreferences.edit().putStringSet(key, values).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * This clears only this mode's file, not the global preferences.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * Neither the returned map nor the sets from getStringSet may be modified, as
     * SharedPreferences requires.
     */
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public String getString(String key, @Nullable String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return mPreferences.getStringSet(key, defValues);
    }

    /**
     * A getter throws ClassCastException when the key holds a value of another type, as
     * SharedPreferences does; the default is returned only when the key is absent.
     */
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

/**
 * A setting with a fixed list of values. The chosen value itself (e.g. "3" seconds for the timer)
 * is what gets stored, so readers of the key see the value, not the index.
 */
public class ListPreference extends CameraPreference {
    private final CharSequence[] mEntryValues;
    private final String mDefaultValue;

    public ListPreference(ComboPreferences preferences, String key, CharSequence[] entryValues,
                          String defaultValue) {
        super(preferences, key);
        mEntryValues = entryValues;
        mDefaultValue = defaultValue;
    }

    /**
     * An index outside the list stores the default value.
     */
    public void setValueIndex(int index) {
        String value = (index >= 0 && index < mEntryValues.length)
                ? mEntryValues[index].toString() : mDefaultValue;
        mPreferences.putString(getKey(), value);
    }

    /**
     * A stored value that is not in the list counts as the first entry.
     */
    public int getCurrentIndex() {
        String value = mPreferences.getString(getKey(), mDefaultValue);
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return 0;
    }
}

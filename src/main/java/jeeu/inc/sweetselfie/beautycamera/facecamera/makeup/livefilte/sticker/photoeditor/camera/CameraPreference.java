package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

/**
 * A camera setting stored under one key of the camera screen's preferences.
 */
public abstract class CameraPreference {
    protected final ComboPreferences mPreferences;
    private final String mKey;

    public interface OnPreferenceChangedListener {
        void onCameraPickerClicked(int cameraId);
    }

    protected CameraPreference(ComboPreferences preferences, String key) {
        mPreferences = preferences;
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}

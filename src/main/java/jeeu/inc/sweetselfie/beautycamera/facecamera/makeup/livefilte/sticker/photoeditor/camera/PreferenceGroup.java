package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import java.util.ArrayList;

/**
 * The list settings of the camera screen, looked up by key.
 */
public class PreferenceGroup {
    private final ArrayList<ListPreference> mList = new ArrayList<>();

    public void addChild(ListPreference preference) {
        mList.add(preference);
    }

    /**
     * Null when no setting has that key.
     */
    public ListPreference findPreference(String key) {
        for (ListPreference preference : mList) {
            if (preference.getKey().equals(key)) {
                return preference;
            }
        }
        return null;
    }
}

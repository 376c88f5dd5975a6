/*
 * Hosts the hashtag list fragment declared in its layout and acts as its OnFragmentListener.
 * Saving to the gallery is not supported here and returns false, a finished fragment closes the
 * activity, and back presses go to HashTagListFragment when it is the current fragment.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.R;

public class HashTagListActivity extends FragmentActivity implements OnFragmentListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_list);
    }

    @Override
    public boolean saveToGallery(Uri imageUri, Uri thumbUri, int orientation) {
        return false;
    }

    @Override
    public void onFragmentFinished(Fragment fragment) {
        finish();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.hashtag_list_fragment);
        // Only a HashTagListFragment gets the back press; otherwise the default handling closes
        // the activity.
        if (currentFragment instanceof HashTagListFragment) {
            ((HashTagListFragment) currentFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Click handler that hides the clicked view itself by setting it to GONE, which also removes it
 * from the layout.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {

    final LauncherActivity activity;

    HideViewClickListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}

/*
 * Handles the launcher banner finishing a load, successful or not: it shortens the loading overlay
 * and posts LauncherBannerRunnable to set up the ad mixer.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.view.View;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.BannerFragmentLarge;

class LauncherBannerListener implements BannerFragmentLarge.BannerFragmentListener {

    final LauncherActivity activity;

    LauncherBannerListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerLoaded(boolean success) {
        if (activity.mHandler != null) {
            View v = activity.findViewById(R.id.loading_screen);
            // Example: the banner loads 300 ms after onCreate, so the pending 2000 ms hide is
            // replaced and the overlay hides at about 800 ms.
            if (v != null && v.getVisibility() == View.VISIBLE) {
                activity.mHandler.removeCallbacks(activity.mHideLoadingScreen);
                activity.mHandler.postDelayed(activity.mHideLoadingScreen, 500);
            }
            activity.mHandler.post(new LauncherBannerRunnable(this));
        }
    }

}

/*
 * Lazily creates the launcher's ad mixer on the handler's thread, resumes it and starts a load
 * with a zero argument; the null check keeps repeated banner callbacks from building a second
 * mixer.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.AdBalanceMixer;

class LauncherBannerRunnable implements Runnable {

    final LauncherBannerListener listener;

    LauncherBannerRunnable(LauncherBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.mAdMixer == null) {
            listener.activity.mAdMixer = new AdBalanceMixer(listener.activity, false);
            listener.activity.mAdMixer.onResume();
            listener.activity.mAdMixer.load(0L);
        }
    }
}

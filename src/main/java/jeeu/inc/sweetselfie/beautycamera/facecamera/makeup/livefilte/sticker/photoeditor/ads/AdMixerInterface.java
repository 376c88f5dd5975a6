/*
 * Declares delayed loading, an exit-dialog request reporting success as a boolean, and resume,
 * pause and destroy hooks.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

public interface AdMixerInterface {

    void load(long delayTime);

    boolean showExitDialog();

    void onResume();

    void onPause();

    void onDestroy();
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.Application;

import com.milevex.analytics.TandEvent;

/**
 * The app's start: brings up the analytics before the first screen.
 */
public class CameraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TandEvent.init(this);
        AppSettings.initialize(this);
    }
}

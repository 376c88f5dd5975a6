/*
 * Camera screen that takes all its behavior from CameraActivity, adding nothing.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraActivity;

public class ImageCaptureActivity extends CameraActivity {
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2780;
  public static final String VERSION_NAME = "2.7.8";
}

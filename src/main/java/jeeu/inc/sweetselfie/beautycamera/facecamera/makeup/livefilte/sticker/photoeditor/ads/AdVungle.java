/*
 * Declares an empty class with no fields or methods.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

public class AdVungle {
}

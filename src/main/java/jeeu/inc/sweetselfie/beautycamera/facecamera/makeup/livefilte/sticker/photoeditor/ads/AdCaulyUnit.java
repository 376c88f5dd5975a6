/*
 * Declares an empty class with no fields, constructors or methods.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

public class AdCaulyUnit
{
}

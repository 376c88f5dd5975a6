/*
 * Prints the current call stack to standard error for debugging, without throwing anything.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util;

public class LogUtil {

	public static void printCallStack() {
		Exception e = new Exception();
		e.printStackTrace();
	}
}

/*
 * Answers whether a network is available by delegating, with the same context, to
 * com.selnovex.sphere.util.NetworkUtil.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util;

import android.content.Context;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return com.selnovex.sphere.util.NetworkUtil.isNetworkAvailable(context);
	}
}

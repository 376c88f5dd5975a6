package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.content.Context;

import java.util.ArrayList;

/**
 * The favourite filters, in the order the filter menu shows them. The list itself lives in
 * CameraPreferences, which also seeds it on the first start.
 */
public class FavoriteManager {

	public static ArrayList<Integer> getFavoriteList(Context context) {
		return CameraPreferences.readFavorites(context);
	}

	/**
	 * True when the stored favourites are the given ids in the same order.
	 */
	public static boolean equal(Context context, ArrayList<Integer> favorites) {
		return getFavoriteList(context).equals(favorites);
	}

	/**
	 * A new favourite goes first, where the menu shows it next to its left scroll button.
	 * Returns the index it was stored at.
	 */
	public static int addFavorite(Context context, int id) {
		ArrayList<Integer> list = getFavoriteList(context);
		list.add(0, id);
		CameraPreferences.writeFavorites(context, list);
		return 0;
	}

	public static void removeFavoriteId(Context context, int id) {
		ArrayList<Integer> list = getFavoriteList(context);
		if (list.remove(Integer.valueOf(id))) {
			CameraPreferences.writeFavorites(context, list);
		}
	}
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ComboPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager;

/**
 * Camera choices kept in the default shared preferences: filter, favourites, mask, hashtags and
 * the "new item" lists. Lists are stored as Gson text.
 */
public class CameraPreferences {
	private static final String KEY_FILTER = "pref_camera_filter_key";
	private static final String KEY_FILTER_VALUE_PREFIX = "pref_camera_filter_value_";
	private static final String KEY_FAVORITES = "pref_camera_filter_favorites";
	private static final String KEY_FAVORITE_SELECTED = "pref_camera_filter_favorite_selected";
	private static final String KEY_NEW_FILTERS = "pref_new_filters";
	private static final String KEY_NEW_MASKS = "pref_new_masks";
	private static final String KEY_NEW_HASHTAGS = "pref_new_hashtags";
	/**
	 * AppSettings removes this key by name in its upgrade steps and in resetCameraControls.
	 */
	private static final String KEY_MASK = "pref_mask_index";
	private static final String KEY_SCREEN_LAYOUT = "pref_camera_screen_layout_key";
	private static final String KEY_HASHTAG_LIST = "pref_hashtag_list";
	private static final String KEY_HASHTAG_REVISION = "pref_hashtag_revision";
	/**
	 * Beauty is kept per camera; PhotoUI reads these keys back from the same ComboPreferences.
	 */
	private static final String KEY_BEAUTY_ENABLE = "pref_camera_beauty_enable_key";
	private static final String KEY_BEAUTY_VALUE = "pref_camera_beauty_value_key";

	private static final float DEFAULT_FILTER_VALUE = 1.0f;

	private static final Type INT_LIST = new TypeToken<ArrayList<Integer>>() {}.getType();
	private static final Type HASHTAG_LIST = new TypeToken<ArrayList<HashTagManager.HashTag>>() {}.getType();

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setBoolean(Context context, String key, boolean val) {
		prefs(context).edit().putBoolean(key, val).apply();
	}

	/**
	 * Kept as text, like AppSettings.FILTER_DEFALT_VALUE, which is the default.
	 */
	public static int readFilter(Context context) {
		return Integer.parseInt(prefs(context).getString(KEY_FILTER, AppSettings.FILTER_DEFALT_VALUE));
	}

	public static void writeFilter(Context context, int id) {
		prefs(context).edit().putString(KEY_FILTER, Integer.toString(id)).apply();
	}

	/**
	 * Strength of one filter, 0 to 1, stored per filter id.
	 */
	public static float readFilterValue(Context context, int id) {
		return prefs(context).getFloat(KEY_FILTER_VALUE_PREFIX + id, DEFAULT_FILTER_VALUE);
	}

	public static void writeFilterValue(Context context, int id, float value) {
		prefs(context).edit().putFloat(KEY_FILTER_VALUE_PREFIX + id, value).apply();
	}

	public static boolean readFavoriteSelected(Context context) {
		return prefs(context).getBoolean(KEY_FAVORITE_SELECTED, false);
	}

	public static void writeFavoriteSelected(Context context, boolean selected) {
		prefs(context).edit().putBoolean(KEY_FAVORITE_SELECTED, selected).apply();
	}

	/**
	 * The favourite filter ids in menu order, shared with FavoriteManager. Empty when none are
	 * stored.
	 */
	static ArrayList<Integer> readFavorites(Context context) {
		ArrayList<Integer> list = readIntList(context, KEY_FAVORITES);
		return list != null ? list : new ArrayList<Integer>();
	}

	public static void writeFavorites(Context context, ArrayList<Integer> favorites) {
		writeIntList(context, KEY_FAVORITES, favorites);
	}

	/**
	 * Null when nothing is stored.
	 */
	public static ArrayList<Integer> readNewFilters(Context context) {
		return readIntList(context, KEY_NEW_FILTERS);
	}

	/**
	 * Null removes the list.
	 */
	public static void writeNewFilters(Context context, ArrayList<Integer> list) {
		writeIntList(context, KEY_NEW_FILTERS, list);
	}

	public static ArrayList<Integer> readNewMasks(Context context) {
		return readIntList(context, KEY_NEW_MASKS);
	}

	public static void writeNewMasks(Context context, ArrayList<Integer> list) {
		writeIntList(context, KEY_NEW_MASKS, list);
	}

	public static ArrayList<Integer> readNewHashtags(Context context) {
		return readIntList(context, KEY_NEW_HASHTAGS);
	}

	public static void writeNewHashtags(Context context, ArrayList<Integer> list) {
		writeIntList(context, KEY_NEW_HASHTAGS, list);
	}

	/**
	 * Marks a hashtag as new, after those already marked.
	 */
	public static void addNewHashtag(Context context, int id) {
		ArrayList<Integer> list = readNewHashtags(context);
		if (list == null) {
			list = new ArrayList<Integer>();
		}
		list.add(id);
		writeNewHashtags(context, list);
	}

	/**
	 * 0 is "no mask"; ids from 10000 up are hashtags.
	 */
	public static int readMaskId(Context context) {
		return prefs(context).getInt(KEY_MASK, 0);
	}

	public static void writeMaskId(Context context, int id) {
		prefs(context).edit().putInt(KEY_MASK, id).apply();
	}

	public static void writeScreenLayout(Context context, int val) {
		prefs(context).edit().putInt(KEY_SCREEN_LAYOUT, val).apply();
	}

	/**
	 * Never null: an empty list when nothing is stored.
	 */
	public static ArrayList<HashTagManager.HashTag> readHashTagList(Context context) {
		String json = prefs(context).getString(KEY_HASHTAG_LIST, null);
		ArrayList<HashTagManager.HashTag> list = null;
		if (json != null) {
			list = new Gson().fromJson(json, HASHTAG_LIST);
		}
		return list != null ? list : new ArrayList<HashTagManager.HashTag>();
	}

	/**
	 * Each write raises the revision, so screens holding an older copy know to reload.
	 */
	public static void writeHashTagList(Context context, ArrayList<HashTagManager.HashTag> list) {
		SharedPreferences preferences = prefs(context);
		preferences.edit()
				.putString(KEY_HASHTAG_LIST, new Gson().toJson(list, HASHTAG_LIST))
				.putLong(KEY_HASHTAG_REVISION, preferences.getLong(KEY_HASHTAG_REVISION, 0) + 1)
				.apply();
	}

	public static long readHashTagRevision(Context context) {
		return prefs(context).getLong(KEY_HASHTAG_REVISION, 0);
	}

	public static void writeBeautyEnable(ComboPreferences preferences, boolean enabled) {
		preferences.putBoolean(KEY_BEAUTY_ENABLE, enabled);
	}

	public static void writeBeautyValue(ComboPreferences preferences, float value) {
		preferences.putFloat(KEY_BEAUTY_VALUE, value);
	}

	private static ArrayList<Integer> readIntList(Context context, String key) {
		String json = prefs(context).getString(key, null);
		return json == null ? null : new Gson().<ArrayList<Integer>>fromJson(json, INT_LIST);
	}

	private static void writeIntList(Context context, String key, ArrayList<Integer> list) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (list == null) {
			editor.remove(key);
		} else {
			editor.putString(key, new Gson().toJson(list, INT_LIST));
		}
		editor.apply();
	}
}

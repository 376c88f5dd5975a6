/*
 * Stores the app's settings screen and a static set of user and camera preferences in the default
 * SharedPreferences. The activity hosts PrefsFragment, which inflates the preference XML, wires
 * click handlers that open store, social, guide and license pages, and hides photo-only or
 * video-only entries according to the launching intent's extras. Location permission for
 * geotagging goes through a PermissionManager; its results come back through the activity, which
 * unchecks the switch on denial. initialize migrates older stored layouts step by step up to
 * CURRENT_PREF_VERSION and then fills in XML defaults. The remaining static read/write pairs each
 * wrap one key with its own default.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.gallery3d.util.CacheManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevex.StoreInfo;

import java.util.ArrayList;
import java.util.HashMap;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ScreenLayoutMenu;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.TimeStampManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

/**
 * Implements both PermissionManager listener interfaces. SetPermissionListener lets the manager
 * register a callback for each request code, which onRequestPermissionsResult later dispatches to.
 * PermissionResultListener receives the final granted or denied outcome.
 */
public class AppSettings extends AppCompatActivity implements PermissionManager.SetPermissionListener, PermissionManager.PermissionResultListener {
	private static final String TAG = "AppSettings";

	/**
	 * Used both when the fragment is added in onCreate and when it is looked up in
	 * onRequestPermissionResult. The two uses must match, or a denied permission can no longer
	 * uncheck the geotag switch.
	 */
	private static final String PREF_FRAGMENT_TAG = "PrefFragmentTag";

	/**
	 * Intent extra that PrefsFragment.onCreate reads from its arguments. When it is true, initUI
	 * tints the show-after-capture entry with the new-item color.
	 */
	public static final String SHOW_NEW_INDICATOR = "KEY_SHOW_NEW_INDICATOR";
	
	/**
	 * readLaunchFirst returns true while this key has never been written, so only an explicit
	 * writeLaunchFirst(false) changes the result.
	 */
	public static final String key_app_launch_first = "app_pref_launch_first";	
	public static final String key_settings_auto_save = "app_pref_settings_auto_save_key";
	public static final String key_settings_show_after_capture = "app_pref_settings_show_after_capture_key";
	public static final String key_settings_mirror_mode = "app_pref_settings_mirror_mode_key";
	public static final String key_settings_touch_capture = "app_pref_settings_touch_capture_key";
	public static final String key_settings_clear_hidden = "app_pref_settings_clear_hidden_key";
	/**
	 * Float coordinates read by readClearPosition. The version 4 migration step removes both keys,
	 * so after an upgrade callers get the defaults they pass in.
	 */
	public static final String key_settings_clear_position_x = "app_pref_settings_clear_position_x_key";
	public static final String key_settings_clear_position_y = "app_pref_settings_clear_position_y_key";
	public static final String key_settings_logo = "app_pref_settings_logo_key";
	/**
	 * Private keys are reached only through the static accessors below, and each accessor fixes
	 * the value type and default for its key.
	 */
	private static final String key_settings_photo_logo_index = "pref_photo_logo_index";
	private static final String key_settings_sns_list = "pref_photo_sns_list";
	public static final String key_settings_top_banner = "app_pref_settings_top_banner_key";
	private static final String key_settings_ad_display_time = "pref_ad_display_time";
	public static final String key_settings_like_us_on_facebook = "app_pref_settings_like_us_on_facebook";
	public static final String key_settings_follow_us_on_instagram = "app_pref_settings_follow_us_on_instagram";
	public static final String key_settings_tell_your_friends = "app_pref_settings_tell_your_friends";
	public static final String key_settings_rate_this_app = "app_pref_settings_rate_this_app";
	public static final String key_settings_open_source_license = "app_pref_settings_open_source_license_key";
	public static final String key_settings_privacy_policy = "app_pref_settings_privacy_policy_key";
	public static final String key_settings_facedetection = "app_pref_settings_facedetection";
	public static final String key_settings_show_noti_bar = "app_pref_settings_show_noti_bar";
	public static final String key_settings_hi_milevex = "app_pref_settings_hi_milevex";
	/**
	 * initUI appends the installed versionName to this entry's title.
	 */
	public static final String key_settings_version = "app_pref_settings_version_key";
	public static final String key_settings_user_point = "app_pref_settings_user_point_key";
	public static final String key_settings_guide = "app_pref_settings_guide";
	/**
	 * Stores how many migration steps upgradeAppPreference has applied. After the last step,
	 * CURRENT_PREF_VERSION is written here. Raising it needs a matching "lastVersion == 28" block
	 * appended to the end of the chain; without one, the number goes up and nothing is migrated.
	 */
	public static final String key_pref_current_version = "app_pref_current_version";
	public static final int CURRENT_PREF_VERSION = 28;

	public static final String key_settings_debug_mode = "app_pref_settings_debug_mode_key";
	public static final String key_settings_selfie_flipped = "app_pref_settings_selfie_flipped_key";

	public static final String key_pref_last_capture_uri = "app_pref_last_capture_uri";
	public static final String key_settings_start_with_camera = "app_pref_settings_start_with_camera_key";
	
	/**
	 * The stored key string must stay exactly as it is. Changing it would make readAppGuideFirst
	 * fall back to true for existing installs, so the guide would launch again.
	 */
	private static final String key_settings_app_guide_first = "pref_app_guide_frist";

	private static final String key_settings_app_launch_popup_dont_remind = "pref_app_launch_popup_dont_remind";
	private static final String key_pref_show_hashtag_messagebox_countdown = "pref_show_hashtag_messagebox_countdown";
	private static final String key_pref_show_multicapture_messagebox_countdown = "pref_show_multicapture_messagebox_countdown";
	private static final String key_pref_show_event_messagebox_count = "pref_show_event_messagebox_count";

	/**
	 * Evaluated once when the class loads. It picks which branch the rate-this-app click handler
	 * takes.
	 */
	private static final boolean PUBLISH_ONE_STORE = StoreInfo.isOneStore();

	public static final String key_pref_user_id = "app_pref_user_id";
	public static final String key_pref_user_korean = "app_pref_user_korean";
	public static final String key_pref_user_point = "app_pref_user_point";
	public static final String key_pref_bonus_user_point = "app_pref_bonus_user_point";
	/**
	 * readUserPoint returns this when no point value has been stored yet, so callers can tell
	 * "never fetched" apart from zero.
	 */
	public static int UNKNOWN_USER_POINT = -1;
	
	/**
	 * Holds the purchased-items map serialized as JSON by Gson; see writePurchasedItems and
	 * readPurchasedItems.
	 */
	public static final String key_pref_purchased_items = "app_pref_purchased_items";
	
	public static final String FILTER_DEFALT_VALUE = Integer.toString(221);
	public static final String KEY_EXPOSURE_ENABLED = "app_pref_camera_exposure_enabled_key";
	/**
	 * The full key is this prefix followed by a multifilter id. Migration step 7 removes ids 101
	 * to 112 and 211 to 222. resetCameraControls removes the ids listed in
	 * ScreenLayoutMenu.MULTIFILTER_ITEMS.
	 */
	public static final String KEY_MULTIFILTER_DIVISION_PREFIX = "app_pref_camera_multifilter_division_";
	public static final String KEY_MASK_FORCE_DREAMLOVER = "pref_mask_force_dreamlover";
	public static final String KEY_MASK_FORCE_MISSKITTEN = "pref_mask_force_misskitten";

	/**
	 * Holds a Rect as Gson JSON. When the key is absent, readTimeStampDrawRect returns null.
	 */
	public static final String KEY_TIME_STAMP_DRAW_RECT = "pref_time_stamp_draw_rect";
	public static final String KEY_TIME_STAMP_LIST = "app_pref_time_stamp_list";
	public static final String KEY_TIME_STAMP_SELECTED = "app_pref_time_stamp_selected";
	
	//sap service
	public static final boolean SAP_USE_URL_SEARCH = true;
	public static final String SAP_AGENT_KEY = "YOUR_SAP_AGENT_KEY";
	
	//multicapture at once
	public static final String KEY_MULTICAPTURE_AT_ONCE = "app_pref_multicapture_at_once_key";
	/**
	 * This value is kept as a String even though it is used as an int, so every access must go
	 * through readMultiCapture and writeMultiCapture. A putInt on the same key would make
	 * getString throw ClassCastException.
	 */
	public static final String KEY_MULTICAPTURE = "app_pref_camera_multicapture_key";
	
	//new badge
	public static final String KEY_TIME_STAMP_NEW_INDICATOR = "pref_time_stamp_new_indi_key";
	public static final String KEY_HASHTAG_SETTING_NEW_INDICATOR = "pref_hashtag_setting_new_indi_key";
	public static final String KEY_MULTI_CAPTURE_AT_ONCE_NEW_INDICATOR = "pref_multi_at_once_new_indi_key";
	public static final String KEY_BEAUTY_NEW_INDICATOR = "app_pref_camera_beauty_new_indi_key";
	public static final String KEY_MASK_BUTTON_NEW_INDICATOR = "app_pref_mask_new_indi_key";
	public static final String KEY_IMAGE_EDIT_NEW_INDICATOR = "app_pref_camera_image_edit_new_indi_key";
	public static final String KEY_SCREEN_LAYOUT_NEW_INDICATOR = "app_pref_camera_screen_layout_new_indi_key";
	public static final String KEY_SETTING_NEW_INDICATOR = "app_pref_camera_setting_new_indi_key";
	public static final String KEY_MACARONBOOK_NEW_INDICATOR = "app_pref_macaronbook_new_indi_key";
	public static final String KEY_MACARONVIDEO_NEW_INDICATOR = "app_pref_macaronvideo_new_indi_key";
	public static final String KEY_MACARONEDIT_NEW_INDICATOR = "app_pref_macaronedit_new_indi_key";
	public static final String KEY_LAUNCHER_NEW_INDICATOR = "app_pref_launcher_new_indi_key";
	
	/**
	 * Maps a request code to the callback that PermissionManager registered for it. Registering
	 * the same code again replaces the earlier callback.
	 */
	private HashMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback> mPermissionListeners = new HashMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback>();
	private PermissionManager mPermissionManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		// The custom view is installed before the fragment is attached. initUI then searches the
		// activity's view tree for btn_home and skips wiring it if no such view exists.
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(R.layout.custom_action_bar);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Display the fragment as the main content.
		PrefsFragment prefs = new PrefsFragment();
		// The intent extras, which may be null, become the fragment's arguments.
		// PrefsFragment.onCreate checks for null before reading them.
		Bundle extras = getIntent().getExtras();
		prefs.setArguments(extras);
		// replace() puts the fragment into the activity's content frame under PREF_FRAGMENT_TAG,
		// so onRequestPermissionResult can find it again.
		getFragmentManager().beginTransaction().replace(android.R.id.content, prefs, PREF_FRAGMENT_TAG).commit();	
		
		// Nothing is requested here. The location request starts only when
		// checkLocationPermissions runs, and the rationale message is shown through the manager
		// when it needs one.
		mPermissionManager = new PermissionManager(this, PermissionManager.RequestPermission.LOCATION, this);
		mPermissionManager.needRationaleMessage(R.string.location_permission_required_message);
	}
	
	/**
	 * Called from the geotag switch's change listener when the switch is turned on.
	 */
	final void checkLocationPermissions() {
		mPermissionManager.checkRequiredPermissions();
	}
	
	@Override
	public void onRequestPermissionResult(int requestCode, PermissionManager.RequestPermission permission, boolean isGranted) {
		// Only a denial needs action: the switch was already accepted as on, so it is turned back
		// off here, and a grant leaves it on.
		if (!isGranted) {
			//set false geo tagging preference.
			PrefsFragment prefs = (PrefsFragment)getFragmentManager().findFragmentByTag(PREF_FRAGMENT_TAG);
			if (prefs != null) {
				// This literal key must match the one initUI uses when it attaches the change
				// listener to the geotag switch.
				SwitchPreference geotag = (SwitchPreference)prefs.findPreference("app_pref_settings_geo_tag_key");
				if (geotag != null) {
					geotag.setChecked(false);
				}
			}
		}
	}

	@Override
	public void setOnRequestPermissionResultCallback(int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback) {
		mPermissionListeners.put(requestCode, callback);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// Routes the system result to the callback registered for this request code. A request
		// code with no registered callback is ignored.
		ActivityCompat.OnRequestPermissionsResultCallback callback = mPermissionListeners.get(requestCode);
		if (callback != null) {
			callback.onRequestPermissionsResult(requestCode, permissions, results);
		}
	}

	/**
	 * Builds the preference screen from the app_settings_preferences XML. onCreate reads the mode
	 * flags and inflates the preferences; onCreateView then calls initUI, which attaches handlers
	 * to entries looked up by key and adjusts the list to the mode.
	 */
	public static class PrefsFragment extends PreferenceFragment {	
		private Handler mHandler;
		private View mRootView;
		/**
		 * Both flags default to false and change only from the fragment arguments in onCreate.
		 */
		private boolean mIsShowNewIndicator = false;
		private boolean mIsVideoSetting = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Log.d(TAG, "onCreateView");
			// super builds the list view first. initUI runs after onCreate has inflated the
			// preferences, so findPreference can resolve the keys.
			mRootView = super.onCreateView(inflater, container, savedInstanceState);
			initUI();
			return mRootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {			
			super.onCreate(savedInstanceState);
			
			final Bundle extras = getArguments();
			if (extras != null) {				
				// With missing arguments, both flags stay false, which means the photo layout with
				// no new-item tint.
				mIsShowNewIndicator = extras.getBoolean(SHOW_NEW_INDICATOR, false);		
				mIsVideoSetting = extras.getBoolean("key_video_setting", false);
			}
			
			mHandler = new Handler(getActivity().getMainLooper());

			// Every findPreference call in initUI depends on this XML. A key missing from it
			// yields null, which the null-checked lookups skip.
			addPreferencesFromResource(R.xml.app_settings_preferences);
		}

		@Override
		public void onResume() {
			super.onResume();
		}
		
		/**
		 * Tries to resolve the Facebook app's package. When it is installed, returns a view intent
		 * with the app's page scheme; when the lookup throws, the catch returns a browser intent
		 * for the web page instead.
		 */
		public Intent getOpenFacebookIntent(Context context) {
			try {
				context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				return new Intent(Intent.ACTION_VIEW, 
						Uri.parse("fb://page/" + "1234567890"));
			} catch (Exception e) {
				return new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/ExamplePage"));
			}
		}

		private void initUI() {
			// Found through the activity rather than through mRootView, because the button lives
			// outside the fragment's own view.
			View btnHome = getActivity().findViewById(R.id.btn_home);
			if (btnHome != null) {
				btnHome.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {			
						getActivity().finish();
					}
				});
			}

			// Opens the store listing through the static linkToTopBanner, which also returns early
			// on a null context.
			Preference pref = getPreferenceManager().findPreference(key_settings_top_banner);
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {	
					@Override
					public boolean onPreferenceClick(Preference preference) {
						linkToTopBanner(getActivity());
						return true;
					}
				});
			} 

			pref = getPreferenceManager().findPreference(key_settings_rate_this_app);
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference prefs) {
					// The market scheme is tried first; if no app handles it,
					// ActivityNotFoundException falls through to the web store page for the same
					// package name.
					if (!PUBLISH_ONE_STORE) {
						try {
							Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);							
							startActivity(goToMarket);
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, 
									Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
						}
					} else {
						try {
							Uri uri = Uri.parse("");
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);				
							startActivity(goToMarket);
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, 
									Uri.parse("")));
						}
					}
					return true;
				}
			});

			pref = getPreferenceManager().findPreference(key_settings_like_us_on_facebook);
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference prefs) {
						// Whether the app or the browser opens depends on the package check in
						// getOpenFacebookIntent.
						Intent intent = getOpenFacebookIntent(getActivity());
						startActivity(intent);
						return true;
					}
				});
			}
			pref = getPreferenceManager().findPreference(key_settings_follow_us_on_instagram);
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference prefs) {
						Uri uri = Uri.parse("http://instagram.com/_u/" + "ExamplePage");  
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// Pinning the package means startActivity throws ActivityNotFoundException
						// when that app is absent. The catch then retries with an unpinned browser
						// intent.
						intent.setPackage("com.instagram.android");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW, 
									Uri.parse("http://instagram.com/" + "ExamplePage")));
						}
						return true;
					}
				});
			}
			pref = getPreferenceManager().findPreference(key_settings_privacy_policy);
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference prefs) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW, 
								Uri.parse("http://www.example.com"));
						startActivity(intent);
						return true;
					}
				});
			}
			
			// Opens the guide without the SHOW_GUIDE_BOTTOM_BUTTONS extra, unlike
			// checkAndRunAppGuide, which sets it to true.
			pref = getPreferenceManager().findPreference(key_settings_guide);
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference prefs) {
					startActivity(new Intent(getActivity(), AppGuideActivity.class));
					return true;
				}
			});

			// The title becomes the XML title, a space, and the package's versionName. If the
			// package lookup throws NameNotFoundException, the title stays unchanged.
			pref = getPreferenceManager().findPreference(key_settings_version);
			try {
				String versionName = getActivity().getPackageManager().getPackageInfo( 
						getActivity().getPackageName(), 0).versionName; 
				pref.setTitle(pref.getTitle() + " " + versionName);
			} catch (PackageManager.NameNotFoundException e) {				
			}
			
			SwitchPreference shutter_mute = (SwitchPreference) getPreferenceManager().findPreference("app_pref_settings_shutter_mute_key");
			// The summary is set only in photo mode. In video mode the entry keeps whatever
			// summary the XML gives it.
			if (shutter_mute != null && !mIsVideoSetting) {
				shutter_mute.setSummary(R.string.settings_summary_shutter_mute);
			}

			pref = getPreferenceManager().findPreference("app_pref_settings_geo_tag_key");
			if (pref != null) {
				pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Returning true accepts the new value at once, before the permission
						// outcome is known. If the user denies, onRequestPermissionResult unchecks
						// the switch afterwards. Turning the switch off requests nothing.
						if ((Boolean) newValue) {
							((AppSettings) getActivity()).checkLocationPermissions();
						}
						return true;
					}
				});
			}

			// The XML entry for this key must be a MySwitchPreference, or the cast throws
			// ClassCastException.
			MySwitchPreference promptAfterCapture = (MySwitchPreference)getPreferenceManager().findPreference(key_settings_show_after_capture);
			if (promptAfterCapture != null) {
				if (mIsShowNewIndicator) {
					promptAfterCapture.setTextColor(getResources().getColor(R.color.new_item));
				}
			}

			pref = getPreferenceManager().findPreference(key_settings_open_source_license);
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// HtmlViewer receives the title and a file URL pointing into the app's raw
						// resources, so the license text loads from inside the APK.
						Intent intent = new Intent(getActivity(), HtmlViewer.class);
						intent.putExtra(HtmlViewer.KEY_TITLE, getString(R.string.settings_title_open_source_license));
						intent.putExtra(HtmlViewer.KEY_URL, "file:///android_res/raw/open_source_license.htm");
						startActivity(intent);						
						return true;
					}
				});
			}

			PreferenceCategory category = (PreferenceCategory) getPreferenceManager().findPreference("preference_category_setting");
			if (category != null) {
				// In video mode, the six photo-only entries are removed from the category. In
				// photo mode, only the video frame-rate entry is removed. Entries not found are
				// skipped.
				if (mIsVideoSetting) {
					String[] list_remove = new String[] {
							AppSettings.key_settings_auto_save,
							AppSettings.key_settings_show_after_capture,
							AppSettings.key_settings_mirror_mode,
							AppSettings.key_settings_touch_capture,
							AppSettings.key_settings_clear_hidden,
							AppSettings.key_settings_logo
					};
					for (String key : list_remove) {
						Preference item = getPreferenceManager().findPreference(key);
						if (item != null) {
							category.removePreference(item);
						}
					}
				} else {
					Preference item = getPreferenceManager().findPreference("app_pref_settings_video_frame_rate_max");
					if (item != null) {
						category.removePreference(item);
					}
				}
			}
		}
	}
	
	/**
	 * Opens the listing for the fixed package id: first through the market scheme, then on
	 * ActivityNotFoundException through the web store page. A null context returns without doing
	 * anything.
	 */
	public static void linkToTopBanner(Context context) {
		if (context == null) return;
		
		try { 
			Uri uri = Uri.parse("market://details?id=jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor");
			context.startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
		} catch( ActivityNotFoundException anfe ) { 
			context.startActivity( new Intent( 
					Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor") ) );
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch(id) {
		// The action bar's up/home item closes the settings screen, the same way btn_home does.
		case android.R.id.home:
			finish();
			return true;			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Same two-step fallback as linkToTopBanner, but it uses the calling activity's own package
	 * name.
	 */
	public static void linkToPlayStore(Activity context) {
		if (context == null) return;
		
		try {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(goToMarket);
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}	
	
	public static void initialize(Context context) {
		// The upgrade runs first, while the stored version key still reflects the previous run.
		upgradeAppPreference(context);
		// With readAgain set to false, the framework applies XML defaults only the first time and
		// never overwrites values that are already stored.
		PreferenceManager.setDefaultValues(context, R.xml.app_settings_preferences, false);		
	}

	public static void upgradeAppPreference(Context context) {
		SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		int lastVersion = 0;
		// getInt throws ClassCastException if the key was stored as another type. lastVersion then
		// stays 0, and the install is treated as a first launch.
		try {
			lastVersion = sharedPreferences.getInt(key_pref_current_version, 0);
		} catch (Exception ex) {
			//last version type was not int. so exception.
		}
		// Already migrated: the method returns without opening an editor or writing anything.
		if (lastVersion >= CURRENT_PREF_VERSION) {
			return;
		}
		
		// This editor collects only the key removals. They are committed together with the new
		// version number at the end. Calls into CameraPreferences, TimeStampManager and the write*
		// helpers persist on their own.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A fresh install does not advance lastVersion. Every later block needs a value of at
		// least 1, so none of them runs. A first launch seeds favorites, time stamps and hashtags,
		// then jumps straight to CURRENT_PREF_VERSION.
		if (lastVersion == 0) {	//for first time
			
			// These ids are written as the initial favorites list, in this order.
			int[] defaultFilters = new int[] {505, 221, 351, 402};
			ArrayList<Integer> arrList = new ArrayList<Integer>();
			for (int filterId : defaultFilters) {
				arrList.add(filterId);
			}
			CameraPreferences.writeFavorites(context, arrList);
			
			//new item
			TimeStampManager.addDefaultTimeStamps(context);
			
			storeDefaultHashTagList(context);
			
		}
		
		// Versions 1 and 2 share this step. Each block matches one exact value and sets the next,
		// so the steps cascade. For example, a stored 2 runs this block and then every block from
		// 3 through 27, ending at 28. Blocks must stay in ascending order, or a step would be
		// skipped.
		if (lastVersion > 0 && lastVersion < 3) {	//version 2
			int[] values = new int[] {
					221,
					222,
					223,
					224,
					225
			};
			addNewFilters(context, values);
			lastVersion = 3;
		}
		
		if (lastVersion == 3) {	//version 3			
			int[] values = new int[] {
					226,
					227,
					301,
					302,
					303,
					304,
					305
			};
			addNewFilters(context, values);
			lastVersion = 4;
		}
		
		if (lastVersion == 4) {	//version 4
			editor.remove(key_settings_clear_position_x);
			editor.remove(key_settings_clear_position_y);
			lastVersion = 5;
		}
		
		if (lastVersion == 5) {	//version 5
			int[] values = new int[] {
					228,
					229
			};
			addNewFilters(context, values);
			lastVersion = 6;
		}
		
		if (lastVersion == 6) {	//version 6
			int[] values = new int[] {
					401,
					402,
					403,
					404,
					901
			};
			addNewFilters(context, values);
			lastVersion = 7;
		}
		
		if (lastVersion == 7) {	//version 7
			for (int idx = 101; idx < 113; ++idx) {
				// The loop bounds are exclusive, so ids 101 to 112 and 211 to 222 lose their
				// stored division strings. readMultiFilterDivision then returns the caller's
				// defaults for them.
				editor.remove(KEY_MULTIFILTER_DIVISION_PREFIX + idx);
			}
			for (int idx = 211; idx < 223; ++idx) {
				editor.remove(KEY_MULTIFILTER_DIVISION_PREFIX + idx);
			}
			
			int[] values = new int[] {
					405,
					306,
					307
			};
			addNewFilters(context, values);
			lastVersion = 8;
		}
		
		if (lastVersion == 8) {	//version 8
			//remove...
			editor.remove(key_settings_app_launch_popup_dont_remind);
			// This key is also removed at steps 10 and 16 and by resetCameraControls.
			editor.remove("pref_mask_index");
			
			lastVersion = 9;
		}
		
		if (lastVersion == 9) {	//version 9
			int[] values = new int[] {
				406,
				407,
				408
			};
			addNewFilters(context, values);			
			
			lastVersion = 10;
		}
		
		if (lastVersion == 10) {	//version 10
			editor.remove("pref_mask_index");	
			
			lastVersion = 11;
		}
		
		if (lastVersion == 11) {	//version 11
			// Step 11 changes nothing and only advances the counter, so the chain stays
			// continuous.
			lastVersion = 12;
		}

		if (lastVersion == 12) {	//version 12
			int[] values = new int[] {
					409,
					230,
					
					351,
					352,
					353,
					354,
					355
			};
			addNewFilters(context, values);
			lastVersion = 13;
		}
		
		if (lastVersion == 13) {	//version 13
			int[] values = new int[] {
					359,
					356,
					357,
					358
			};
			addNewFilters(context, values);
			lastVersion = 14;
		}
		
		if (lastVersion == 14) {	//version 14
			//first delete. version 8
			editor.remove(key_settings_app_launch_popup_dont_remind);
			
			
			int[] values = new int[] {
					360,
					361
			};
			addNewFilters(context, values);
			lastVersion = 15;
		}
		
		if (lastVersion == 15) {	//version 15
			// Default time stamps are added again here. They are also part of the first-launch
			// branch.
			TimeStampManager.addDefaultTimeStamps(context);
			lastVersion = 16;
		}
		
		if (lastVersion == 16) {	//version 16
			editor.remove("pref_mask_index");
			
			// The default hashtag list is rewritten here, using the same helper as the first
			// launch.
			storeDefaultHashTagList(context);
			
			
			lastVersion = 17;
		}
		
		if (lastVersion == 17) {	//version 17
			// Steps 17 and 18 both run for any install that was below 17. The true written here is
			// immediately replaced by false, so the final stored value is false.
			writeStartWithCamera(context, true);	//set start with camera true
			
			lastVersion = 18;
		}

		if (lastVersion == 18) {	//version 18
			writeStartWithCamera(context, false);	//set start with camera false
			
			lastVersion = 19;
		}
		
		if (lastVersion == 19) { //version 19
			int[] values = new int[] {
					362,
					363
			};
			addNewFilters(context, values);
			lastVersion = 20;
		}
		
		if (lastVersion == 20) {	//version 20
			int[] values = new int[] {
					118,
					119,
					120
			};
			addNewMasks(context, values);
			//clear cached items
			CacheManager.makeClearOldFiles(context);			
			
			lastVersion = 21;
		}
		
		if (lastVersion == 21) {	//version 21
			int[] values = new int[] {
					501,
					502,
					503,
					
					551,
					552,
					553,
					
					364,
					365,
					366
			};
			addNewFilters(context, values);
			lastVersion = 22;
		}
		
		if (lastVersion == 22) {	//version 22
			int[] values = new int[] {
					121,
					122,
					123,
					124
			};
			addNewMasks(context, values);
			lastVersion = 23;
		}
		
		if (lastVersion == 23) { //version 23
			int[] values = new int[] {
					504,
					505}; 
			addNewFilters(context, values);
			lastVersion = 24;
		}
		
		if (lastVersion == 24) { //version 24
			int[] values = new int[] {
					125,
					126,
					127,
					128					
			}; 
			addNewMasks(context, values);
			
			//support for video max frame
			CameraPreferences.setBoolean(context, "app_pref_settings_video_frame_rate_max", true);
			
			lastVersion = 25;
		}
		
		if (lastVersion == 25) { //version 25
			int[] values = new int[] {				
					506,
					308
			}; 
			addNewFilters(context, values);
						
			lastVersion = 26;
		}
		
		if (lastVersion == 26) { //version 26
			int[] values = new int[] {				
					129,
					130,
					131,
					132
			}; 
			addNewMasks(context, values);
						
			lastVersion = 27;
		}
		
		if (lastVersion == 27) { //version 27
			// Step 27 shows the screen-layout badge and resets the multicapture layout, screen
			// layout and mask id to their defaults before adding the new masks.
			writeScreenLayoutNewIndicator(context, true);
			writeMultiCapture(context, ScreenLayoutMenu.SCREENLAYOUT_DEFAULT_INDEX);
			CameraPreferences.writeScreenLayout(context, 0);
			CameraPreferences.writeMaskId(context, 0);
			int[] values = new int[] {				
					133,
					134,
					135,
					136
			}; 
			addNewMasks(context, values);
			
			lastVersion = 28;
		}
		
		
		// Writes the constant rather than lastVersion. commit() is synchronous, so the removals
		// and the new version are on disk before this method returns.
		editor.putInt(key_pref_current_version, CURRENT_PREF_VERSION);
		editor.commit();			
	}
	
	/**
	 * Appends the given ids to the stored new-filter list, starting from an empty list when none
	 * is stored. Nothing is de-duplicated, so an id already in the list is appended again.
	 */
	private static void addNewFilters(Context context, int[] values) {
		ArrayList<Integer> newFilters = CameraPreferences.readNewFilters(context);
		if (newFilters == null) {
			newFilters = new ArrayList<Integer>();
		}
		for (int value : values) {
			newFilters.add(value);
		}
		CameraPreferences.writeNewFilters(context, newFilters);
	}
	
	/**
	 * The mask counterpart of addNewFilters, with the same append-only behaviour. It is public, so
	 * callers outside the migration can add to the same list.
	 */
	public static void addNewMasks(Context context, int[] values) {
		ArrayList<Integer> newMasks = CameraPreferences.readNewMasks(context);
		if (newMasks == null) {
			newMasks = new ArrayList<Integer>();
		}
		for (int value : values) {
			newMasks.add(value);
		}
		CameraPreferences.writeNewMasks(context, newMasks);
	}
	
	/**
	 * AppUtil.isKorean selects which default hashtag list HashTagManager returns, and that list
	 * replaces the stored one.
	 */
	private static void storeDefaultHashTagList(Context context) {
		CameraPreferences.writeHashTagList(context, 
				HashTagManager.getDefaultList(context, AppUtil.isKorean(context)));
	}
	
	public static boolean readLaunchFirst(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_app_launch_first, true); 
	}

	public static void writeLaunchFirst(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(key_app_launch_first, val);
		editor.apply();
	}

	/**
	 * Returns true for any key that has never been written. Several of the typed readers below
	 * default to false instead, so the two can disagree on an unset key.
	 */
	public static boolean getBoolean(Context context, String key) { 
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, true); 
	}

	public static void setBoolean(Context context, String key, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, val);
		editor.apply();
	}
	
	public static boolean readTouchCapture(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_touch_capture, false); 		
	}
	
	public static boolean readShowNotiBar(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_show_noti_bar, true);
	}
	
	public static void writeShowNotiBar(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(key_settings_show_noti_bar, val);
		editor.apply();
	}
	
	/**
	 * Returns null when nothing has been stored. writeLastCaptureUri(null) removes the key, so
	 * this method returns null again afterwards.
	 */
	public static Uri readLastCaptureUri(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		String uri = preferences.getString(key_pref_last_capture_uri, null);
		if (uri != null)
			return Uri.parse(uri);

		return null;
	}
	
	public static void writeLastCaptureUri(Context context, Uri uri) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		if (uri == null) {
			editor.remove(key_pref_last_capture_uri);
		} else {
			editor.putString(key_pref_last_capture_uri, uri.toString());
		}
		editor.apply();
	}
	
	public static boolean readStartWithCamera(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_start_with_camera, false); 		
	}
	
	public static void writeStartWithCamera(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(key_settings_start_with_camera, val);
		editor.apply();
	}
	
	public static boolean readShowAfterCapture(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_show_after_capture, true);		
	}
	
	public static boolean readMirrorMode(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_mirror_mode, true);		
	}
	
	public static boolean readAppGuideFirst(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_app_guide_first, true);
	}

	public static void writeAppGuideFirst(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key_settings_app_guide_first, val);
		editor.apply();
	}
	
	/**
	 * Launches the guide with its bottom buttons while the first-run flag is set, and returns
	 * whether it launched. The flag is not cleared here, so the guide launches on every call until
	 * writeAppGuideFirst(false) is stored.
	 */
	public static boolean checkAndRunAppGuide(Activity activity) {
		boolean isAppGuideFirst = AppSettings.readAppGuideFirst(activity);
		if (isAppGuideFirst) {
			Intent intent = new Intent(activity, AppGuideActivity.class);
			intent.putExtra(AppGuideActivity.SHOW_GUIDE_BOTTOM_BUTTONS, true);
			activity.startActivity(intent);
		}
		return isAppGuideFirst;
	}
	
	/**
	 * Same check as above, but the guide is started for a result, so the caller receives it in
	 * onActivityResult under requestCode.
	 */
	public static boolean checkAndRunAppGuide(Activity activity, int requestCode) {
		boolean isAppGuideFirst = AppSettings.readAppGuideFirst(activity);
		if (isAppGuideFirst) {			
			Intent intent = new Intent(activity, AppGuideActivity.class);
			intent.putExtra(AppGuideActivity.SHOW_GUIDE_BOTTOM_BUTTONS, true);
			activity.startActivityForResult(intent, requestCode);
		}
		return isAppGuideFirst;
	}
	
	public static boolean readAppLaunchPopupIsDontRemind(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_app_launch_popup_dont_remind, false); 		
	}
	
	public static void writeAppLaunchPopupIsDontRemind(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(key_settings_app_launch_popup_dont_remind, val);
		editor.apply();
	}
	
	/**
	 * Starts at 2 when nothing has been stored. Callers store the decremented value back with the
	 * matching writer.
	 */
	public static int readShowHashtagMessageCountDown(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key_pref_show_hashtag_messagebox_countdown, 2); 		
	}
	
	public static void writeShowHashtagMessageCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(key_pref_show_hashtag_messagebox_countdown, val);
		editor.apply();
	}
	
	public static int readShowMultiCaptureMessageCountDown(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key_pref_show_multicapture_messagebox_countdown, 2); 		
	}
	
	public static void writeShowMultiCaptureMessageCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(key_pref_show_multicapture_messagebox_countdown, val);
		editor.apply();
	}
	
	public static boolean readClearHidden(Context context) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_settings_clear_hidden, true); 		
	}
	
	/**
	 * The caller supplies the defaults, which are used for each axis that has no stored value, for
	 * example after the version 4 migration has removed both keys.
	 */
	public static PointF readClearPosition(Context context, float defX, float defY) {
		PointF point = new PointF();
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		point.x = preferences.getFloat(key_settings_clear_position_x, defX);
		point.y = preferences.getFloat(key_settings_clear_position_y, defY);
		return point;
	}
	
	public static void writeClearPosition(Context context, float x, float y) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putFloat(key_settings_clear_position_x, x);
		editor.putFloat(key_settings_clear_position_y, y);
		editor.apply();
	}
	
	public static int readLogoIndex(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key_settings_photo_logo_index, 0); 
	}
	
	public static void writeLogoIndex(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(key_settings_photo_logo_index, val);
		editor.apply();
	}

	/**
	 * Returns the caller's def until a list has been stored.
	 */
	public static String readSnsList(Context context, String def) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key_settings_sns_list, def); 
	}
	
	public static void writeSnsList(Context context, String val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key_settings_sns_list, val);
		editor.apply();
	}
	
	public static long readAdDisplayTime(Context context, long def) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong(key_settings_ad_display_time, def); 
	}
	
	public static void writeAdDisplayTime(Context context, long val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putLong(key_settings_ad_display_time, val);
		editor.apply();
	}
	
	/**
	 * Gson writes Integer map keys as JSON strings; for example {3=1} becomes {"3":1}. commit() is
	 * used here, so the write is synchronous, unlike the apply() in most writers.
	 */
	public static void writePurchasedItems(Context context, HashMap<Integer, Integer> val) {		
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		Gson gson = new Gson();
		String purchasedItemsJson = gson.toJson(val);
		editor.putString(key_pref_purchased_items, purchasedItemsJson);
		editor.commit();
	}
	
	public static HashMap<Integer, Integer> readPurchasedItems(Context context) {
		HashMap<Integer, Integer> map = null;
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		String purchasedItemsJson = preferences.getString(key_pref_purchased_items, "");
		// With no stored JSON, an empty map is returned instead of null. Otherwise the TypeToken
		// converts the string keys back to Integer.
		if (purchasedItemsJson.equals("")) {
			map = new HashMap<Integer, Integer>();
		} else {
			Gson gson = new Gson();
			map = gson.fromJson(purchasedItemsJson, new TypeToken<HashMap<Integer, Integer>>() {
			}.getType());
		}
		return map;
	}

	public static String readUserId(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key_pref_user_id, ""); 
	}
	
	public static void writeUserId(Context context, String val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putString(key_pref_user_id, val);
		editor.apply();
	}
	
	public static boolean readUserKorean(Context context) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key_pref_user_korean, true);
	}

	public static void writeUserKorean(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key_pref_user_korean, val);
		editor.apply();
	}
	
	public static int readUserPoint(Context context) {
		// Returns UNKNOWN_USER_POINT, which is -1, until a value is written.
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(key_pref_user_point, UNKNOWN_USER_POINT);
	}

	public static void writeUserPoint(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(key_pref_user_point, val);
		editor.apply();
	}
	
	public static int readBonusUserPoint(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(key_pref_bonus_user_point, 0);
	}

	public static void writeBonusUserPoint(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(key_pref_bonus_user_point, val);
		editor.apply();
	}
	
	public static int[] readMultiFilterDivision(Context context, int id, int[] defVal) {
		// The default array is turned into a string so that both the stored and the default path
		// share one parser. For example, defVal {1, 2} becomes "1 2" and parses back to [1, 2].
		String val = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_MULTIFILTER_DIVISION_PREFIX + id, intArrayToString(defVal));
		return stringToIntArray(val);
	}
	
	public static void writeMultiFilterDivision(Context context, int id, int[] value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String val = intArrayToString(value);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_MULTIFILTER_DIVISION_PREFIX + id, val);
		editor.apply();
	}
	
	public static boolean readExposureEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_EXPOSURE_ENABLED, false);		
	}
	
	public static void writeExposureEnabled(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_EXPOSURE_ENABLED, val);
		editor.apply();
	}
	
	public static boolean readMaskForceChangeDreamlover(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MASK_FORCE_DREAMLOVER, true);
	}
	
	public static void writeMaskForceChangeDreamlover(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_MASK_FORCE_DREAMLOVER, val);
		editor.apply();
	}
	
	public static boolean readMaskForceChangeMisskitten(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MASK_FORCE_MISSKITTEN, true);
	}
	
	public static void writeMaskForceChangeMisskitten(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_MASK_FORCE_MISSKITTEN, val);
		editor.apply();
	}
	
	public static ArrayList<TimeStampManager.TimeStampBase> readTimeStampList(Context context) {		
		SharedPreferences preferences = 
				android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		String json = preferences.getString(KEY_TIME_STAMP_LIST, null);
		// Returns an empty list when nothing has been stored. Otherwise Gson builds each element
		// as the declared TimeStampBase type.
		if (json == null) {
			return new ArrayList<TimeStampManager.TimeStampBase>();
		} else {
			Gson gson = new Gson();			
			return gson.fromJson(json, new TypeToken<ArrayList<TimeStampManager.TimeStampBase>>() {}.getType());
		}
	}
	
	public static void writeTimeStampList(Context context, ArrayList<TimeStampManager.TimeStampBase> val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		Gson gson = new Gson();
		editor.putString(KEY_TIME_STAMP_LIST, gson.toJson(val));
		// commit() persists the list synchronously before returning.
		editor.commit();
	}
	
	public static int readTimeStampSelected(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_TIME_STAMP_SELECTED, 0);
	}
	
	public static void writeTimeStampSelected(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_TIME_STAMP_SELECTED, val);
		editor.apply();
	}
	
	public static Rect readTimeStampDrawRect(Context context) {		
		SharedPreferences preferences = 
				android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		String json = preferences.getString(KEY_TIME_STAMP_DRAW_RECT, null);
		// Returns null when nothing has been stored. writeTimeStampDrawRect(null) removes the key,
		// so this method then returns null again.
		if (json != null) {
			Gson gson = new Gson();			
			return gson.fromJson(json, new TypeToken<Rect>() {}.getType());
		}
		return null;
	}
	
	public static void writeTimeStampDrawRect(Context context, Rect val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (val != null) {
			Gson gson = new Gson();
			editor.putString(KEY_TIME_STAMP_DRAW_RECT, gson.toJson(val));
		} else {
		editor.remove(KEY_TIME_STAMP_DRAW_RECT);
		}
		editor.commit();
	}
	
	/**
	 * Joins the values with single spaces and no trailing separator; for example [3, 1, 2] becomes
	 * "3 1 2".
	 */
	private static String intArrayToString(int[] array) {
		String result = "";
		for (int loop=0; loop<array.length; ++loop) {
			if (loop > 0) result += " ";
			result += Integer.toString(array[loop]);
		}		
		return result;
	}
	
	/**
	 * Reverses intArrayToString by splitting on single spaces, so "3 1 2" becomes [3, 1, 2]. A
	 * null input returns null.
	 */
	private static int[] stringToIntArray(String s) {
		int[] result = null;
		if (s != null) {
			String[] items = s.split(" ");
			result = new int[items.length];
			for (int loop=0; loop<items.length; ++loop) {
				result[loop] = Integer.parseInt(items[loop]);
			}
		}		
		return result;
	}
	
	/**
	 * Resets the filter through CameraPreferences, then removes the multicapture, mask, per-layout
	 * division and time-stamp keys in one apply(). Readers of those keys fall back to their
	 * defaults afterwards.
	 */
	public static void resetCameraControls(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		CameraPreferences.writeFilter(context, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();		
		editor.remove(KEY_MULTICAPTURE);
		editor.remove("pref_mask_index");
		for (int loop = 0; loop < ScreenLayoutMenu.MULTIFILTER_ITEMS.length; ++loop) {
			editor.remove(KEY_MULTIFILTER_DIVISION_PREFIX + ScreenLayoutMenu.MULTIFILTER_ITEMS[loop].mId);
		}		
		editor.remove(KEY_TIME_STAMP_SELECTED);
		editor.remove(KEY_TIME_STAMP_DRAW_RECT);

		editor.apply();
	}
	
	/**
	 * The value is stored as a string and parsed here. When it is absent, the default index is
	 * turned into a string and parsed back, so an unset key yields SCREENLAYOUT_DEFAULT_INDEX.
	 */
	public static int readMultiCapture(Context context) {
		return Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(context).getString(
						KEY_MULTICAPTURE, String.valueOf(ScreenLayoutMenu.SCREENLAYOUT_DEFAULT_INDEX)));
	}
	
	public static void writeMultiCapture(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putString(KEY_MULTICAPTURE, Integer.toString(val));		
		editor.apply();
	}
	
	public static boolean readMultiCaptureAtOnce(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				KEY_MULTICAPTURE_AT_ONCE, false);
	}
	
	public static void writeMultiCaptureAtOnce(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_MULTICAPTURE_AT_ONCE, val);		
		editor.apply();
	}

	/**
	 * Badge countdown defaults vary: this one starts at 1, the mask button at 3, and the other
	 * countdowns at 2.
	 */
	public static int readTimeStampNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_TIME_STAMP_NEW_INDICATOR, 1);
	}
	
	public static void writeTimeStampNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_TIME_STAMP_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static int readHashtagSettingNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_HASHTAG_SETTING_NEW_INDICATOR, 2);
	}
	
	public static void writeHashtagSettingNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_HASHTAG_SETTING_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static boolean readMultiAtOnceNewIndicator(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				KEY_MULTI_CAPTURE_AT_ONCE_NEW_INDICATOR, true);
	}
	
	public static void writeMultiAtOnceNewIndicator(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_MULTI_CAPTURE_AT_ONCE_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static boolean readBeautNewIndicator(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				KEY_BEAUTY_NEW_INDICATOR,
				true);
	}
	
	public static void writeBeautNewIndicator(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_BEAUTY_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static int readMaskButtonNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_MASK_BUTTON_NEW_INDICATOR, 3);
	}	
	
	public static void writeMaskButtonNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_MASK_BUTTON_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static boolean readImageEditNewIndicator(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IMAGE_EDIT_NEW_INDICATOR, true);
	}
	
	public static void writeImageEditNewIndicator(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_IMAGE_EDIT_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static boolean readScreenLayoutNewIndicator(Context context) {
		// Defaults to false. Migration step 27 turns it on for upgraded installs.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SCREEN_LAYOUT_NEW_INDICATOR, false);
	}
	
	public static void writeScreenLayoutNewIndicator(Context context, boolean val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(KEY_SCREEN_LAYOUT_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static int readSettingNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_SETTING_NEW_INDICATOR, 2);
	}
	
	public static void writeSettingNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_SETTING_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static int readMacaronBookNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_MACARONBOOK_NEW_INDICATOR, 2);
	}
	
	public static void writeMacaronBookNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_MACARONBOOK_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static int readMacaronVideoNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_MACARONVIDEO_NEW_INDICATOR, 2);
	}
	
	public static void writeMacaronVideoNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_MACARONVIDEO_NEW_INDICATOR, val);		
		editor.apply();
	}
	
	public static int readLauncherNewIndicatorCountDown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_LAUNCHER_NEW_INDICATOR, 2);
	}
	
	public static void writeLauncherNewIndicatorCountDown(Context context, int val) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(KEY_LAUNCHER_NEW_INDICATOR, val);		
		editor.apply();
	}
}

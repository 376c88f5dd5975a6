/*
 * Static helpers for the app: debug logging, FileProvider share URIs, a memory check that ends the
 * process, view tinting and sizing, a bitmap border, SIM, network and locale queries, opening
 * links, toasts and MD5 hex strings. The memory check reads AppContants.WARNING_LOW_MEMORY, and
 * debugLog reads AppContants.BUILD_DEBUG on each call. The Korean checks combine getCountryIso and
 * getSystemLanguage.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppUtil {
	private static final String TAG = "AppUtil";

	public static void debugLog(String tag, String msg) {
		if (AppContants.BUILD_DEBUG)
			Log.d(tag, msg);
	}

	/**
	 * The authority is the package name plus ".fileprovider", so it must match the FileProvider
	 * declared for the app; FileProvider rejects files outside its configured paths with
	 * IllegalArgumentException.
	 */
	public static Uri getShareUri(Context context, File file) {
		return FileProvider.getUriForFile(context,
				context.getApplicationContext().getPackageName() + ".fileprovider", file);
	}

	// 앱의 비정상 상태 동작 방지를 위해 OOM에 앞서 메모리 체크하여 처리
	public static void processKillLowMemory() {
		// Heap in use is total minus free heap, compared against 70% of the maximum heap the
		// runtime may grow to. Example: with a 256 MB maximum, more than 179.2 MB in use ends the
		// process.
		float usedRate = 0.7f;
		long maxMem = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		long allocMem = totalMem - freeMem;
		debugLog(TAG, "maxMemory:" + maxMem + ", totalMemory:" + totalMem + ", allocMemory:" + allocMem);
		// low memory 경고가 있거나 allocated 메모리 사용 비율이 기준을 넘으면 프로세스 종료
		if (AppContants.WARNING_LOW_MEMORY || allocMem > (maxMem * usedRate)) {
			Log.e(TAG, "low memory, process kill");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Applies the color filter only to ids found under root that are ImageViews; missing ids and
	 * other view types are skipped.
	 */
	public static void setTintColor(View root, int[] idList, int color) {
		for (int i = 0; i < idList.length; i++) {
			View child = root.findViewById(idList[i]);
			if (child instanceof ImageView) {
				((ImageView) child).setColorFilter(color);
			}
		}
	}

	/**
	 * Draws on the bitmap in place; null or immutable bitmaps are left untouched.
	 */
	public static void drawBorder(Bitmap bitmap) {
		if (bitmap == null || !bitmap.isMutable())
			return;

		// 테두리 두께는 가로 세로 중 짧은 쪽 길이의 15분의 1로 설정
		int stroke = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 15;
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xff8e8e8e);
		paint.setAntiAlias(true);

		float left = 0;
		float top = 0;
		float right = bitmap.getWidth();
		float bottom = bitmap.getHeight();

		// The stroke is centered on the bitmap edges, so only its inner half is visible. Example:
		// a 300x450 bitmap gets stroke 20, showing a 10 pixel gray border.
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * Sets the layout height from the view's current width and the drawable's aspect ratio, so it
	 * does nothing until layout has given the view a width.
	 */
	public static void makeFitRatioImageView(ImageView imgView) {
		if (imgView == null)
			return;
		int width = imgView.getWidth(); // of targetView
		if (width <= 0)
			return;
		// Falls back to 0.6 times the width when there is no drawable or its size is unknown.
		// Multiplying before dividing keeps integer precision: width 1000 and an 800x600 image
		// give 1000*600/800 = 750.
		int height = (int) (width * 0.6f);
		Drawable drawble = imgView.getDrawable();
		if (drawble != null) {
			int bw = drawble.getIntrinsicWidth();
			int bh = drawble.getIntrinsicHeight();
			if (bw > 0 && bh > 0) { // 이미지 크기 정보 취득되어야 처리 가능
				height = width * bh / bw;
				Log.e("NativeDialog", "new ratio = " + ((float) bh / (float) bw));
			}
		}
		ViewGroup.LayoutParams params = imgView.getLayoutParams();
		params.height = height;
		imgView.setLayoutParams(params);
	}

	public static String getCountryIso(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}

	public static String getNetworkCountryIso(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();
	}

	public static String getOperatorName(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	public static boolean getRoamingState(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.isNetworkRoaming();
	}

	/**
	 * Maps the system language to one of five codes the app handles and returns "en" for any
	 * other; "in" is the code Java's Locale uses for Indonesian.
	 */
	public static String getLanguage(Context cxt) {
		String tmpLanguage = cxt.getResources().getConfiguration().locale.getLanguage();
		String language = "en"; // default

		if (tmpLanguage.equals(Locale.KOREAN.toString())) {
			Log.d(TAG, "System language is KOREAN.");
			language = "ko";
		} else if (tmpLanguage.equals(Locale.ENGLISH.toString())) {
			Log.d(TAG, "System language is ENGLISH.");
			language = "en";
		} else if (tmpLanguage.equals(Locale.JAPANESE.toString())) {
			Log.d(TAG, "System language is JAPANESE.");
			language = "ja";
		} else if (tmpLanguage.equals(Locale.CHINESE.toString())) {
			Log.d(TAG, "System language is CHINESS.");
			language = "zh";
		} else if (tmpLanguage.equals("in")) {
			Log.d(TAG, "System language is INDONESIAN.");
			language = "in";
		} else {
			Log.d(TAG, "System language is other. set default(en)");
		}

		return language;
	}

	public static String getSystemLanguage(Context cxt) {
		return cxt.getResources().getConfiguration().locale.getLanguage();
	}

	public static boolean isKoreanLanguage(Context cxt) {
		Configuration config = cxt.getResources().getConfiguration();
		String language = config.locale.getLanguage();
		if ("ko".equalsIgnoreCase(language)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True if the SIM country is Korea or the system language is Korean; isKoreanTight below
	 * checks the SIM country only.
	 */
	public static boolean isKorean(Context cxt) {
		if (cxt == null) {
			return false;
		}

		String cc = AppUtil.getCountryIso(cxt);
		String loc = AppUtil.getSystemLanguage(cxt);

		if ("kr".compareToIgnoreCase(cc) == 0 || (loc != null && loc.equals(Locale.KOREAN.toString()))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isKoreanTight(Context cxt) {
		String cc = AppUtil.getCountryIso(cxt);
		if ("kr".compareToIgnoreCase(cc) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the link from the string resource in whichever app handles ACTION_VIEW; startActivity
	 * throws ActivityNotFoundException when none does.
	 */
	public static void openUrl(final Activity activity, int urlResourceId) {
		String link = activity.getString(urlResourceId);

		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/**
	 * The format arguments are applied only when at least one is passed; otherwise the string
	 * resource is shown as it is.
	 */
	public static void showToast(Context cxt, int stringResourceId, Object... formatArgs) {
		String text = formatArgs != null && formatArgs.length > 0 ? cxt.getResources().getString(stringResourceId, formatArgs) : cxt
				.getResources().getString(stringResourceId);
		Toast toast = Toast.makeText(cxt, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context cxt, String text) {
		Toast toast = Toast.makeText(cxt, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF keeps negative bytes from sign-extending, and short results
				// are zero-padded, so each byte gives exactly two digits and the result has 32
				// characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}

/*
 * Each flake is carried by an infinitely repeating TranslateAnimation inside an AnimateDrawable.
 * resetSnowFall rebuilds the bitmap, flake count, start points and animations when the size
 * changes and after an orientation change has settled. onDraw draws every flake at its start point
 * plus its animated offset, then copies the bitmap to the screen.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.milevex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * Draws falling flakes into an offscreen bitmap and redraws continuously while the state is PLAY.
 */
public class SnowFallView extends View {

	private static final String TAG = "SnowFallView";

	public enum SnowFallState {
		STOP, PAUSE, PLAY
	}

	private SnowFallState mState = SnowFallState.STOP;

	/**
	 * Start point per flake as x then y, indexed like drawables and filled by resetSnowFall.
	 */
	private int[][] coords;
	private int snow_flake_count = 10;

	private int mDeviceOrientation;
	/**
	 * Time a differing orientation was first reported, or 0 when no change is pending.
	 */
	private long mOrientationSkipTimeStamp;

	private final List<Drawable> drawables = new ArrayList<Drawable>();
	/**
	 * Six base flakes of different drawables and sizes; resetSnowFall reuses them cyclically.
	 */
	private final Drawable[] snow_flake = new Drawable[6];
	private Bitmap mBitmap;
	private Canvas mCanvas;

	/**
	 * Milliseconds per pixel of view height in the minimum animation duration.
	 */
	private static final int DURATION = 3;
	private static final int SNOW_SIZE_DP = 15;
	private static final int SNOW_SIZE_UP_DP = 1;
	private static final int ORIENTATION_SKIP_DURATION = 1000;

	public SnowFallView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);

		int snowSize = DisplayUtil.dpToPixel(SNOW_SIZE_DP);
		int snowSizeUp = DisplayUtil.dpToPixel(SNOW_SIZE_UP_DP);

		int[] drawableIDs = 
			{
				R.drawable.home_macroncolor1,
				R.drawable.home_macroncolor2,
				R.drawable.home_macroncolor3,
				R.drawable.home_macroncolor4,
				R.drawable.home_macroncolor5,
				R.drawable.home_macroncolor6,
			};
		for (int i = 0; i < snow_flake.length; ++i) {
			// Flake i is the 15dp size plus i times the 1dp step, so sizes run from about 15dp to
			// 20dp.
			int size = snowSize + snowSizeUp * i;

			Drawable d = context.getResources().getDrawable(
					drawableIDs[i]);
			d.setBounds(0, 0, size, size);
			d.setAlpha(150);
			snow_flake[i] = d;
		}
	}

	public void setSnowFallState(SnowFallState state) {
		mState = state;
		// Draws once more, which starts the redraws again on PLAY.
		invalidate();
	}

	public void setDeviceOrientation(int deviceOrientation) {

		// A new orientation is applied only if it is still reported more than a second after first
		// seen. For example, 90 reported at t=0 starts the wait, and 90 at t=1200 applies it.
		// Reporting the current orientation in between clears the wait.
		if (deviceOrientation != mDeviceOrientation) {
			if (mOrientationSkipTimeStamp == 0) {
				mOrientationSkipTimeStamp = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - mOrientationSkipTimeStamp > ORIENTATION_SKIP_DURATION) {
				mDeviceOrientation = deviceOrientation;
				resetSnowFall();
				mOrientationSkipTimeStamp = 0;
			}
		} else {
			mOrientationSkipTimeStamp = 0;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetSnowFall();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Clearing to transparent removes the flakes' previous positions.
		mBitmap.eraseColor(0);

		for (int i = 0; i < snow_flake_count; i++) {
			Drawable snow = drawables.get(i);

			{
				mCanvas.save();
				// The translation places the flake at its start point, and AnimateDrawable adds
				// the animated offset.
				mCanvas.translate(coords[i][0], coords[i][1]);
				snow.draw(mCanvas);
				mCanvas.restore();
			}
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);

		// Schedules another draw so the flakes keep moving, only while the state is PLAY.
		if (mState == SnowFallState.PLAY) {
			invalidate();
		}
	}

	private void resetSnowFall() {
		final int deviceOrientation = mDeviceOrientation;
		final int width = getWidth();
		final int height = getHeight();

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		final Random random = new Random();
		final LinearInterpolator interpolator = new LinearInterpolator();

		// One flake per 40 pixels of the longer side, so 1920 gives 48. Several flakes then share
		// one base drawable but each gets its own animation.
		snow_flake_count = Math.max(width, height) / 40;
		coords = new int[snow_flake_count][];
		drawables.clear();

		for (int i = 0; i < snow_flake_count; i++) {
			final Drawable snow = snow_flake[i % snow_flake.length];
			final int snow_size = snow.getBounds().width();

			// For height 1920 this gives 5760 to 15359 ms per pass.
			final int duration = height * DURATION + random.nextInt(height * 5);
			// Random start offsets up to 20 ms per pixel of height keep the flakes from moving
			// together.
			final int startDelay = random.nextInt(height * 20);

			final float fromX, toX, fromY, toY;

			// The quarter-turn index picks the travel direction; 360 and above or negative values
			// fall to the case-0 layout.
			switch (deviceOrientation / 90) {

			default:
			case 0:
				// Starts just above the top at a random x and falls past the bottom, drifting
				// sideways up to about a tenth of the height.
				coords[i] = new int[] { /* x */random.nextInt(width - snow_size),
						/* y */-snow_size };
				fromX = 0;
				toX = height / 10 - random.nextInt(height / 5);
				fromY = 0;
				toY = snow_size + height;
				break;
			case 1:
				// Starts just left of the view at a random y and moves right across the width with
				// a vertical drift.
				coords[i] = new int[] { /* x */-snow_size,
						/* y */random.nextInt(height - snow_size) };
				fromX = 0;
				toX = snow_size + width;
				fromY = 0;
				toY = width / 10 - random.nextInt(width / 5);
				break;
			case 2:
				// Uses the case-0 start point but runs the translation in reverse, moving from
				// below the view back up.
				coords[i] = new int[] { /* x */random.nextInt(width - snow_size),
						/* y */-snow_size };
				fromX = height / 10 - random.nextInt(height / 5);
				toX = 0;
				fromY = snow_size + height;
				toY = 0;
				break;
			case 3:
				// Reverses case 1 in the same way, moving from past the right edge back to the
				// left.
				coords[i] = new int[] { /* x */-snow_size,
						/* y */random.nextInt(height - snow_size) };
				fromX = snow_size + width;
				toX = 0;
				fromY = width / 10 - random.nextInt(width / 5); 
				toY = 0;
				break;
			}

			final Animation animation;

			animation = new TranslateAnimation(fromX, toX, fromY, toY);// 平移动画
			animation.setDuration(duration);
			animation.setRepeatCount(Animation.INFINITE);
			// getTransformation needs an initialized animation; the sizes are ignored because the
			// translation values are absolute.
			animation.initialize(10, 10, 10, 10);
			animation.setInterpolator(interpolator);

			drawables.add(new AnimateDrawable(snow, animation));

			// startNow stamps the current time, and the offset delays movement by startDelay ms
			// from then.
			animation.setStartOffset(startDelay);
			animation.startNow();
		}
	}
}

/*
 * Computes centered crop rectangles for fixed aspect ratios, shrinks rectangles, splits one into a
 * grid of cells and strokes those cell borders onto a canvas. The drawing methods build on
 * makeDivisionRect, which by default lays cells out row by row so the first cells are the top row.
 * The narrowing helpers change the rectangle passed in rather than making a new one.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ScreenLayoutUtil {

	/**
	 * Aspect ratios given as long side over short side: 4:3 is 1.3333334 and 16:9 is 1.7777778.
	 */
	public enum ScreenLayout {
		Ratio_1to1(1f), Ratio_4to3(1.3333334f), Ratio_16to9(1.7777778f);

		private float mRatio;

		ScreenLayout(float ratio) {
			mRatio = ratio;
		}

		public float getRatio() {
			return mRatio;
		}
	};

	@SuppressWarnings("unused")
	public static RectF getRectfByRatio(int width, int height, float ratio) {
		float s = 0, newWidth = 0, newHeight = 0;
		if (width > height) { // landscape
			newHeight = height;
			newWidth = height * ratio;
			s = (width - newWidth) / 2;
			return new RectF(s, 0, s + newWidth, newHeight);
		} else {
			newWidth = width;
			newHeight = width * ratio;
			s = (height - newHeight) / 2;
			return new RectF(0, s, newWidth, s + newHeight);
		}
	}

	/**
	 * Integer version of getRectfByRatio that truncates the scaled side. Example: 1080x1920 with
	 * ratio 1.3333334 gives height 1440 and offset (1920-1440)/2 = 240, so Rect(0, 240, 1080,
	 * 1680).
	 */
	public static Rect getRectByRatio(int width, int height, float ratio) {
		int s = 0, newWidth = 0, newHeight = 0;
		if (width > height) { // landscape
			newHeight = height;
			newWidth = (int) (height * ratio);
			s = (width - newWidth) / 2;
			return new Rect(s, 0, s + newWidth, newHeight);
		} else {
			newWidth = width;
			newHeight = (int) (width * ratio);
			s = (height - newHeight) / 2;
			return new Rect(0, s, newWidth, s + newHeight);
		}
	}

	/**
	 * Moves both opposite edges inward by the given amount, changing and returning the same Rect;
	 * zero or negative amounts leave that axis as it is.
	 */
	public static Rect narrowRect(Rect rect, int narrowValueX, int narrowValueY) {
		if (narrowValueX > 0) {
			rect.left += narrowValueX;
			rect.right -= narrowValueX;
		}
		if (narrowValueY > 0) {
			rect.top += narrowValueY;
			rect.bottom -= narrowValueY;
		}
		return rect;
	}

	public static RectF narrowRect(RectF rect, int narrowValueX, int narrowValueY) {
		if (narrowValueX > 0) {
			rect.left += narrowValueX;
			rect.right -= narrowValueX;
		}
		if (narrowValueY > 0) {
			rect.top += narrowValueY;
			rect.bottom -= narrowValueY;
		}
		return rect;
	}

	/**
	 * Splits outRect into divY rows and divX columns; rows come first here but second in
	 * makeDivisionRectf.
	 */
	public static Rect[] makeDivisionRect(Rect outRect, int divY, int divX, boolean invert) {
		Rect[] rects = new Rect[divY * divX];
		int width = outRect.width() / divX;
		int height = outRect.height() / divY;
		// Cell size is rounded up to an even number, and the last column and row end at outRect's
		// edge, so they take whatever is left. Example: width 100 with 3 columns gives 33, rounded
		// to 34, so columns 0-34, 34-68 and 68-100.
		if (width % 2 == 1)
			width++;
		if (height % 2 == 1)
			height++;
		for (int y = 0; y < divY; y++) {
			for (int x = 0; x < divX; x++) {
				Rect rect = new Rect();
				rect.left = outRect.left + x * width;
				rect.top = outRect.top + y * height;
				rect.right = (x == divX - 1) ? outRect.right : outRect.left + (x + 1) * width;// 오른쪽 끝에 남은 여분을 처리
				rect.bottom = (y == divY - 1) ? outRect.bottom : outRect.top + (y + 1) * height;// 아래 끝에 남은
																								// 여분을 처리
				if (invert) {
					// With invert the array is filled column by column, bottom row first: for 2
					// rows and 2 columns, top-left goes to index 1, bottom-left to 0, top-right to
					// 3 and bottom-right to 2. Otherwise it is row by row from the top-left.
					rects[divY * x + (divY - y - 1)] = rect;
				} else {
					rects[x + y * divX] = rect;
				}
			}
		}
		return rects;
	}

	/**
	 * Float version taking columns before rows; cell size is truncated to a whole number but not
	 * made even, and the last row and column still absorb the remainder.
	 */
	public static RectF[] makeDivisionRectf(RectF outRect, int divX, int divY, boolean invert) {
		RectF[] rects = new RectF[divX * divY];
		int width = (int) outRect.width() / divX;
		int height = (int) outRect.height() / divY;
		for (int y = 0; y < divY; y++) {
			for (int x = 0; x < divX; x++) {
				RectF rect = new RectF();
				rect.left = outRect.left + x * width;
				rect.top = outRect.top + y * height;
				rect.right = (x == divX - 1) ? outRect.right : outRect.left + (x + 1) * width;// 오른쪽 끝에 남은 여분을 처리
				rect.bottom = (y == divY - 1) ? outRect.bottom : outRect.top + (y + 1) * height;// 아래 끝에 남은
																								// 여분을 처리
				if (invert) {
					rects[divY * x + (divY - y - 1)] = rect;
				} else {
					rects[x + y * divX] = rect;
				}
			}
		}
		return rects;
	}

	/**
	 * Draws every cell border of a rowCount by colCount grid over the whole bitmap; the bitmap
	 * must be mutable for a Canvas to draw on it.
	 */
	public static void drawFrames(Bitmap srcBitmap, int rowCount, int colCount, int color, float strokeWidth) {
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		Canvas canvas = new Canvas(srcBitmap);
		Rect rect = new Rect(0, 0, w, h);
		drawFrames(canvas, rect, rowCount, colCount, color, strokeWidth, rowCount * colCount);
	}

	/**
	 * Strokes only the first cellCount cells in row order, so a smaller cellCount leaves the later
	 * cells of the bottom rows undrawn.
	 */
	public static void drawFrames(Canvas canvas, Rect rect, int rowCount, int colCount, int color, float strokeWidth,
			int cellCount) {
		Paint framePaint = new Paint();
		framePaint.setColor(color);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(strokeWidth);

		// A stroke is centered on its path, so half of it falls outside a cell edge; edges at zero
		// or at rect's right and bottom are moved inward by this half width. The int fields
		// truncate it: stroke width 3 gives 1.5 and moves a left edge of 0 to 1.
		float adjust = strokeWidth / 2;

		Rect[] frames = makeDivisionRect(rect, rowCount, colCount, false);
		int minCellCount = Math.min(frames.length, cellCount);
		for (int i = 0; i < minCellCount; i++) {
			Rect frame = frames[i];

			// 외곽 stroke를 cell에 포함하면서 cell이 잘리는걸 피하기 위해 offset 추가
			if (frame.left == 0)
				frame.left += adjust;
			if (frame.top == 0)
				frame.top += adjust;
			if (frame.right == rect.right)
				frame.right -= adjust;
			if (frame.bottom == rect.bottom)
				frame.bottom -= adjust;

			canvas.drawRect(frame, framePaint);
		}
	}

}

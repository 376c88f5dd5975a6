/*
 * Collects several camera shots into one grid image and shows capture progress over the preview.
 * setScreenLayout fixes the grid and aspect ratio, increaseCaptureCount advances the shot counter,
 * and setCapturedBitmap then scales the shot into the cell for that count; the first shot sizes
 * the shared composite bitmap. onDraw paints the composite inside the ratio area, outlines
 * finished cells, dims the ones still ahead and draws the optional logo on top. In capture-at-once
 * mode one shot fills every cell and the grid overlay is skipped.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milevex.utils.DisplayUtil;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.ScreenLayoutUtil;

public class CaptureView extends View {

    // Upscale factor and size limit for the capture bitmap of a square grid.
    public static final float RESIZE_SCALE = 2f;
    public static final int RESIZE_MAX = 720 * 2;

    private static final String TAG = "CaptureView";

    /**
     * Composite grid image; created by the first setCapturedBitmap after a clear and recycled by
     * clear.
     */
    private Bitmap mCaptureBitmap;
    private Bitmap mBackupCaptureBitmap;
    /**
     * Number of shots taken, from 0 to rows*cols; also the 1-based cell that the next
     * setCapturedBitmap fills.
     */
    private int mCaptureCount;
    private int mBackupCaptureCount;
    private int mRow;
    private int mCol;
    /**
     * Height-to-width ratio of the capture area, as the logo offset in onDraw uses it.
     */
    private float mRatio;
    /**
     * Device rotation in degrees, used to counter-rotate the logo.
     */
    private int mOrientation;
    private Drawable mLogoDrawable;
    private boolean mIsCaptureAtOnce = false;
	private Paint mPaint = new Paint();
	
	public CaptureView(Context context) {
		super(context);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The grid overlay shows only while shooting cell by cell.
		if (isMultiCapture() && !mIsCaptureAtOnce) {
            Rect rt = ScreenLayoutUtil.getRectByRatio(getWidth(), getHeight(), mRatio);
            if (mCaptureCount > 0 && mCaptureBitmap != null) {
                Rect srcRt = new Rect(0, 0, mCaptureBitmap.getWidth(), mCaptureBitmap.getHeight());
                canvas.drawBitmap(mCaptureBitmap, srcRt, rt, null);
            }
            Rect[] rects = ScreenLayoutUtil.makeDivisionRect(rt, mRow, mCol, false);
            // Cells already shot get a white 3 dp outline, the cell at index mCaptureCount (the
            // next shot) is left clear, and later cells get a translucent dark fill.
            for (int i=0; i < rects.length; i++) {
                if (i < mCaptureCount) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(DisplayUtil.dpToPixel(3));
                    mPaint.setColor(Color.WHITE);
                    canvas.drawRect(rects[i], mPaint);
                } else if (i > mCaptureCount) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(0x6028292D);
                    canvas.drawRect(rects[i], mPaint);
                }
            }
        }
        canvas.save();
        // Moves the logo origin to the top of the vertically centred ratio area, e.g. a 600x1000
        // canvas with ratio 4/3 gives (1000 - 800) / 2 = 100.
        float top = (canvas.getHeight() - canvas.getWidth() * mRatio) / 2f;
        canvas.translate(0f, top);
        drawLogo(canvas, mOrientation);
        canvas.restore();
		super.onDraw(canvas);
	}
	
	public void setOrientation(int orientation) {
        // Redraws only when the angle changes and a logo exists.
        boolean needDraw = orientation != mOrientation && mLogoDrawable != null;
        mOrientation = orientation;
        if (needDraw) {
		    invalidate();
        }
	}

    public boolean isLogoEnabled() {
		return mLogoDrawable != null;
	}

    /**
     * Stamps the logo into src itself, so src must be mutable to back a Canvas.
     */
    public void drawLogo(Bitmap src, int orientation) {
        drawLogo(new Canvas(src), orientation);
    }

	private void drawLogo(Canvas canvas, int orientation) {
	    if (canvas == null || mLogoDrawable == null) return;

        // The logo is a quarter of the canvas width, inset by 1/25 of it, with height kept to the
        // drawable's aspect, e.g. width 1000 gives a 250-wide logo at 40,40.
        int outWidth = canvas.getWidth();
		int offset = outWidth / 25;
		int width = outWidth / 4;
		int height = width * mLogoDrawable.getIntrinsicHeight() / mLogoDrawable.getIntrinsicWidth(); 
		mDrawRect.left = offset;
		mDrawRect.top = offset;
		mDrawRect.right = mDrawRect.left + width;
		mDrawRect.bottom = mDrawRect.top + height;
		mLogoDrawable.setBounds(mDrawRect);
        canvas.save();
		// Rotates against the device angle around the logo centre, e.g. orientation 90 draws at
		// 270.
		canvas.rotate((360 - orientation) % 360, mDrawRect.centerX(), mDrawRect.centerY());
		mLogoDrawable.draw(canvas);
        canvas.restore();
	}
	
	/**
	 * Reused bounds for the logo; drawLogo overwrites all four sides on each call.
	 */
	Rect mDrawRect = new Rect();

	public void setLogoImage(int resId) {
		mLogoDrawable = null;
		// -1 means no logo.
		if (resId != -1) {
			mLogoDrawable = getResources().getDrawable(resId);
		} 
		invalidate();
	}
	
	public boolean isCaptureAtOnce() {
		return mIsCaptureAtOnce;
	}
	
	public void setCaptureAtOnce(boolean captureAtOnce) {
		mIsCaptureAtOnce = captureAtOnce;
		invalidate();
	}
	
	public boolean isMultiCapture() {
		return mRow * mCol > 1;
	}

	public boolean isMultiCaptureStarted() {
		return mRow * mCol > 1 && mCaptureCount > 0 && !mIsCaptureAtOnce;
	}

    /**
     * Returns a mutable copy of the composite; a composite must already exist.
     */
    public Bitmap getCapturedBitmap() {
        return mCaptureBitmap.copy(mCaptureBitmap.getConfig(), true);
    }
	
	public boolean isCaptureDone() {
		return mCaptureCount >= mRow * mCol || mIsCaptureAtOnce;
	}

	/**
	 * Capped at rows*cols; the redraw happens only when the count actually grew.
	 */
	public void increaseCaptureCount() {
		mCaptureCount++;
		if (mCaptureCount > mRow * mCol) {
			mCaptureCount = mRow * mCol;
		} else {
			invalidate();
		}
	}
	
	public boolean setCapturedBitmap(Bitmap capturedBitmap) {
		// increaseCaptureCount must run first: with a count of 0 nothing is drawn and false is
		// returned.
		if (capturedBitmap == null || mCaptureCount <= 0) return false;
        Rect srcRt = null;
		int height = capturedBitmap.getHeight();
		int width = capturedBitmap.getWidth();
		// The first shot sizes the composite. Square grids whose shorter side is below RESIZE_MAX
		// are doubled, that side up to RESIZE_MAX, e.g. 600x800 becomes 1200x1600.
		if (mCaptureBitmap == null) {
            int shortSide = Math.min(width, height);
            float scale = 1f;
            if (mCol == mRow && shortSide < RESIZE_MAX) {
                scale = RESIZE_SCALE;
                // Caps the upscale, e.g. a short side of 1000 would double to 2000, so scale
                // becomes 1440 / 1000 = 1.44.
                if (shortSide * RESIZE_SCALE > RESIZE_MAX) {
                    scale = (float) RESIZE_MAX / shortSide;
                }
            }
            mCaptureBitmap = Bitmap.createBitmap((int)(width * scale),
                    (int)(height * scale), capturedBitmap.getConfig());
		}

		int targetHeight = mCaptureBitmap.getHeight();
		int targetWidth = mCaptureBitmap.getWidth();
        srcRt = new Rect(0, 0, width, height);

        Rect[] rects = ScreenLayoutUtil.makeDivisionRect(new Rect(0, 0, targetWidth, targetHeight),
                mRow, mCol, false);
        // The counter is 1-based, so cell mCaptureCount - 1 receives this shot.
        Rect targetRt = rects[mCaptureCount - 1];
		// With unequal rows and columns the source is cut to one cell's share of the shot, e.g.
		// 1080x1920 in 1 column by 2 rows crops 1080x960 starting at y 480.
		if (mCol != mRow) {
            // Use the center area of the captured bitmap as the source
            int cropHeight = height / mRow;
            int sy = (height - cropHeight) / 2;
            int cropWidth = width / mCol;
            int sx = (width - cropWidth) / 2;
            srcRt.top = sy;
            srcRt.bottom = srcRt.top + cropHeight;
            srcRt.left = sx;
            srcRt.right = srcRt.left + cropWidth;
		}
        Canvas canvas = new Canvas(mCaptureBitmap);
        // At-once mode copies the same shot into every cell in a single call.
        if (mIsCaptureAtOnce) {
            for (int i = 0; i < rects.length; i++) {
                targetRt = rects[i];
                canvas.drawBitmap(capturedBitmap, srcRt, targetRt, null);
            }
        } else {
            canvas.drawBitmap(capturedBitmap, srcRt, targetRt, null);
        }
		invalidate();
		// True once every cell is filled or at-once mode is on.
		return isCaptureDone();
	}

	/**
	 * Note the argument order, col then row; a changed grid or ratio drops the composite and
	 * resets the count.
	 */
	public void setScreenLayout(int col, int row, float ratio) {
		if(col != mCol || row != mRow || mRatio != ratio) {
			clear();
			mRow = row;
			mCol = col;
			mRatio = ratio;
		} 
	}

    // clears the captured image
    public void clear() {
    	if (mCaptureBitmap != null) {
    		mCaptureBitmap.recycle();
    		mCaptureBitmap = null;
    	}
    	// Redraws when there was progress, when the grid overlay may be showing, or when a logo
    	// needs repainting.
    	boolean needRedraw = mCaptureCount != 0 || !mIsCaptureAtOnce;
    	needRedraw = needRedraw || mLogoDrawable != null;
    	mCaptureCount = 0;
    	if (needRedraw) {
    		invalidate();
    	}
    }
    
    /**
     * Moves the composite aside and copies the count; mCaptureCount itself is left unchanged, so
     * isCaptureDone still reflects the earlier progress.
     */
    public void backup() {
        mBackupCaptureBitmap = mCaptureBitmap;
        mCaptureBitmap = null;
        mBackupCaptureCount = mCaptureCount;
    }
    
    /**
     * Puts the saved composite and count back and empties the backup slot.
     */
    public void restore() {
        mCaptureBitmap = mBackupCaptureBitmap;
        mBackupCaptureBitmap = null;
        mCaptureCount = mBackupCaptureCount;
    }
}

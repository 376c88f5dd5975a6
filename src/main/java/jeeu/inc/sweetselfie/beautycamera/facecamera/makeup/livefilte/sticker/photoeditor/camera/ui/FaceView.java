/*
 * Draws the camera's face rectangles over the preview and colours them by focus state. setFaces
 * stores the latest array and redraws. onDraw maps each rectangle through a matrix from
 * CameraUtil.prepareMatrix, built from the mirror flag, display orientation and preview size. It
 * then shifts the result to centre the uncropped preview. The FocusIndicator methods change the
 * single paint, so every box shares one colour. onSurfaceTextureSizeChanged supplies the size used
 * for the mapping.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.PhotoUI;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.util.CameraUtil;

/**
 * Draws a box around each face the camera reports. While faces are shown the boxes also show the
 * focus state: white while focusing, green on success, red on failure.
 */
public class FaceView extends View implements FocusIndicator, PhotoUI.SurfaceTextureSizeChangedListener {
    /**
     * The colours are ARGB with full alpha. One paint carries the current colour for all boxes.
     */
    private static final int COLOR_IDLE = 0xFFFFFFFF;
    private static final int COLOR_SUCCESS = 0xFF4CD964;
    private static final int COLOR_FAIL = 0xFFFF3B30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * The array is kept as given. Null means no faces are shown.
     */
    private Camera.Face[] mFaces;
    private int mDisplayOrientation;
    private boolean mMirror;
    /**
     * While paused, new faces are ignored, but faces set earlier are still drawn.
     */
    private boolean mPause;
    private boolean mBlockDraw;
    /**
     * These are zero until the first size callback, and onDraw uses the view's own size until
     * then.
     */
    private int mUncroppedWidth;
    private int mUncroppedHeight;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp wide. For example, density 3 gives a 6-pixel line.
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(COLOR_IDLE);
    }

    /**
     * Faces are ignored while paused.
     */
    public void setFaces(Camera.Face[] faces) {
        if (mPause) {
            return;
        }
        mFaces = faces;
        invalidate();
    }

    public boolean faceExists() {
        return mFaces != null && mFaces.length > 0;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    /**
     * While blocked (e.g. a menu over the preview) nothing is drawn.
     */
    public void setBlockDraw(boolean block) {
        mBlockDraw = block;
        // The view is invalidated so a change of block shows at once, not on the next face update.
        invalidate();
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(int uncroppedWidth, int uncroppedHeight) {
        mUncroppedWidth = uncroppedWidth;
        mUncroppedHeight = uncroppedHeight;
        invalidate();
    }

    @Override
    public void showStart() {
        setColor(COLOR_IDLE);
    }

    @Override
    public void showSuccess(boolean timeout) {
        // A timed-out success gets the same colour as any other success.
        setColor(COLOR_SUCCESS);
    }

    @Override
    public void showFail(boolean timeout) {
        setColor(COLOR_FAIL);
    }

    private void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    public void clear() {
        // The colour is reset and the faces dropped together, so the next faces start white.
        mPaint.setColor(COLOR_IDLE);
        mFaces = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBlockDraw || !faceExists()) {
            return;
        }
        int width = mUncroppedWidth > 0 ? mUncroppedWidth : getWidth();
        int height = mUncroppedHeight > 0 ? mUncroppedHeight : getHeight();
        // The matrix is rebuilt on every draw, so new mirror or orientation values apply at the
        // next draw. The shift then centres the mapped preview. For example, a view 1080 wide with
        // an uncropped width of 1440 is shifted by (1080 - 1440) / 2 = -180 pixels.
        CameraUtil.prepareMatrix(mMatrix, mMirror, mDisplayOrientation, width, height);
        // The uncropped preview is centred on this view.
        mMatrix.postTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);
        for (Camera.Face face : mFaces) {
            // Null entries in the camera's array are skipped.
            if (face == null) {
                continue;
            }
            // The face rectangle is copied into the reused RectF, so mapping never changes the
            // face's own rectangle.
            mRect.set(face.rect);
            mMatrix.mapRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}

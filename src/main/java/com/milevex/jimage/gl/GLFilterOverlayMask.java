package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

/**
 * 叠加掩模滤镜
 */
public class GLFilterOverlayMask extends GLFilterGroup {

    //为了打印开关为true的时候，性能会有所损耗
    private static boolean DEBUG_LOG_ENABLED = true;
    private static final String TAG = "GLFilterOverlayMask";
    /**
     * One full animation cycle per 1000 ms, e.g. with 25 frames each frame lasts 40 ms.
     */
    private static final long MASK_ANIMATION_DURATION = 1000;

    protected Context mContext;

    protected Bitmap mOverlayImage;//掩模图片，可包含多帧动画

    private boolean mAnimationPaused = false;

    private J_FaceDetectorInfo mFaceInfo = new J_FaceDetectorInfo();

    private GLSingleFrame mMaskFilter;

    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];

    protected int mBitmapTexture;//纹理ID

    /**
     * The mask's eye point is the quad point (0.5 - (left + right) / 2, 0.5 - eyeY), the quad
     * spanning -1..1 over one frame with y up; right minus left is the eye gap as a fraction of
     * the frame width. Right must differ from left, because their gap divides the face scale.
     */
    private float mMaskLeftEyeX;
    private float mMaskRightEyeX;
    private float mMaskEyeY;

    /**
     * In the code, mAniFramePerCol splits the sheet along x and mAniFramePerRow splits it along y.
     */
    private int mAniFramePerRow;//动画每行有帧
    private int mAniFramePerCol;//动画没列有帧
    private int mAniFrameCount;//动画总帧数
    private int mAniFrameIndex;//当前的动画帧位置
    private long mAniTimeStamp;

    private int mMaskWidth;
    private int mMaskHeight;

    /**
     * Counts face reports skipped while no face is shown; see setFaceInfo.
     */
    private int mSkipCount = 0;

    public GLFilterOverlayMask(Context context) {
        super();

        mContext = context;

        makeIdentityMatrix();

        mMaskFilter = new GLSingleFrame();
        // Flips the mask's texture lookup vertically.
        mMaskFilter.setTexCoordArray(getTexFlipVerticalCoordArray());
        addFilter(mMaskFilter);//添加到filter group的首位
    }

    @Override
    protected boolean isDebugLogEnabled() {
        return DEBUG_LOG_ENABLED;
    }

    /**
     * Left empty so mOutputFilter stays null. getOutputFrame then returns this group's own frame,
     * which draw renders into, and setOutputSize always calls the base implementation.
     */
    @Override
    public void setOutputFilter(GLFilterBase filter) {
    }

    public synchronized void setOverlayMask(Bitmap mask, int rows, int columns, int frameCount,
                                            float leftEyeX, float rightEyeX, float eyeY) {
        // A null mask is ignored and the current mask stays.
        if (mask == null) {
            return;
        }

        // The old texture is deleted by a queued task at the next onPreDraw. Resetting the id
        // makes onPreDraw create the new texture first, so the old id is still live while the new
        // one is made.
        if (mBitmapTexture != NO_TEXTURE) {
            final int deleteTexture = mBitmapTexture;
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    GlUtil.deleteTexture(deleteTexture);
                    debugLog(TAG, "GlUtil.deleteTexture(deleteTexture) = " + deleteTexture);
                }
            });

            mBitmapTexture = NO_TEXTURE;
        }

        mOverlayImage = GlUtil.resizeBitmapIfNeeded(mask, true);

        mMaskLeftEyeX = leftEyeX;
        mMaskRightEyeX = rightEyeX;
        mMaskEyeY = eyeY;

        mAniFramePerRow = rows;
        mAniFramePerCol = columns;
        mAniFrameCount = frameCount;

        // Restarts the animation. A zero time stamp makes the first updateTextureMatrix advance at
        // once.
        mAniFrameIndex = 0;
        mAniTimeStamp = 0L;

        // The size is read after any resize, because the scale in updateFaceModelMatrix depends on
        // it.
        mMaskWidth = mOverlayImage.getWidth();
        mMaskHeight = mOverlayImage.getHeight();
    }

    public synchronized boolean isEnabled() {
        return mOverlayImage != null;
    }

    public void setAnimationPause(boolean pause) {
        mAnimationPaused = pause;
    }

    /**
     * Releases only the bitmap, so isEnabled turns false. The texture stays until destroy or the
     * next setOverlayMask.
     */
    public synchronized void clearResource() {
        if (mOverlayImage != null) {
            if (!mOverlayImage.isRecycled()) {
                mOverlayImage.recycle();
            }
            mOverlayImage = null;
        }
    }

    public synchronized void setFaceInfo(J_FaceDetectorInfo info) {
        //避免识别人脸在2和0之间轮换的情况，这样贴图会闪烁
        if (mFaceInfo.numDetectedFaces == 0 && info.numDetectedFaces > 0) {
            // Going from no face to some faces needs a second report; the first one is skipped.
            // mSkipCount resets only on that copy, so a zero-face report in between does not
            // restart the count.
            mSkipCount++;
            if (mSkipCount > 1) {
                // Copies happen under this object's lock, which draw also holds while reading
                // mFaceInfo.
                mFaceInfo.copyFrom(info);//会导致拷贝的时候冲突，需要synchronized关键字
                mSkipCount = 0;
            }
        } else {
            mFaceInfo.copyFrom(info);//会导致拷贝的时候冲突，需要synchronized关键字
        }
    }

    @Override
    public synchronized void init() {
        super.init();

        // The texture id is forgotten without a delete call, so the next onPreDraw builds a new
        // texture from mOverlayImage. Faces are cleared, so nothing is drawn until new face info
        // arrives.
        mBitmapTexture = NO_TEXTURE;

        mFaceInfo.numDetectedFaces = 0;
    }

    @Override
    public synchronized void destroy() {
        debugLog(TAG, "destroy");

        clearResource();

        // Deletes directly rather than through the queue, so destroy has to run where GL calls are
        // valid.
        if (mBitmapTexture != NO_TEXTURE) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = NO_TEXTURE;

            debugLog(TAG, "GlUtil.deleteTexture(mBitmapTexture) = " + mBitmapTexture);
        }

        super.destroy();
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Matrices are rebuilt only for a positive size whose width or height differs from the
        // current one. The ortho projection keeps x in -1..1 and y in ±height/width, e.g.
        // 720x1280 gives ±1.78. The eye sits at z 1 looking at the origin with y up.
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
            float ratio = height / (float) width;
            /*
            public static void orthoM (float[] m,
                            int mOffset,
                            float left,
                            float right,
                            float bottom,
                            float top,
                            float near,
                            float far)
                Defines an orthographic projection matrix in m.

                    Parameters
                    m: returns the result
                    mOffset: result matrix data start offset
                    left: left plane of the view frustum
                    right: right plane of the view frustum
                    bottom: bottom plane of the view frustum
                    top: top plane of the view frustum
                    near: near plane of the view frustum
                    far: far plane of the view frustum
             */
            Matrix.orthoM(mProjectionMatrix, 0, -1f, 1f, -ratio, ratio, -2f, 2f);
            /*
            public static void setLookAtM (float[] rm,
                            int rmOffset,
                            float eyeX,
                            float eyeY,
                            float eyeZ,
                            float centerX,
                            float centerY,
                            float centerZ,
                            float upX,
                            float upY,
                            float upZ)
              Define a viewing transformation in terms of an eye point, a center of view, and an up vector.

              Parameters
              rm: returns the result
              rmOffset: index into rm where the result matrix starts
              eyeX: eye point X
              eyeY: eye point Y
              eyeZ: eye point Z
              centerX: center of view X
              centerY: center of view Y
              centerZ: center of view Z
              upX: up vector X
              upY: up vector Y
              upZ: up vector Z
             */
            Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
        }

        // Must run after the check, because it overwrites the mWidth and mHeight the check
        // compares against.
        super.setOutputSize(width, height);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected synchronized void onPreDraw() {
        // The texture is created before super.onPreDraw runs the queued deletes.
        boolean needCreateTexture = mBitmapTexture == NO_TEXTURE;
        if (needCreateTexture && mOverlayImage != null && !mOverlayImage.isRecycled()) {
            mBitmapTexture = GlUtil.createBitmapTexture(mOverlayImage);

            Log.d(TAG, "GlUtil.createBitmapTexture = " + mBitmapTexture);
        }

        super.onPreDraw();
    }

    @Override
    public void draw() {
        synchronized (this) {

            // Replaces the group's chained draw: the mask is drawn over the background inside this
            // filter's output frame.
            bindOutputFrameBuffer();//切换到本filter的输出FBO中
            drawSelf();//绘制所有掩模的背景到本filter的输出纹理中

            if (mFaceInfo != null && mFaceInfo.numDetectedFaces > 0) {

                //更新纹理矩阵,多纹理融合
                updateTextureMatrix();

                //启用混合功能
                GLES20.glEnable(GLES20.GL_BLEND);
                //定义像素运算的实现方式，（源函数，目标函数）
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // Blending with ONE, ONE_MINUS_SRC_ALPHA assumes mask colours are premultiplied by
                // alpha. The texture matrix is updated once per draw and shared by all faces.
                for (int i = 0; i < mFaceInfo.numDetectedFaces; i++) {
                    //计算mvp矩阵
                    updateFaceModelMatrix(i);
                    // The mask's MVP is projection * view * model.
                    float[] viewModelMatrix = new float[16];
                    Matrix.multiplyMM(viewModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
                    Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, viewModelMatrix, 0);

                    //实际绘制每张人脸的掩模
                    mMaskFilter.setTransformMatrix(mMVPMatrix);

                    // Skipped until onPreDraw has created the texture.
                    if (mBitmapTexture != NO_TEXTURE) {
                        mMaskFilter.setInputFrameBuffer(mBitmapTexture, 0);
                        mMaskFilter.drawSelf();
                    }
                }

                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    public void updateTextureMatrix() {
        //如果行或者列为0，则不做绘制
        if (mAniFramePerCol == 0 || mAniFramePerRow == 0 || mAniFrameCount == 0) {
            // These counts are divisors below. A zero in any of them skips the update and keeps
            // the last texture matrix.
            Log.e(TAG, "updateTextureMatrix, col or row is 0");
            return;
        }

        if (mAnimationPaused) {
            return;
        }

        // Integer milliseconds, e.g. 24 frames give 41 ms. More than 1000 frames give 0, so every
        // draw advances.
        long animationInterval = MASK_ANIMATION_DURATION / mAniFrameCount;

        // At most one frame advances per draw, so a slow draw rate slows the animation instead of
        // skipping frames.
        if ((System.currentTimeMillis() - mAniTimeStamp) > animationInterval) {
            float[] currentMatrix = new float[16];
            Matrix.setIdentityM(currentMatrix, 0);

            //计算纹理左上角顶点的坐标，，，，纹理坐标系（x向右，y为下，0.0~1.0）
            float ox = (mAniFrameIndex % mAniFramePerCol) * (1f / mAniFramePerCol);
            // Cell origin for frames in row-major order, e.g. 4 by 2 cells with index 5: ox =
            // 1*0.25 = 0.25, oy = 1*0.5 = 0.5.
            float oy = (mAniFrameIndex / mAniFramePerCol) * (1f / mAniFramePerRow);
            /**
             * public static void translateM (float[] m,
                            int mOffset,
                            float x,
                            float y,
                            float z)
                  Translates matrix m by x, y and z in place.

                  Parameters
                  m: matrix to be translated
                  mOffset: index into m where the matrix starts
                  x: translation factor x
                  y: translation factor y
                  z: translation factor z
             */
            // x轴和y轴的平移量
            Matrix.translateM(currentMatrix, 0, ox, oy, 0f);

            /** 计算每帧的宽度和高度
             * public static void scaleM (float[] m,
                            int mOffset,
                            float x,
                            float y,
                            float z)
                  Scales matrix m by x, y, and z, putting the result in sm.

                  Parameters
                  m: source matrix
                  mOffset: index into m where the matrix starts
                  x: scale factor x
                  y: scale factor y
                  z: scale factor z
             */
            Matrix.scaleM(currentMatrix, 0, 1f / mAniFramePerCol, 1f / mAniFramePerRow, 1f);

            // Translate then scale maps a coordinate t to origin + t * cell size, which selects
            // one cell. The matrix stays unchanged between advances and while paused.
            mMaskFilter.setTextureMatrix(currentMatrix);

            mAniFrameIndex++;
            if (mAniFrameIndex >= mAniFrameCount) {
                mAniFrameIndex = 0;
            }

            mAniTimeStamp = System.currentTimeMillis();
        }
    }

    public void updateFaceModelMatrix(int index) {
        //右眼和左眼的中的和作为面部的中心
        if (mOverlayImage == null) {
            Log.e(TAG, "mask bitmap is null");
            return;
        }

        // The preview size divides the eye coordinates below.
        if (mFaceInfo.previewWidth == 0 || mFaceInfo.previewHeight == 0) {
            Log.e(TAG, "faceInfo preview width or height is zero");
            return;
        }

        //图片中心，图片中心即是mvp矩阵中的中心，因此图片的中心为起始坐标
        PointF imageCenter = new PointF(0.5f, 0.5f);

        //左眼和右眼的中心位置相对图片左上角的百分比
        PointF facePosLeft = new PointF((float) mFaceInfo.eyeLeft[index].x / mFaceInfo.previewWidth,
                (float) mFaceInfo.eyeLeft[index].y / mFaceInfo.previewHeight);
        // Eye positions are fractions of the preview, with y growing downward.
        PointF facePosRight = new PointF((float) mFaceInfo.eyeRight[index].x / mFaceInfo.previewWidth,
                (float) mFaceInfo.eyeRight[index].y / mFaceInfo.previewHeight);
        //左眼中心和右眼中心的中点，也就是面部的中心
        PointF faceCenter = new PointF((facePosLeft.x + facePosRight.x) / 2,
                (facePosLeft.y + facePosRight.y) / 2);
        //转换成OpenGL坐标系那样的坐标，即面部中心以图片中心为原点，向右向上
        faceCenter.x = (faceCenter.x - imageCenter.x) * 2;
        // Maps to -1..1 with y up, e.g. centre (0.75, 0.25) becomes (0.5, 0.5). y is then scaled
        // to the projection's ±height/width range.
        faceCenter.y = (faceCenter.y - imageCenter.y) * -2;
        //由于OpenGL坐标系使用宽度作为基准（图片的宽度等于mvp矩阵的1.0f），而y轴的范围为宽度乘以height与width的比值
        //因此，需要额外乘上这个比值
        faceCenter.y *= mHeight / (float) mWidth;
        //mask眼睛图片的中心坐标，转换到OpenGL坐标系
        float maskEyeCenterX = (mMaskLeftEyeX + mMaskRightEyeX) / 2 - imageCenter.x;
        float maskEyeY = mMaskEyeY - imageCenter.y;

        /*
        public static void setIdentityM (float[] sm,
                            int smOffset)
              Sets matrix m to the identity matrix.

              Parameters
              sm: returns the result
              smOffset: index into sm where the matrix starts
         */
        //初始化本次计算中使用的矩阵
        float[] moveMatrix = new float[16];
        // Vertices pass through the model matrix in this order: this shift first, then scale, then
        // rotation, then the move to the face centre last.
        Matrix.setIdentityM(moveMatrix, 0);
        //---x轴和y轴的移动是图片中心与人脸中心mvp矩阵的差值(对应OpenGL，也可以理解为纹理（下面一行）)---
        Matrix.translateM(moveMatrix, 0,//偏移图片的中心到左右眼中心，
                maskEyeCenterX,//第一次偏移时候的x值，就是分离眼睛的两个x和的平均值，和图片中心的不重合的X
                maskEyeY, //y偏移值，也是分离的眼睛两个Y得平均值，和图片中心不重合的
                0.0f);

        //mask眼睛直线与水平x轴的夹角
        float[] rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
        //---绕z轴的旋转---
        Matrix.rotateM(rotationMatrix, 0,//眼睛横线，正的时候，左眼是在0，180度上，反过来是在180和360之间
                    getFaceAngle(facePosLeft, facePosRight), //得到面部的角度
                    0.0f,
                    0.0f,
                    1.0f);
        //真实右眼和左眼的x差值
        float x = facePosLeft.x - facePosRight.x;
        // y is scaled by height/width so both eye differences are in width units, like the
        // projection.
        float y = (facePosLeft.y - facePosRight.y) * mHeight / mWidth;//真实右眼和左眼Y的差值
        //真实面部宽度
        float scaleX = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) / (mMaskRightEyeX - mMaskLeftEyeX);
        // Scale is face eye distance over mask eye distance, e.g. 0.2 over 0.4 gives 0.5. scaleY
        // then divides by frame width over frame height: a 400x200 sheet with 1 column and 1 row
        // gives 2, so scaleY is scaleX/2; with 2 columns the frame is square and scaleY equals
        // scaleX.
        float scaleY = scaleX;
        //如果行或者列为0，则不做绘制
        if (mAniFramePerCol > 0 && mAniFramePerRow > 0) {
            //归一化y轴的缩放比例
            scaleY = scaleX / (((float)mMaskWidth / mAniFramePerCol) / ((float)mMaskHeight / mAniFramePerRow));
        }
        //由于经过上面计算得出的scaleY是OpenGL坐标系的结果，需要按照像素比例进行相应的放大或缩小
        //宽度已经经过纹理矩阵变换过(即按照比例放大),所以只需要按照这个宽度，按比例放大或缩小眼睛到纹理中眼睛的距离即可
        //---但通过scaleX放大后，眼睛距离并不是纹理中的眼睛位置---
        Matrix.scaleM(rotationMatrix, 0, scaleX, scaleY, 0.0f);

        //图片中心与人脸中心的mvp差值，就是人脸相对图片的位置
        float[] faceCenterMatrix = new float[16];
        Matrix.setIdentityM(faceCenterMatrix, 0);
        //---人脸中心点SPT变换，即到人脸中心点(对应OpenGL)---
        Matrix.translateM(faceCenterMatrix, 0, faceCenter.x, faceCenter.y, 0.0f);

        /*
        public static float[] multiplyMM (float[] result,
                            int resultOffset,
                            float[] lhs,
                            int lhsOffset,
                            float[] rhs,
                            int rhsOffset)
          Multiply two 4x4 matrices together and store the result in a third 4x4 matrix.
          In matrix notation: result = lhs x rhs. Due to the way
          matrix multiplication works, the result matrix will have the same
          effect as first multiplying by the rhs matrix, then multiplying by
          the lhs matrix. This is the opposite of what you might expect.

          The same float array may be passed for result, lhs, and/or rhs. However, the result element values are undefined if the result elements overlap either the lhs or rhs elements.

          Parameters
          result: The float array that holds the result.
          resultOffset: The offset into the result array where the result is stored.
          lhs: The float array that holds the left-hand-side matrix.
          lhsOffset: The offset into the lhs array where the lhs is stored
          rhs: The float array that holds the right-hand-side matrix.
          rhsOffset: The offset into the rhs array where the rhs is stored.

          See Also
          android.opengl.Matrix
         */
        //faceCenterMatrix * rotationMatrix * moveMatrix ==> modelmatrix
        Matrix.setIdentityM(mModelMatrix, 0);//先设置modelmatrix为单位矩阵
        //---正真的MVP变换---
        float[] faceRotationMatrix = new float[16];
        Matrix.multiplyMM(faceRotationMatrix, //result
                    0,
                    faceCenterMatrix,
                    0,
                    rotationMatrix,
                    0);
        // The result is faceCenter * rotation * move.
        Matrix.multiplyMM(mModelMatrix, 0, faceRotationMatrix, 0, moveMatrix, 0);
    }

    private void makeIdentityMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    /**
     * 人脸与中心点的旋转角度
     * @param pt1
     * @param pt2
     * @return
     */
    private float getFaceAngle(PointF pt1, PointF pt2) {
        // Negated because preview y grows downward while GL y grows up; y is scaled by height/width
        // into width units, like the projection. E.g. on a square frame left (0.3, 0.4) and right
        // (0.5, 0.5) give atan(0.5) = 26.57 degrees, returned as -26.57. Equal x values give an
        // infinite slope and ±90 degrees.
        double dy = (pt2.y - pt1.y) * mHeight / mWidth;
        double dx = pt2.x - pt1.x;
        //要计算的是相对于图像中心点的角度
        if (pt1.x > pt2.x) {
            //如果右眼的x轴小于左眼的x轴，则认为人脸相对水平线倾斜了180度
            return -(float) (radianToDegree(Math.atan(dy / dx)) + 180);
        }
        return -(float) radianToDegree(Math.atan(dy / dx));
    }

    /**
     * e.g. π/2 gives 90.
     */
    private double radianToDegree(double radian) {
        return radian * 180.0d / Math.PI;
    }
}

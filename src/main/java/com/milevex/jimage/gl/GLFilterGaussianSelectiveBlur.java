/*
 * Runs three stages in the order they are added: a horizontal nine-tap blur and then a vertical
 * one, both on a reduced image, then a full-size pass. That last pass samples the group's source
 * in slot 0 and the blur in slot 1, and chooses between them by distance from a point. Point and
 * radius live in the last pass and can change at any time. setOutputSize sizes all three stages
 * itself.
 */
package com.milevex.jimage.gl;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Keeps a circle sharp and blurs the rest. The blur runs in two Gaussian passes at a quarter of
 * the size; the last pass mixes the sharp source and the blur by the distance from the circle.
 * The point is in texture units (y up); the radius is a fraction of the longer side.
 */
public class GLFilterGaussianSelectiveBlur extends GLFilterGroup {

    /**
     * Each blur pass renders at a quarter of the width and height, so one blur pixel spans four
     * output pixels.
     */
    private static final float BLUR_SCALE = 0.25f;
    /**
     * Tap spacing in blur pixels: taps at offsets -4..4 reach 6 blur pixels to either side, about
     * 24 full-size pixels.
     */
    private static final float BLUR_STEP = 1.5f;

    /**
     * Tap coordinates are computed per vertex and interpolated, so the fragment shader gets nine
     * ready coordinates.
     */
    private static final String GAUSSIAN_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform float texelWidthOffset;\n" +
            "uniform float texelHeightOffset;\n" +
            "varying vec2 blurCoordinates[9];\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    for (int i = 0; i < 9; i++) {\n" +
            "        blurCoordinates[i] = inputTextureCoordinate.xy + singleStepOffset * float(i - 4);\n" +
            "    }\n" +
            "}";

    /**
     * The weights 0.18 + 2 x (0.15 + 0.12 + 0.09 + 0.05) sum to 1, so overall brightness is kept.
     */
    private static final String GAUSSIAN_FRAGMENT_SHADER = "" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 blurCoordinates[9];\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sum = texture2D(inputImageTexture, blurCoordinates[4]) * 0.18;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[3]) + texture2D(inputImageTexture, blurCoordinates[5])) * 0.15;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[2]) + texture2D(inputImageTexture, blurCoordinates[6])) * 0.12;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[1]) + texture2D(inputImageTexture, blurCoordinates[7])) * 0.09;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[0]) + texture2D(inputImageTexture, blurCoordinates[8])) * 0.05;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    /**
     * Fully sharp within 0.75 of the radius, fully blurred beyond the radius, with a smooth blend
     * between. The default of 0.4 keeps things sharp up to 0.3 of the longer side.
     */
    private static final String SELECTIVE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp vec2 circlePoint;\n" +
            "uniform highp float circleRadius;\n" +
            "uniform highp vec2 sideScale;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    highp float d = length((textureCoordinate - circlePoint) * sideScale);\n" +
            "    gl_FragColor = mix(sharp, blurred, smoothstep(circleRadius * 0.75, circleRadius, d));\n" +
            "}";

    private final GLFilterBilateralTextureSampling mBlurH;
    private final GLFilterBilateralTextureSampling mBlurV;
    private final Selective mSelective = new Selective();

    public GLFilterGaussianSelectiveBlur() {
        super(null);
        mBlurH = new GLFilterBilateralTextureSampling(GAUSSIAN_VERTEX_SHADER, GAUSSIAN_FRAGMENT_SHADER);
        // This pass steps only along x and the next only along y, so together they give a 2D blur.
        mBlurH.setRatio(BLUR_STEP, 0);
        addFilter(mBlurH);
        mBlurV = new GLFilterBilateralTextureSampling(GAUSSIAN_VERTEX_SHADER, GAUSSIAN_FRAGMENT_SHADER);
        mBlurV.setRatio(0, BLUR_STEP);
        addFilter(mBlurV);
        addFilter(mSelective);
    }

    public void setCircleRadius(float radius) {
        mSelective.mRadius = radius;
    }

    public void setCirclePoint(PointF point) {
        // Copied, so later changes to the caller's PointF do not move the circle.
        mSelective.mPoint = new PointF(point.x, point.y);
    }

    @Override
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // At least 1 pixel: a 3-pixel side gives (int) 0.75 = 0, which is raised to 1.
        int blurWidth = Math.max(1, (int) (width * BLUR_SCALE));
        int blurHeight = Math.max(1, (int) (height * BLUR_SCALE));
        mBlurH.setOutputSize(blurWidth, blurHeight);
        mBlurV.setOutputSize(blurWidth, blurHeight);
        // The mixing pass is full size, so the quarter-size blur is stretched back up when it is
        // sampled.
        mSelective.setOutputSize(width, height);
    }

    private static class Selective extends GLFilterThreeInput {
        volatile float mRadius = 0.4f;
        volatile PointF mPoint = new PointF(0.5f, 0.5f);
        private int mPointLocation, mRadiusLocation, mSideScaleLocation;

        Selective() {
            super(SELECTIVE_FRAGMENT_SHADER);
        }

        @Override
        protected void onInit() {
            super.onInit();
            mPointLocation = GLES20.glGetUniformLocation(getProgram(), "circlePoint");
            mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "circleRadius");
            mSideScaleLocation = GLES20.glGetUniformLocation(getProgram(), "sideScale");
        }

        @Override
        protected void onPreDraw() {
            super.onPreDraw();
            // texture units to fractions of the longer side, so the circle stays round
            float longer = Math.max(mWidth, mHeight);
            // For 1080x1920 this gives (0.5625, 1), so an x offset of 0.1 is 108 px, or 0.05625 of
            // the longer side.
            setFloatVec2(mSideScaleLocation, new float[]{mWidth / longer, mHeight / longer});
            setPoint(mPointLocation, mPoint);
            setFloat(mRadiusLocation, mRadius);
        }
    }
}

/*
 * Builds a 256-entry lookup from control points on the calling thread and applies it on the GL
 * thread. The setter turns the spline into a grey 256x1 bitmap and publishes it through a volatile
 * field. onPreDraw compares that bitmap by reference with the last one uploaded, replaces the
 * texture when they differ and binds it to slot 1, while the image arrives in slot 0.
 */
package com.milevex.jimage.gl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Maps each colour channel through one curve: a natural cubic spline through the control points
 * (0..1 on both axes), kept as a 256x1 texture in slot 1.
 */
public class GLFilterToneCurve extends GLFilterThreeInput {

    /**
     * (c * 255 + 0.5) / 256 lands on texel centres: c = 0 reads texel 0 at 0.5/256, and c = 1
     * reads texel 255 at 255.5/256.
     */
    private static final String TONE_CURVE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec3 x = (textureColor.rgb * 255.0 + 0.5) / 256.0;\n" +
            "    lowp float r = texture2D(inputImageTexture2, vec2(x.r, 0.5)).r;\n" +
            "    lowp float g = texture2D(inputImageTexture2, vec2(x.g, 0.5)).g;\n" +
            "    lowp float b = texture2D(inputImageTexture2, vec2(x.b, 0.5)).b;\n" +
            "    gl_FragColor = vec4(r, g, b, textureColor.a);\n" +
            "}";

    private volatile Bitmap mCurve;
    private Bitmap mUploadedCurve;
    private int mCurveTexture;

    public GLFilterToneCurve() {
        super(TONE_CURVE_FRAGMENT_SHADER);
        // Two points give all-zero second derivatives, so the default curve is the identity, with
        // curve[i] = i.
        setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(1f, 1f)});
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        int[] curve = createSplineCurve(points);
        int[] colors = new int[256];
        for (int i = 0; i < 256; i++) {
            // The same value goes into all three channels, since each channel reads its own
            // channel of the table.
            colors[i] = Color.rgb(curve[i], curve[i], curve[i]);
        }
        mCurve = Bitmap.createBitmap(colors, 256, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Curve values 0..255 for inputs 0..255. Inputs left of the first point take its value,
     * inputs right of the last point take the last one's.
     */
    static int[] createSplineCurve(PointF[] points) {
        // Sorting a copy leaves the caller's array in its order. At least one point is needed, and
        // a single point gives a flat curve at its y.
        PointF[] sorted = points.clone();
        Arrays.sort(sorted, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = sorted.length;
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = sorted[i].x * 255.0;
            y[i] = sorted[i].y * 255.0;
        }
        double[] m = secondDerivatives(x, y);

        int[] curve = new int[256];
        int segment = 0;
        for (int i = 0; i < 256; i++) {
            double value;
            if (i <= x[0]) {
                value = y[0];
            } else if (i >= x[n - 1]) {
                value = y[n - 1];
            } else {
                // i only grows, so segment only moves forward and the points are walked in a
                // single pass.
                while (i > x[segment + 1]) {
                    segment++;
                }
                double h = x[segment + 1] - x[segment];
                double t = (i - x[segment]) / h;
                double a = 1 - t;
                // Cubic spline between two knots. For example, points (0,0), (0.5,0.75) and (1,1)
                // give m[1] = -1/85 and curve[64] = 108, where a straight line would give 96.
                value = a * y[segment] + t * y[segment + 1]
                        + ((a * a * a - a) * m[segment] + (t * t * t - t) * m[segment + 1]) * h * h / 6.0;
            }
            // The spline can overshoot between points, so it is clamped to 0..255 before rounding.
            curve[i] = (int) Math.round(Math.min(255.0, Math.max(0.0, value)));
        }
        return curve;
    }

    /**
     * Second derivatives of the natural spline (zero at both ends), from the tridiagonal system
     * solved by forward elimination and back substitution.
     */
    private static double[] secondDerivatives(double[] x, double[] y) {
        int n = x.length;
        double[] m = new double[n];
        double[] c = new double[n];
        double[] d = new double[n];
        // Each row solves h0/6 m[i-1] + (h0+h1)/3 m[i] + h1/6 m[i+1] = the difference of the
        // slopes. c and d start at 0, which stands for m[0] = 0.
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1];
            double h1 = x[i + 1] - x[i];
            double a = h0 / 6.0;
            double b = (h0 + h1) / 3.0 - a * c[i - 1];
            c[i] = h1 / 6.0 / b;
            d[i] = ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0 - a * d[i - 1]) / b;
        }
        // m[n-1] stays 0, so back substitution starts from the last inner point.
        for (int i = n - 2; i > 0; i--) {
            m[i] = d[i] - c[i] * m[i + 1];
        }
        return m;
    }

    @Override
    protected int nextAvailableTextureIndex() {
        return 0;
    }

    @Override
    public void init() {
        super.init();
        mCurveTexture = NO_TEXTURE;
    }

    @Override
    public void destroy() {
        GlUtil.deleteTexture(mCurveTexture);
        super.destroy();
    }

    @Override
    protected void onPreDraw() {
        Bitmap curve = mCurve;
        // Compared by reference. Every setter call makes a new bitmap, so even identical points
        // are uploaded again.
        if (mCurveTexture == NO_TEXTURE || curve != mUploadedCurve) {
            GlUtil.deleteTexture(mCurveTexture);
            mCurveTexture = GlUtil.createBitmapTexture(curve);
            mUploadedCurve = curve;
            setInputFrameBuffer(mCurveTexture, 1);
        }
        super.onPreDraw();
    }
}

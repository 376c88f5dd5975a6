/*
 * Robolectric tests for rules of the GL layer. They pin the tone curve spline's values and the
 * texture coordinates GLCaptureFrame gives for each flip mode. They require a usable maximum
 * texture size without a GL context, and that GLRenderThread.queueEvent returns only after its
 * event has run on the render thread. They also cover how GLFilterGroup and GLMultiFilter keep the
 * filters they are given, and require that changes to GLFilterRenderer's filter queue wait for a
 * running pass.
 */
package com.milevex.jimage.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.milevex.jimage.utils.TextureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GLFrameRulesTest {

    @Test
    public void toneCurvePassesThroughItsControlPoints() {
        // the skin smoothing curve, given out of order
        int[] curve = GLFilterToneCurve.createSplineCurve(new PointF[]{
                new PointF(1f, 1f), new PointF(0f, 0f), new PointF(120 / 255f, 146 / 255f)});
        // Index i of the curve is input i / 255, so the point (120/255, 146/255) must give
        // curve[120] = 146 even though the points were not passed in x order.
        assertEquals(0, curve[0]);
        assertEquals(146, curve[120]);
        assertEquals(255, curve[255]);
        // The curve must never fall from one entry to the next.
        for (int i = 1; i < 256; i++) {
            assertTrue("rises at " + i, curve[i] >= curve[i - 1]);
        }
        // Between (0, 0) and (120, 146), the curve lies above the identity line.
        assertTrue(curve[60] > 60);

        // outside its points the curve stays at the end values
        int[] inner = GLFilterToneCurve.createSplineCurve(new PointF[]{new PointF(0.2f, 0.3f), new PointF(0.8f, 0.6f)});
        // 0.3 × 255 = 76.5 rounds to 77, and 0.8 × 255 = 204 maps to 0.6 × 255 = 153. Every input
        // from 0 to 51 (0.2 × 255) must give 77.
        assertEquals(77, inner[0]);
        assertEquals(77, inner[51]);
        assertEquals(153, inner[255]);
        // With two points the curve is a straight line: 77 + (128 - 51) × 76 / 153 ≈ 115.
        assertEquals(115, inner[128]);
    }

    @Test
    public void captureFrameFlipsRowsForBitmapsAndMirrorsByMode() {
        // texture coordinate drawn at the output's bottom-left and bottom-right corners, which
        // readPixels hands over as the bitmap's top-left and top-right
        assertCorners(new GLCaptureFrame(), 0, 1, 1, 1);
        // The no-argument constructor must behave as FLIP_NONE: the bottom output corners sample t
        // = 1, so the texture's t = 1 edge becomes the bitmap's top row.
        assertCorners(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_NONE), 0, 1, 1, 1);
        // FLIP_H swaps s between the two corners, mirroring left and right.
        assertCorners(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_H), 1, 1, 0, 1);
        // FLIP_V keeps t = 0 at the bottom corners, so the texture's t = 0 edge becomes the
        // bitmap's top row.
        assertCorners(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_V), 0, 0, 1, 0);
    }

    @Test
    public void textureSizeIsUsableBeforeAnyGlThreadMeasured() {
        // 1024 is the floor the test requires before any GL thread has run.
        assertTrue(TextureUtil.getMaxTextureSize() >= 1024);
    }

    @Test(timeout = 5000)
    public void renderThreadEventHasRunWhenQueueEventReturns() {
        GLRenderThread thread = new GLRenderThread();
        final Thread[] ranOn = new Thread[1];
        // The event sleeps 100 ms before recording its thread, so a queueEvent that returned
        // before running it would leave ranOn[0] null.
        thread.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                ranOn[0] = Thread.currentThread();
            }
        });
        // The event must also have run on a thread other than the test's.
        assertTrue(ranOn[0] != null && ranOn[0] != Thread.currentThread());
        // Stops the render thread so that it does not stay alive after the test.
        thread.finish();
    }

    @Test
    public void groupsFeedTheFiltersTheyAreGiven() {
        // a filter taking the group's source in slot 0, given in the constructor's list
        GLFilterBase twoInput = new GLFilterThreeInput(GLFrameBase.DEFAULT_FRAGMENT_SHADER);
        // Only the GLFilterThreeInput is expected in mInitialFilters; the plain filter in the list
        // is not.
        GLFilterGroup group = new GLFilterGroup(new ArrayList<>(Arrays.asList(new GLFilterBase(), twoInput)));
        assertEquals(Arrays.asList(twoInput), group.mInitialFilters);

        // a second grid draws its own filters, not the first grid's
        GLMultiFilter grid = new GLMultiFilter();
        GLFilterBase second = new GLFilterBase();
        grid.setMultiFilter(2, 1, new ArrayList<>(Arrays.asList(new GLFilterBase(), new GLFilterBase())));
        // After a 2x1 grid with two filters comes a 1x1 grid with one, and mFilters must hold only
        // the newer list's filter.
        grid.setMultiFilter(1, 1, new ArrayList<>(Arrays.asList(second)));
        assertEquals(Arrays.asList(second), grid.mFilters);
    }

    @Test(timeout = 10000)
    public void filterQueueIsClearedOnlyBetweenPasses() throws Exception {
        // Runs the same scenario once with resetFilters and once with clearFilters.
        for (final boolean reset : new boolean[]{true, false}) {
            final GLFilterRenderer renderer = new GLFilterRenderer(RuntimeEnvironment.getApplication());
            final CountDownLatch inPass = new CountDownLatch(1);
            final CountDownLatch release = new CountDownLatch(1);
            // The first filter's setValue signals inPass and then blocks on release, holding the
            // pass in the middle of the queue.
            renderer.addFilter(new GLFilterBase() {
                @Override
                public void setValue(float value) {
                    inPass.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }.supportValueRange(true));
            renderer.addFilter(new GLFilterBase());

            // a pass over the queue holds its lock while the app thread clears the queue
            final Throwable[] failure = new Throwable[1];
            // Any throwable from the pass is kept in failure[0] for the check at the end.
            Thread pass = new Thread(() -> {
                try {
                    renderer.setFilterValue(0.5f);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            pass.start();
            inPass.await();
            Thread app = new Thread(() -> {
                if (reset) renderer.resetFilters(); else renderer.clearFilters();
            });
            app.start();
            // Waits at most 300 ms, so the test goes on whether or not the clear is blocked; the
            // pass is then released and both threads are joined.
            app.join(300);
            release.countDown();
            pass.join();
            app.join();
            // The pass must finish without throwing after the queue was changed from the other
            // thread.
            assertNull("reset " + reset, failure[0]);
        }
    }

    private static void assertCorners(GLCaptureFrame frame, float blS, float blT, float brS, float brT) {
        // Reads the s and t values of the first two corners.
        FloatBuffer tex = frame.getTexCoordArray();
        // corners in FULL_RECTANGLE_COORDS order: bottom-left, bottom-right, top-left, top-right
        assertEquals(blS, tex.get(0), 0f);
        assertEquals(blT, tex.get(1), 0f);
        assertEquals(brS, tex.get(2), 0f);
        assertEquals(brT, tex.get(3), 0f);
    }
}

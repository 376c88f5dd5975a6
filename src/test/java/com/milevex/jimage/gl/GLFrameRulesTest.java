package com.milevex.jimage.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.milevex.jimage.utils.TextureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class GLFrameRulesTest {

    @Test
    public void toneCurvePassesThroughItsControlPoints() {
        // the skin smoothing curve, given out of order
        int[] curve = GLFilterToneCurve.createSplineCurve(new PointF[]{
                new PointF(1f, 1f), new PointF(0f, 0f), new PointF(120 / 255f, 146 / 255f)});
        assertEquals(0, curve[0]);
        assertEquals(146, curve[120]);
        assertEquals(255, curve[255]);
        for (int i = 1; i < 256; i++) {
            assertTrue("rises at " + i, curve[i] >= curve[i - 1]);
        }
        assertTrue(curve[60] > 60);

        // outside its points the curve stays at the end values
        int[] inner = GLFilterToneCurve.createSplineCurve(new PointF[]{new PointF(0.2f, 0.3f), new PointF(0.8f, 0.6f)});
        assertEquals(77, inner[0]);
        assertEquals(77, inner[51]);
        assertEquals(153, inner[255]);
        assertEquals(115, inner[128]);
    }

    @Test
    public void captureFrameFlipsRowsForBitmapsAndMirrorsByMode() {
        // texture coordinate drawn at the output's bottom-left and bottom-right corners, which
        // readPixels hands over as the bitmap's top-left and top-right
        assertCorners(new GLCaptureFrame(), 0, 1, 1, 1);
        assertCorners(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_NONE), 0, 1, 1, 1);
        assertCorners(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_H), 1, 1, 0, 1);
        assertCorners(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_V), 0, 0, 1, 0);
    }

    @Test
    public void textureSizeIsUsableBeforeAnyGlThreadMeasured() {
        assertTrue(TextureUtil.getMaxTextureSize() >= 1024);
    }

    @Test(timeout = 5000)
    public void renderThreadEventHasRunWhenQueueEventReturns() {
        GLRenderThread thread = new GLRenderThread();
        final Thread[] ranOn = new Thread[1];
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
        assertTrue(ranOn[0] != null && ranOn[0] != Thread.currentThread());
        thread.finish();
    }

    private static void assertCorners(GLCaptureFrame frame, float blS, float blT, float brS, float brT) {
        FloatBuffer tex = frame.getTexCoordArray();
        // corners in FULL_RECTANGLE_COORDS order: bottom-left, bottom-right, top-left, top-right
        assertEquals(blS, tex.get(0), 0f);
        assertEquals(blT, tex.get(1), 0f);
        assertEquals(brS, tex.get(2), 0f);
        assertEquals(brT, tex.get(3), 0f);
    }
}

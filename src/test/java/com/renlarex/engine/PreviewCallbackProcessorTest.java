/*
 * Checks that the camera preview's face processor turns a raw preview frame into eye positions in
 * display coordinates. A Robolectric shadow stands in for the platform face finder. Each test puts
 * face midpoints into the shadow's shared static list. The processor searches an upright,
 * half-size bitmap of the frame, and the shadow reports those faces back with a fixed eye
 * distance. The callback copies every report into mReports, which the assertions read after
 * stop(). The last test calls the eye conversion directly for each display orientation.
 */
package com.renlarex.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCallbackProcessorTest.ShadowPlatformFaceDetector.class)
public class PreviewCallbackProcessorTest {

    /**
     * The device's face finder: Robolectric runs android.media.FaceDetector's Java code but its
     * native finder finds nothing, so this shadow reports the faces the test puts in view.
     */
    @Implements(android.media.FaceDetector.class)
    public static class ShadowPlatformFaceDetector {
        /**
         * Shared by the shadow and the tests. setUp clears it so faces from one test never reach
         * the next, and fft_detect reports its size as the face count.
         */
        static final List<PointF> facesInView = new ArrayList<>();
        /**
         * The last bitmap handed to the finder, kept so a test can check the size and turn of the
         * frame it was given.
         */
        static Bitmap searched;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            searched = bitmap;
            return facesInView.size();
        }

        @Implementation
        protected void fft_get_face(android.media.FaceDetector.Face face, int i) {
            // Every face gets an eye distance of 40 and a confidence of 0.5, whatever the test put
            // in view.
            ReflectionHelpers.setField(face, "mMidPointX", facesInView.get(i).x);
            ReflectionHelpers.setField(face, "mMidPointY", facesInView.get(i).y);
            ReflectionHelpers.setField(face, "mEyesDist", 40f);
            ReflectionHelpers.setField(face, "mConfidence", 0.5f);
        }
    }

    /**
     * One copy per callback, in order. Copying keeps each entry as it was when reported, whatever
     * the processor later does with the object it passed in.
     */
    private final List<J_FaceDetectorInfo> mReports = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPlatformFaceDetector.facesInView.clear();
        ShadowPlatformFaceDetector.searched = null;
    }

    // As PhotoUI does: preview size, display orientation and mirror, device orientation, then the
    // mask controller becomes the callback and the processor starts.
    private PreviewCallbackProcessor startProcessor(boolean front) {
        PreviewCallbackProcessor processor =
                new PreviewCallbackProcessor(RuntimeEnvironment.getApplication());
        processor.setPreviewSize(640, 480);
        processor.setDisplayOrientation(90);
        processor.setFlipHorizontal(front);
        processor.setOrientation(0);
        processor.setFaceDetectorCallback(info -> {
            J_FaceDetectorInfo copy = new J_FaceDetectorInfo();
            copy.copyFrom(info);
            mReports.add(copy);
        });
        processor.start();
        return processor;
    }

    private static void assertEyes(J_FaceDetectorInfo info, int lx, int ly, int rx, int ry) {
        assertEquals(new Point(lx, ly), info.eyeLeft[0]);
        assertEquals(new Point(rx, ry), info.eyeRight[0]);
    }

    @Test
    public void previewFrameFaceComesBackInDisplaySpace() {
        PreviewCallbackProcessor processor = startProcessor(false);
        ShadowPlatformFaceDetector.facesInView.add(new PointF(60, 100));

        // A 4:2:0 YUV frame of 640x480 takes 640*480*3/2 = 460800 bytes. Its bytes are all zero
        // because only the shadow's faces matter. The assertions read results only after stop(),
        // so the test relies on the frame having been handled by then.
        processor.onPreviewFrame(new byte[640 * 480 * 3 / 2]);
        processor.stop();

        // The platform searched the frame turned upright (portrait), at half size.
        assertEquals(240, ShadowPlatformFaceDetector.searched.getWidth());
        assertEquals(320, ShadowPlatformFaceDetector.searched.getHeight());
        assertEquals(1, mReports.size());
        J_FaceDetectorInfo info = mReports.get(0);
        assertEquals(1, info.numDetectedFaces);
        // Turned by the display orientation of 90, the 640x480 preview is reported as 480 wide and
        // 640 high.
        assertEquals(480, info.previewWidth);
        assertEquals(640, info.previewHeight);
        // Traced: the midpoint (60,100) in the 240x320 bitmap, with eye distance 40, puts the eyes
        // at x 40 and 80 and y 100. Doubled back to full size, that is (80,200) and (160,200).
        assertEyes(info, 80, 200, 160, 200);
    }

    @Test
    public void mirroredFrontCameraThenFrameWithNoFace() {
        PreviewCallbackProcessor processor = startProcessor(true);
        ShadowPlatformFaceDetector.facesInView.add(new PointF(60, 100));
        processor.onPreviewFrame(new byte[640 * 480 * 3 / 2]);
        ShadowPlatformFaceDetector.facesInView.clear();
        processor.onPreviewFrame(new byte[640 * 480 * 3 / 2]);
        processor.stop();

        // Two frames give two reports, the second with a count of zero. Mirroring across the
        // 480-wide display moves the unmirrored eyes at x 80 and 160 to 480-160 = 320 and 480-80 =
        // 400.
        assertEquals(2, mReports.size());
        // Mirrored: the face sits on the other side, its left eye still left of its right one.
        assertEyes(mReports.get(0), 320, 200, 400, 200);
        assertEquals(0, mReports.get(1).numDetectedFaces);
    }

    @Test
    public void convertEyePositionForEachDisplayOrientation() {
        // Each row holds the display orientation, the expected left eye x and y, the right eye x
        // and y, and then the expected preview width and height. Start from eyes at (100,50) and
        // (200,60) in a 640x480 frame. Orientation 90 gives (480-50, 100) = (430,100) and swaps
        // the size to 480x640. Orientation 180 gives (640-100, 480-50) = (540,430). Orientation
        // 270 gives (50, 640-100) = (50,540).
        int[][] expected = {
                {0, 100, 50, 200, 60, 640, 480},
                {90, 430, 100, 420, 200, 480, 640},
                {180, 540, 430, 440, 420, 640, 480},
                {270, 50, 540, 60, 440, 480, 640}};
        for (int[] e : expected) {
            // A fresh info for each row, because convertEyePosition changes the eye points and
            // sizes in place.
            J_FaceDetectorInfo info = new J_FaceDetectorInfo();
            info.numDetectedFaces = 1;
            info.eyeLeft[0].set(100, 50);
            info.eyeRight[0].set(200, 60);
            info.convertEyePosition(640, 480, e[0]);
            assertEyes(info, e[1], e[2], e[3], e[4]);
            assertEquals(e[5], info.previewWidth);
            assertEquals(e[6], info.previewHeight);
        }
    }
}

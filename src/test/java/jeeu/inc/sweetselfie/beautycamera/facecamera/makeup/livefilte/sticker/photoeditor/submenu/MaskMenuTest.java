/*
 * Checks the mask catalogue and where masks and hashtag stickers are placed on a face. The first
 * test walks every item MaskMenu lists, checking for unique ids, resource names, a loadable bitmap
 * and eyes in order. The second sets up a face and compares where frame points land with where the
 * face's eyes are. For this, land() feeds an item's frame and eye points into a
 * GLFilterOverlayMask, reads back its model matrix and maps a point of the frame to preview
 * pixels.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.milevex.jimage.R;
import com.milevex.jimage.gl.GLFilterOverlayMask;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashTag;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashTagPosition;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashtagStyle;

@RunWith(RobolectricTestRunner.class)
public class MaskMenuTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void masksLoadTheirImagesAndFramesResolveOrAreNone() {
        HashSet<Integer> ids = new HashSet<>();
        for (ImageMenuItem item : MaskMenu.getMaskItems(context)) {
            MaskMenu.MaskItem mask = (MaskMenu.MaskItem) item;
            // Ids stay between 1 and 9999 and never repeat; the hashtag stickers below use 10000
            // and up.
            assertTrue(mask.mId > 0 && mask.mId < 10000 && ids.add(mask.mId));
            assertTrue(context.getResources().getResourceEntryName(mask.mMaskResId).startsWith("mask_"));
            assertNotNull(mask.getBitmap(context));
            // A frame resource is optional, with -1 meaning none.
            assertTrue(mask.mFrameResId == -1
                    || context.getResources().getResourceEntryName(mask.mFrameResId).startsWith("mask_frame_"));
            assertTrue(mask.getLeftEyeX(100) < mask.getRightEyeX(100));
        }
        for (int id = 118; id <= 136; id++) assertTrue("new mask " + id, ids.contains(id));

        // The none item has id 0, below every listed mask's id, and no frame.
        MaskMenu.MaskItem none = (MaskMenu.MaskItem) MaskMenu.getMaskNoneItem();
        assertEquals(0, none.mId);
        assertEquals(-1, none.mFrameResId);
    }

    @Test
    public void masksAndHashtagStickersLandTheirEyesOnTheFace() {
        // a face up and right of the preview's centre
        J_FaceDetectorInfo face = new J_FaceDetectorInfo();
        // The eyes are 80 px apart with their midpoint at (300, 200), right of and above the 480 ×
        // 640 preview's centre (240, 320).
        face.numDetectedFaces = 1;
        face.previewWidth = 480;
        face.previewHeight = 640;
        face.eyeLeft[0].set(260, 200);
        face.eyeRight[0].set(340, 200);

        // the crown's eyes lie below it: 1.8 frame heights down, at 0.3 and 0.7 of its width
        MaskMenu.MaskItem crown = (MaskMenu.MaskItem) MaskMenu.getMaskItems(context)[26];
        assertEquals(R.drawable.mask_crown1, crown.mMaskResId);
        Bitmap frame = crown.getBitmap(context);
        assertLandsOn(face.eyeLeft[0], land(crown, frame, face, 0.3f, 1.8f));
        assertLandsOn(face.eyeRight[0], land(crown, frame, face, 0.7f, 1.8f));
        // the face tilted on the tall preview: the crown turns with it
        J_FaceDetectorInfo tilted = new J_FaceDetectorInfo();
        tilted.copyFrom(face);
        // The right eye moves to (320, 260), so the eye line runs (60, 60): a 45° tilt over about
        // 84.9 px.
        tilted.eyeRight[0].set(320, 260);
        assertLandsOn(tilted.eyeLeft[0], land(crown, frame, tilted, 0.3f, 1.8f));
        assertLandsOn(tilted.eyeRight[0], land(crown, frame, tilted, 0.7f, 1.8f));

        ArrayList<HashTag> tags = new ArrayList<>();
        tags.add(new HashTag(10000, "#selfie", HashtagStyle.Style_8, HashTagPosition.OutsideTop));
        tags.add(new HashTag(10001, "#daily", HashtagStyle.Style_None, HashTagPosition.OutsideLeft));
        ImageMenuItem[] items = MaskMenu.getHashtagItem(context, tags);
        assertEquals(2, items.length);

        MaskMenu.HashTagItem top = (MaskMenu.HashTagItem) items[0];
        assertEquals(10000, top.mId);
        assertEquals("#selfie", top.getText(context));

        // the box on the left, at the sticker's eye level (0.4 of its height), ends left of the
        // face, which reaches 3/4 of an eye distance (80) past each eye
        MaskMenu.HashTagItem beside = (MaskMenu.HashTagItem) items[1];
        Bitmap sticker = beside.getBitmap(context);
        // The menu bitmap's width over the sticker's width gives the fraction of the sticker's
        // width at which the text box ends.
        float boxEdge = beside.getMenuBitmap(context).getWidth() / (float) sticker.getWidth();
        PointF edge = land(beside, sticker, face, boxEdge, 0.4f);
        // With the left eye at 260 and an eye distance of 80, the edge must fall between 260 − 120
        // = 140 and 260 − 60 = 200.
        assertTrue(edge.x < face.eyeLeft[0].x - 0.75f * 80 && edge.x > face.eyeLeft[0].x - 1.5f * 80);
        assertEquals(face.eyeLeft[0].y, edge.y, 0.5f);
    }

    /** Where the point at fractions (x, y) of the item's frame lands in the face's preview. */
    private PointF land(MaskMenu.MaskItem item, Bitmap frame, J_FaceDetectorInfo face, float x, float y) {
        GLFilterOverlayMask overlay = new GLFilterOverlayMask(context);
        // Eye positions are passed in pixels of the frame, worked out from the item's own
        // fractions.
        overlay.setOverlayMask(frame, item.mMaskAniRow, item.mMaskAniCol, item.mMaskAniCount,
                item.getLeftEyeX(frame.getWidth()), item.getRightEyeX(frame.getWidth()), item.getEyeY(frame.getHeight()));
        overlay.setOutputSize(face.previewWidth, face.previewHeight);
        overlay.setFaceInfo(face);
        overlay.setFaceInfo(face); // the first face report is skipped
        overlay.updateFaceModelMatrix(0);
        float[] p = new float[4];
        // Fractions of the frame map to the quad's -1..1 span with y flipped: (0.3, 1.8) becomes
        // (-0.4, -2.6), below the quad.
        Matrix.multiplyMV(p, 0, ReflectionHelpers.getField(overlay, "mModelMatrix"), 0, new float[]{2 * x - 1, 1 - 2 * y, 0, 1}, 0);
        // the quad spans -1..1 with y up; GL x spans the preview's width, y is in width units
        return new PointF((p[0] + 1) / 2 * face.previewWidth, (face.previewHeight - p[1] * face.previewWidth) / 2);
    }

    private static void assertLandsOn(Point eye, PointF at) {
        // Half a pixel of slack on each axis absorbs float rounding in the matrix.
        assertEquals(eye.x, at.x, 0.5f);
        assertEquals(eye.y, at.y, 0.5f);
    }
}

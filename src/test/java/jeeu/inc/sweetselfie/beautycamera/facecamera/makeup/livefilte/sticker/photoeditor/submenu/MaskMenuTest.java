package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            assertTrue(mask.mId > 0 && mask.mId < 10000 && ids.add(mask.mId));
            assertTrue(context.getResources().getResourceEntryName(mask.mMaskResId).startsWith("mask_"));
            assertNotNull(mask.getBitmap(context));
            assertTrue(mask.mFrameResId == -1
                    || context.getResources().getResourceEntryName(mask.mFrameResId).startsWith("mask_frame_"));
            assertTrue(mask.getLeftEyeX(100) < mask.getRightEyeX(100));
        }
        for (int id = 118; id <= 136; id++) assertTrue("new mask " + id, ids.contains(id));

        MaskMenu.MaskItem none = (MaskMenu.MaskItem) MaskMenu.getMaskNoneItem();
        assertEquals(0, none.mId);
        assertEquals(-1, none.mFrameResId);
    }

    @Test
    public void hashtagStickerPutsTheFaceBesideItsBox() {
        ArrayList<HashTag> tags = new ArrayList<>();
        tags.add(new HashTag(10000, "#selfie", HashtagStyle.Style_8, HashTagPosition.OutsideTop));
        tags.add(new HashTag(10001, "#daily", HashtagStyle.Style_None, HashTagPosition.OutsideLeft));
        ImageMenuItem[] items = MaskMenu.getHashtagItem(context, tags);
        assertEquals(2, items.length);

        MaskMenu.HashTagItem top = (MaskMenu.HashTagItem) items[0];
        assertEquals(10000, top.mId);
        assertEquals("#selfie", top.getText(context));
        Bitmap sticker = top.getBitmap(context);
        float left = top.getLeftEyeX(sticker.getWidth());
        float right = top.getRightEyeX(sticker.getWidth());
        // eyes centred under the box, in the face area below it
        assertEquals(0.5f, (left + right) / 2, 0.01f);
        assertTrue(left > 0 && right < 1);
        float eyeY = top.getEyeY(sticker.getHeight()) * sticker.getHeight();
        assertTrue(eyeY > top.getMenuBitmap(context).getHeight() && eyeY < sticker.getHeight());

        MaskMenu.HashTagItem beside = (MaskMenu.HashTagItem) items[1];
        sticker = beside.getBitmap(context);
        // box on the left, so the eyes lie right of it, level with the face area's upper part
        float leftEye = beside.getLeftEyeX(sticker.getWidth()) * sticker.getWidth();
        assertTrue(leftEye > beside.getMenuBitmap(context).getWidth());
        assertEquals(0.4f, beside.getEyeY(sticker.getHeight()), 0.01f);
    }
}

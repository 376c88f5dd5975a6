/*
 * Robolectric tests that drive the camera screen's mask menu from tap to frame. Picking a mask
 * cell enables the renderer's overlay mask filter and stores the cell's id. Preview frames handed
 * to the camera's buffer callback carry a detected face into that overlay. A fresh start restores
 * the mask, and the none button removes the overlay, the preview callback and the processor's
 * started state. A second test picks a hashtag sticker, checks that the add button opens the list
 * screen, then rewrites the stored list and pauses and resumes the activity so the menu is rebuilt
 * from it.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.jimage.gl.GLFilterOverlayMask;
import com.renlarex.engine.PreviewCallbackProcessorTest.ShadowPlatformFaceDetector;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.CameraPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.HashTagListActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashTag;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.MaskMenu;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

/**
 * The buffer-queue shadow replaces the plain camera shadow here, so the buffer counts below
 * reflect how often the callback was reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlatformFaceDetector.class, MaskControlsTest.ShadowBufferQueueCamera.class})
public class MaskControlsTest extends CameraScreenTestBase {

    /** Like a device's camera, a null buffer callback empties the buffer queue. */
    @Implements(Camera.class)
    public static class ShadowBufferQueueCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
            // The superclass records the callback first as ShadowCamera normally does, and only a
            // null callback then drops the queued buffers, so buffers stay queued just while a
            // callback is set.
            super.setPreviewCallbackWithBuffer(callback);
            if (callback == null) {
                // callbackBuffers is a private field of ShadowCamera read by name, so the same
                // list that getAddedCallbackBuffers reports is the one emptied.
                ReflectionHelpers.<List<byte[]>>getField(this, "callbackBuffers").clear();
            }
        }
    }

    // Walks mUI, then mPreviewController, mFilterRenderer and mOverlayMaskFilter by reflected
    // field names, so renaming any of those fields breaks these tests; a null result means the
    // renderer holds no overlay at all.
    private GLFilterOverlayMask overlay() {
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(mUI, "mPreviewController"), "mFilterRenderer");
        return ReflectionHelpers.getField(renderer, "mOverlayMaskFilter");
    }

    private static ViewGroup cells(Activity a, int container) {
        // The item views of the sub-menu found by id, one child per menu cell in menu order.
        return ((SubMenuContainer) a.findViewById(container)).getContainerView();
    }

    private static Object previewCallback() {
        // The callback ShadowCamera holds for the test camera; null once the mask is cleared.
        return ReflectionHelpers.getField(shadowOf(camera()), "previewCallback");
    }

    @Test
    public void maskFollowsTheFacesTheEngineFindsAndNoneClearsIt() {
        Activity a = start(CameraActivity.class, null);
        // Opening the mask menu must show its sub-menu before its cells can be tapped.
        a.findViewById(R.id.btn_mask).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.submenu_mask).getVisibility());
        ImageMenuView cell = (ImageMenuView) cells(a, R.id.mask_container).getChildAt(0);
        FilterControlsTest.tap(cell);
        // The id is read from the tapped cell's item, so the check does not depend on which mask
        // sits first.
        int id = cell.getItem().mId;
        assertTrue(overlay().isEnabled());
        assertEquals(id, CameraPreferences.readMaskId(a));

        // held upright, the preview's frames reach the face engine and its face the overlay
        ((OrientationEventListener) ReflectionHelpers.getField(a, "mOrientationListener")).onOrientationChanged(0);
        // facesInView is a static list on the face detector shadow, so it is cleared before the
        // single face at (60, 100) is added.
        List<PointF> faces = ReflectionHelpers.getStaticField(ShadowPlatformFaceDetector.class, "facesInView");
        faces.clear();
        faces.add(new PointF(60, 100));
        // Picking a second mask while upright sets up the preview callback again with fresh
        // buffers.
        FilterControlsTest.tap(cells(a, R.id.mask_container).getChildAt(1));
        List<byte[]> buffers = shadowOf(camera()).getAddedCallbackBuffers();
        assertEquals(3, buffers.size()); // a new pick replaces the preview buffers, not adds to them
        // Each call delivers the first queued buffer as one preview frame; the same bytes serve
        // both frames.
        shadowOf(camera()).invokePreviewCallback(buffers.get(0));
        shadowOf(camera()).invokePreviewCallback(buffers.get(0)); // the overlay waits for a second report
        J_FaceDetectorInfo face = ReflectionHelpers.getField(overlay(), "mFaceInfo");
        // With the phone upright the two eyes share a y value and the left eye lies left of the
        // right one, so the face reached the overlay unrotated.
        assertEquals(1, face.numDetectedFaces);
        assertEquals(face.eyeLeft[0].y, face.eyeRight[0].y);
        assertTrue(face.eyeLeft[0].x < face.eyeRight[0].x);

        // the next start puts the same mask back
        a = start(CameraActivity.class, null);
        // Nothing is tapped after this start, so both the enabled overlay and the set callback
        // come from the stored mask id.
        assertTrue(overlay().isEnabled());
        assertNotNull(previewCallback());

        a.findViewById(R.id.btn_mask).performClick();
        a.findViewById(R.id.btn_mask_none).performClick();
        // None takes the overlay out of the renderer entirely rather than just disabling it.
        assertNull(overlay());
        assertNull(previewCallback());
        // The preview callback processor is checked through its mStarted flag, read by reflection.
        assertFalse((boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(mUI, "mPreviewCallbackProcessor"), "mStarted"));
        // A stored id of 0 is what a later start reads as no mask.
        assertEquals(0, CameraPreferences.readMaskId(a));
    }

    @Test
    public void hashtagStickerAndTheListScreenRoundTrip() {
        CameraActivity a = start(CameraActivity.class, null);
        a.findViewById(R.id.btn_mask).performClick();
        a.findViewById(R.id.tab_hashtag).performClick();
        // Switching to the hashtag tab makes its container's children the hashtag cells; the count
        // is kept for the check after the reload.
        ViewGroup tags = cells(a, R.id.hashtag_container);
        int count = tags.getChildCount();
        FilterControlsTest.tap(tags.getChildAt(0));
        assertTrue(overlay().isEnabled());
        assertNotNull(previewCallback());

        // Only the started intent is checked; the list screen itself is never run here.
        a.findViewById(R.id.btn_add_hashtag).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(HashTagListActivity.class.getName(), list.getComponent().getClassName());

        // the list screen saves a changed list; back on the camera the menu shows it
        ArrayList<HashTag> saved = CameraPreferences.readHashTagList(a);
        // The new tag goes to the front with id 10100 and borrows the first saved tag's style and
        // position, so the stored list must not be empty.
        saved.add(0, new HashTag(10100, "#back", saved.get(0).mStyle, saved.get(0).mPosition));
        CameraPreferences.writeHashTagList(a, saved);
        // Pausing and then resuming is what makes the camera screen read the hashtag list again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle();
        // The container object is the same one fetched before the pause, so its cells were rebuilt
        // in place with the new tag first.
        assertEquals(count + 1, tags.getChildCount());
        MaskMenu.HashTagItem first = (MaskMenu.HashTagItem) ((ImageMenuView) tags.getChildAt(0)).getItem();
        assertEquals("#back", first.getText(a));
    }
}

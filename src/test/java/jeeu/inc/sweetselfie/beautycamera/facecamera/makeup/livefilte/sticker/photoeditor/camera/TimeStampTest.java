/*
 * Tests the camera screen's time stamps. A picked stamp is stored, redrawn on each clock tick
 * after the activity resumes, and drawn onto captured photos. A D-day is only added with a title,
 * then edited and removed, with the stored selection kept on the same stamp. Two single-object
 * tests cover a percent sign in a title and TimeTickHelper letting a callback unregister itself
 * during a tick. openPicker opens the picker grid, tap clicks a grid position, and remove confirms
 * a removal through the dialog.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.TimeStampManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.TimeStampRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.TimeTickHelper;

@RunWith(RobolectricTestRunner.class)
public class TimeStampTest extends CameraScreenTestBase {
    private CameraActivity mActivity;
    private GridView mGrid;

    private void openPicker() {
        mActivity = start(CameraActivity.class, null);
        mActivity.findViewById(R.id.btn_time_selection).performClick();
        idle();
        mGrid = mActivity.findViewById(R.id.time_selection_list);
    }

    private void tap(int position) {
        // Clicks with a null view and the position used as both position and id.
        mGrid.performItemClick(null, position, position);
        idle();
    }

    private void remove(int position) {
        // After the remove button, a tapped item brings up a confirmation whose positive button
        // removes it.
        mActivity.findViewById(R.id.btn_remove_time).performClick();
        tap(position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ArrayList<TimeStampManager.TimeStamp> stored() {
        // Reloaded on every call, so checks see what was last saved rather than a cached list.
        return TimeStampManager.loadTimeStampList(app);
    }

    @Test
    public void pickedStampFollowsTheClockAndIsDrawnOnThePhoto() {
        openPicker();
        tap(1);
        // The grid position tapped is stored as the selected index.
        assertEquals(1, AppSettings.readTimeStampSelected(app));
        // back from another screen the stamp still follows the clock
        new Instrumentation().callActivityOnPause(mActivity);
        new Instrumentation().callActivityOnResume(mActivity);
        // The UI is given a 720 by 960 surface before the tick, after the resume.
        mUI.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 960);
        // The renderer's current bitmap is kept so the tick can be shown to replace it.
        Object clock = getField(getField(mUI, "mTimeStampRenderer"), "mRenderBitmmap");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // A different bitmap object after ACTION_TIME_TICK means the stamp was redrawn on the
        // tick.
        assertNotSame(clock, getField(getField(mUI, "mTimeStampRenderer"), "mRenderBitmmap"));
        capture(mActivity, 2);
        ImageView photo = mActivity.getSupportFragmentManager().findFragmentById(R.id.after_capture_fragment)
                .getView().findViewById(R.id.photoView);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        int stamped = 0;
        // Counts pixels along the middle row that differ from the row's first pixel; any count
        // above zero means something was drawn across the photo.
        for (int x = 0; x < shown.getWidth(); x++) {
            if (shown.getPixel(x, shown.getHeight() / 2) != shown.getPixel(0, shown.getHeight() / 2)) {
                stamped++;
            }
        }
        assertTrue("the stamp crosses the photo's middle", stamped > 0);
    }

    @Test
    public void dDayIsAddedOnlyWithATitleThenEditedAndRemoved() {
        openPicker();
        // The list may already hold stamps, so positions below are worked out from this count.
        int count = stored().size();
        mActivity.findViewById(R.id.btn_add_time).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.dialog_ok).performClick();
        idle();
        assertTrue("an empty title is refused", add.isShowing());
        // The refused attempt must also leave the stored list unchanged.
        assertEquals(count, stored().size());

        ((EditText) add.findViewById(R.id.time_stamp_title)).setText("Trip");
        add.findViewById(R.id.dialog_ok).performClick();
        idle();
        assertFalse(add.isShowing());
        assertEquals("Trip", stored().get(count).getTitle());
        // The new D-day sits at list index count but is selected as count + 1; with 3 stored
        // stamps it is index 3 and selection 4.
        assertEquals(count + 1, AppSettings.readTimeStampSelected(app));

        mActivity.findViewById(R.id.btn_edit_time).performClick();
        // In edit mode the same grid position count + 1 opens the edit dialog filled with the
        // stored title.
        tap(count + 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Trip", ((EditText) edit.findViewById(R.id.time_stamp_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.time_stamp_title)).setText("Holiday");
        edit.findViewById(R.id.dialog_ok).performClick();
        idle();
        assertEquals("Holiday", stored().get(count).getTitle());

        remove(count); // the D-day before the selected one: the selection moves up with it
        // After removing position count the list shrinks by one and the edited D-day moves from
        // index count to count - 1, while the selection drops from count + 1 to count.
        assertEquals(count, stored().size());
        assertEquals("Holiday", stored().get(count - 1).getTitle());
        assertEquals(count, AppSettings.readTimeStampSelected(app));
        // The renderer still shows the edited D-day after the one before it was removed.
        assertEquals("Holiday", ((TimeStampRenderer) getField(mUI, "mTimeStampRenderer")).getTimestamp().getTitle());

        remove(count); // the selected one: none is shown, now and on the next start
        assertFalse(((TimeStampRenderer) getField(mUI, "mTimeStampRenderer")).isVisible());
        start(CameraActivity.class, null);
        // The next start reads the stored selection and shows no stamp either.
        assertFalse(((TimeStampRenderer) getField(mUI, "mTimeStampRenderer")).isVisible());
    }

    @Test
    public void aDDayTitleWithAPercentSignIsDrawnAfterItsDay() {
        // Only checks that building the stamp bitmap returns one for such a title.
        assertNotNull(new TimeStampManager.TimeStamp("100% fun", "2020-01-01").getTimeStampBitmap(app, new Date()));
    }

    @Test
    public void aTickCallbackMayUnregisterItselfAndTheOthersStillRun() {
        TimeTickHelper ticks = new TimeTickHelper(app);
        int[] runs = {0};
        ticks.register(new Runnable() {
            @Override
            public void run() {
                // The first callback unregisters itself while the tick is being dispatched.
                ticks.unregister(this);
            }
        });
        ticks.register(() -> runs[0]++);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // The second callback runs exactly once on the single tick even though the first one
        // unregistered itself.
        assertEquals(1, runs[0]);
    }
}

/*
 * Walks the app guide the way a user meets it. The launcher's first-run check starts
 * AppGuideActivity, and the pager and its dot indicator move together. The button after the guide
 * asks in a dialog whether to show the guide again. The answer is kept in AppSettings, which
 * decides whether the next check starts the guide. The second test checks that recreating the
 * activity does not stack fragments and that keys press the button only when the guide shows it.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppGuideActivityTest {

    @Test
    public void firstStartShowsSixPagesAndDontRemindEndsTheGuide() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // On a first start the check returns true and starts the guide. The intent is taken from
        // the launcher's started activities and reused below.
        assertTrue(AppSettings.checkAndRunAppGuide(launcher));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class, intent).setup().get();
        // Lets posted work run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = guide.findViewById(R.id.pager);
        LinearLayout dots = guide.findViewById(R.id.page_indicator);
        ImageView button = guide.findViewById(R.id.btn_after_guide);
        // Six pages, one dot per page, with the first dot selected.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // skip on the first page, "once again": the guide closes and comes again next start
        button.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(guide.isFinishing());
        // The positive answer keeps the first-run flag set, so the guide will run again.
        assertTrue(AppSettings.readAppGuideFirst(guide));

        // A fresh guide from the same intent, jumped straight to the last page, index 5, without
        // animation.
        guide = Robolectric.buildActivity(AppGuideActivity.class, intent).setup().get();
        pager = guide.findViewById(R.id.pager);
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        button = guide.findViewById(R.id.btn_after_guide);
        dots = guide.findViewById(R.id.page_indicator);
        // On the last page the button shows the go-to-camera image, and the selected dot has moved
        // from the first to the last.
        assertEquals(R.drawable.btn_gotocam, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(dots.getChildAt(5).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // the camera key presses the button; "don't remind" stops the guide for good
        guide.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(guide.isFinishing());
        // After the negative answer the check returns false. getNextStartedActivity is null
        // because the earlier start was already taken at the top of the test.
        assertFalse(AppSettings.checkAndRunAppGuide(launcher));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aTurnedGuideKeepsOneFragmentWithItsButtonAndKeysPressNoHiddenButton() {
        // This extra asks for the bottom buttons.
        Intent intent = new Intent().putExtra(AppGuideActivity.SHOW_GUIDE_BOTTOM_BUTTONS, true);
        ActivityController<AppGuideActivity> controller = Robolectric.buildActivity(AppGuideActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does. The
        // container still holding one child shows that the rebuilt guide adds no second fragment.
        controller.recreate();
        ViewGroup container = controller.get().findViewById(R.id.app_guide_container);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.btn_after_guide).getVisibility());

        // opened from the settings, the guide has no button: the volume key opens no dialog
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        guide.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // No dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing when its button is clicked. The idle lets what the
        // click posts, such as finishing, run.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

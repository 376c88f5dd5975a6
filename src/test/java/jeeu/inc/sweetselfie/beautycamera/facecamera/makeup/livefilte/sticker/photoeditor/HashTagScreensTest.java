/*
 * Drives the hashtag list screen and its input screen together. List buttons start
 * HashTagInputActivity with an intent that the test takes and builds. The input screen saves to
 * CameraPreferences and finishes, and pausing and resuming the list reloads what was saved. The
 * second test checks that reordering and removing rows change nothing stored until the back button
 * saves the list and raises its revision. Rows are read either freshly built from the adapter or
 * as laid out on the screen.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashTag;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashtagStyle;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
@RunWith(RobolectricTestRunner.class)
public class HashTagScreensTest {
    private Context mContext;
    private ActivityController<HashTagListActivity> mList;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(mContext, HashTagListActivity.class); // as the camera's mask menu sends it
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mList = Robolectric.buildActivity(HashTagListActivity.class, intent).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DragSortListView listView() {
        return mList.get().findViewById(android.R.id.list);
    }

    /**
     * Builds a fresh row view from the adapter, so it shows the current data but not what is laid
     * out on the screen.
     */
    private TextView row(int i) {
        ListView list = listView();
        return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.hashtag_item_text);
    }

    /**
     * A negative row clicks the view in the list screen itself; otherwise it clicks the view
     * inside a freshly built view of that row. The intent the click starts is then used to build
     * the input screen.
     */
    private HashTagInputActivity startInput(int viewId, int row) {
        ListView list = listView();
        (row < 0 ? mList.get().findViewById(viewId) : list.getAdapter().getView(row, null, list).findViewById(viewId))
                .performClick();
        Intent intent = shadowOf(mList.get()).getNextStartedActivity();
        HashTagInputActivity input = Robolectric.buildActivity(HashTagInputActivity.class, intent).setup().get();
        idle();
        return input;
    }

    @Test
    public void addAndEditThroughTheInputScreen() {
        // Five tags are there at the start, with #selfie first.
        assertEquals(5, listView().getAdapter().getCount());
        assertEquals("#selfie", row(0).getText().toString());

        // The list screen's OK button opens the input screen for a new tag.
        HashTagInputActivity input = startInput(R.id.btn_ok, -1);
        assertEquals(input.getString(R.string.hashtag_input_title_new),
                ((TextView) input.findViewById(R.id.hashtag_input_title)).getText().toString());
        GridLayout styles = input.findViewById(R.id.hashtagBoxStyle);
        // One style box per HashtagStyle value.
        assertEquals(HashtagStyle.values().length, styles.getChildCount());

        // empty text is refused with a message
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(input.isFinishing());

        ((EditText) input.findViewById(R.id.hashtagInputText)).setText("#sunny");
        // The fourth style box is picked, so the saved tag must carry the fourth style.
        styles.getChildAt(3).performClick();
        input.findViewById(R.id.btn_ok).performClick();
        assertTrue(input.isFinishing());

        // Pausing and resuming makes the list reload what was saved, with the new tag on top.
        mList.pause().resume();
        idle();
        assertEquals(6, listView().getAdapter().getCount());
        assertEquals("#sunny", row(0).getText().toString());
        // Unlike row(), this reads a row as measured on screen. An ellipsis count of 0 means its
        // text is not cut short.
        TextView shown = listView().getChildAt(1).findViewById(R.id.hashtag_item_text); // as laid out on the screen
        assertEquals(0, shown.getLayout().getEllipsisCount(0));
        HashTag added = CameraPreferences.readHashTagList(mContext).get(0);
        // The new tag is stored first with the chosen style, and its id is listed among the new
        // hashtags.
        assertEquals(10005, added.mId);
        assertEquals(HashtagStyle.values()[3], added.mStyle);
        assertTrue(CameraPreferences.readNewHashtags(mContext).contains(10005));

        // The edit button of row 1 opens the input screen filled with that row's tag. Row 1 is
        // #selfie, now that the new tag has pushed it down.
        input = startInput(R.id.click_edit, 1);
        assertEquals(input.getString(R.string.hashtag_input_title_edit),
                ((TextView) input.findViewById(R.id.hashtag_input_title)).getText().toString());
        EditText text = input.findViewById(R.id.hashtagInputText);
        assertEquals("#selfie", text.getText().toString());
        text.setText("#me");
        input.findViewById(R.id.btn_ok).performClick();

        mList.pause().resume();
        idle();
        // Editing replaces the tag in place: still six rows, with row 1 now #me.
        assertEquals(6, listView().getAdapter().getCount());
        assertEquals("#me", row(1).getText().toString());
    }

    @Test
    public void reorderAndRemoveAreSavedOnBack() {
        // The stored revision before any change.
        long revision = CameraPreferences.readHashTagRevision(mContext);
        // #selfie moves from the top to index 2; the new top row is then removed after confirming
        // the dialog.
        listView().moveItem(0, 2);
        ListView list = listView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.click_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second of main-looper time passes so that any delayed save would have run. The
        // unchanged revision shows nothing was saved yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(revision, CameraPreferences.readHashTagRevision(mContext));

        // Back saves the edited list and raises the revision by one. Four of the five tags remain,
        // with #love now first and #selfie second.
        mList.get().findViewById(R.id.btn_back).performClick();
        assertTrue(mList.get().isFinishing());
        ArrayList<HashTag> saved = CameraPreferences.readHashTagList(mContext);
        assertEquals(4, saved.size());
        assertEquals("#love", saved.get(0).mText);
        assertEquals("#selfie", saved.get(1).mText);
        assertEquals(revision + 1, CameraPreferences.readHashTagRevision(mContext));
    }
}

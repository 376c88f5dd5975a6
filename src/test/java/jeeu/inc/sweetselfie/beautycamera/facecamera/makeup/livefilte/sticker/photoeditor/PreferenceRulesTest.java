/*
 * Checks the preference rules of AppSettings, CameraPreferences, FavoriteManager and
 * HashTagManager against the default SharedPreferences. The rules covered are first-start seeding,
 * the version upgrade steps, hashtag id generation and revision counting, and the ordering of
 * favourites. Robolectric gives each test fresh preferences, and the application's start-up has
 * already seeded them before any test step runs. Raw keys are planted or read directly to imitate
 * an old install or to see values that have no reader.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager.HashTag;

@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * This is the same default preferences file the code under test reads, so planted keys such as
     * pref_mask_index reach it directly.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    @Test
    public void firstStartSeedsFavoritesHashtagsAndDefaults() {
        // CameraApplication ran AppSettings.initialize at the app's start.
        assertEquals(Arrays.asList(505, 221, 351, 402), FavoriteManager.getFavoriteList(mContext));
        // Five hashtags are seeded, and the first takes HASHTAG_ID_BASE as its id.
        ArrayList<HashTag> tags = CameraPreferences.readHashTagList(mContext);
        assertEquals(5, tags.size());
        assertEquals(HashTagManager.HASHTAG_ID_BASE, tags.get(0).mId);
        // Revision 1 fits a single list write during seeding, since each writeHashTagList adds
        // one, as hashtagIdsAndRevision shows.
        assertEquals(1, CameraPreferences.readHashTagRevision(mContext));
        assertFalse(AppSettings.readTimeStampList(mContext).isEmpty());
        // A first start leaves no new-filter list; the upgrade steps are what fill it.
        assertNull(CameraPreferences.readNewFilters(mContext));
        assertEquals(AppSettings.CURRENT_PREF_VERSION, mPrefs.getInt(AppSettings.key_pref_current_version, 0));
        assertTrue(mPrefs.getBoolean(AppSettings.key_settings_show_after_capture, false));
        assertFalse(mPrefs.getBoolean(AppSettings.key_settings_start_with_camera, true));
    }

    @Test
    public void olderVersionRunsEveryLaterStep() {
        // Imitates an install at preference version 16 with mask 120 selected, written under the
        // raw key the code reads.
        mPrefs.edit().putInt(AppSettings.key_pref_current_version, 16).putInt("pref_mask_index", 120).commit();
        CameraPreferences.writeNewMasks(mContext, new ArrayList<>(Arrays.asList(101)));

        AppSettings.upgradeAppPreference(mContext);

        assertEquals(AppSettings.CURRENT_PREF_VERSION, mPrefs.getInt(AppSettings.key_pref_current_version, 0));
        // One of the upgrade steps resets the selected mask to 0.
        assertEquals(0, CameraPreferences.readMaskId(mContext));
        assertEquals(5, CameraPreferences.readHashTagList(mContext).size());
        assertFalse(AppSettings.readStartWithCamera(mContext));
        assertTrue(mPrefs.getBoolean("app_pref_settings_video_frame_rate_max", false));
        ArrayList<Integer> masks = CameraPreferences.readNewMasks(mContext);
        // Mask 101, marked new before the upgrade, stays first; the upgrade appends after it,
        // starting 118, 119, 120 and ending with 136.
        assertEquals(Arrays.asList(101, 118, 119, 120), masks.subList(0, 4));
        assertEquals(Integer.valueOf(136), masks.get(masks.size() - 1));
        // Filters marked new by the steps from version 16 onward, checked as a set because only
        // their presence matters here.
        assertTrue(CameraPreferences.readNewFilters(mContext).containsAll(Arrays.asList(362, 363, 506, 308)));
        assertTrue(AppSettings.readScreenLayoutNewIndicator(mContext));

        // a stored current version runs nothing again
        CameraPreferences.writeMaskId(mContext, 125);
        AppSettings.upgradeAppPreference(mContext);
        assertEquals(125, CameraPreferences.readMaskId(mContext));
    }

    @Test
    public void hashtagIdsAndRevision() {
        ArrayList<HashTag> list = new ArrayList<>();
        // With no tags, the first generated id is the base.
        assertEquals(HashTagManager.HASHTAG_ID_BASE, HashTagManager.generateHashTagId(list));

        list.add(new HashTag(10007, "#b", HashTagManager.HashtagStyle.Style_None, HashTagManager.HashTagPosition.OutsideLeft));
        list.add(new HashTag(10002, "#a", HashTagManager.HashtagStyle.Style_8, HashTagManager.HashTagPosition.OutsideRight));
        // The new id is one past the largest id, 10007 + 1 = 10008, not one past the last tag
        // added or the list size.
        assertEquals(10008, HashTagManager.generateHashTagId(list));

        long revision = CameraPreferences.readHashTagRevision(mContext);
        CameraPreferences.writeHashTagList(mContext, list);
        // Each list write raises the stored revision by exactly one.
        assertEquals(revision + 1, CameraPreferences.readHashTagRevision(mContext));
        // Reading back index 1 checks that text, style and position all survive a write and read.
        HashTag read = CameraPreferences.readHashTagList(mContext).get(1);
        assertEquals("#a", read.mText);
        assertEquals(HashTagManager.HashtagStyle.Style_8, read.mStyle);
        assertEquals(HashTagManager.HashTagPosition.OutsideRight, read.mPosition);

        CameraPreferences.addNewHashtag(mContext, 10008);
        CameraPreferences.addNewHashtag(mContext, 10009);
        // New hashtag ids come back in the order they were added.
        assertEquals(Arrays.asList(10008, 10009), CameraPreferences.readNewHashtags(mContext));
    }

    @Test
    public void favoritesAddFirstAndRemoveById() {
        CameraPreferences.writeFavorites(mContext, new ArrayList<>(Arrays.asList(505, 221, 351)));

        // addFavorite returns 0, and 301 lands at the front of the list.
        assertEquals(0, FavoriteManager.addFavorite(mContext, 301));
        // Removes by id, not by position: 221 is a value in the list, not an index.
        FavoriteManager.removeFavoriteId(mContext, 221);

        ArrayList<Integer> expected = new ArrayList<>(Arrays.asList(301, 505, 351));
        assertEquals(expected, FavoriteManager.getFavoriteList(mContext));
        assertTrue(FavoriteManager.equal(mContext, expected));
        // equal compares in order, so the same ids in another order do not match.
        assertFalse(FavoriteManager.equal(mContext, new ArrayList<>(Arrays.asList(505, 301, 351))));
    }
}

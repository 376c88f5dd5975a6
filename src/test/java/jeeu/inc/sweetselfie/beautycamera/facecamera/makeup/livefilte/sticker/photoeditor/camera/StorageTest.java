/*
 * Tests the Storage helpers against Robolectric's fake media store and shadowed storage state.
 * Deleting reports whether a row was removed, and the free-space call returns a size when mounted
 * or a negative code for the other states.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /** PhotoViewFragment's delete button removes the saved picture from the gallery. */
    @Test
    public void deletesImageByUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted row gives a real image URI to delete.
        Uri image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        assertTrue(Storage.deleteImageWithResult(resolver, image));
        try (Cursor c = resolver.query(image, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // A second delete of the same URI finds no row and returns false.
        assertFalse(Storage.deleteImageWithResult(resolver, image));
    }

    /** CameraActivity.updateStorageHint tells the three states apart from a size. */
    @Test
    public void reportsFreeSpaceOrStorageState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The numbers are total, free and available blocks, and the expected size uses the 250
        // available blocks, not the 300 free ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, Storage.getAvailableSpace());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
        // While the card is being checked the result is -2, and once it is removed it is -1, so
        // neither can be mistaken for a byte count.
        assertEquals(-2L, Storage.getAvailableSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(-1L, Storage.getAvailableSpace());
    }
}

/*
 * Checks that copying EXIF tags from one JPEG to another keeps the orientation. The platform's
 * ExifInterface stamps a rotate-270 orientation on a blank JPEG. The app's ExifInterface reads
 * that file and writes a bitmap with those tags to a second file, and a fresh read of the second
 * file must report 270.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifInterfaceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** PhotoViewFragment's share: the source's tags go with the shown bitmap into a new file. */
    @Test
    public void copyKeepsTheSourceOrientation() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        File source = mFolder.newFile("source.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A real JPEG gives saveAttributes below an image file whose metadata it can rewrite.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.media.ExifInterface platform = new android.media.ExifInterface(source.getPath());
        platform.setAttribute(android.media.ExifInterface.TAG_ORIENTATION,
                String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_270));
        platform.saveAttributes();

        ExifInterface exif = new ExifInterface();
        exif.readExif(source.getPath());
        String shared = new File(mFolder.getRoot(), "share-temp.jpg").getPath();
        // Only the pixels come from the bitmap; the tags are the ones read from the source two
        // lines up.
        exif.writeExif(bitmap, shared);

        ExifInterface copy = new ExifInterface();
        copy.readExif(shared);
        // The platform stores a tag code rather than degrees, so this checks that getOrientation
        // turns it back into 270.
        assertEquals(270, copy.getOrientation());
    }
}

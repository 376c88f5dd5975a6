package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One cell of a sub-menu: an id, an icon resource (-1 for none) and a name resource (0 for none).
 * Subclasses that draw their own icon override getMenuBitmap.
 */
public class ImageMenuItem {
    public int mId;
    public int mResId = -1;
    public int mNameId = 0;

    public ImageMenuItem(int id) {
        mId = id;
    }

    public ImageMenuItem(int id, int resId) {
        this(id);
        mResId = resId;
    }

    public ImageMenuItem(int id, int resId, int nameId) {
        this(id, resId);
        mNameId = nameId;
    }

    public boolean hasName() {
        return mNameId != 0;
    }

    public String getName(Context context) {
        return hasName() ? context.getString(mNameId) : null;
    }

    /**
     * Null means the icon comes from mResId.
     */
    public Bitmap getMenuBitmap(Context context) {
        return null;
    }
}

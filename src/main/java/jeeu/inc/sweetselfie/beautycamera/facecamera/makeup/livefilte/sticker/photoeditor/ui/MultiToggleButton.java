/*
 * An image button that steps through a list of icons taken from an array resource named in the
 * toggle_icons attribute. Each click advances the selected index, wrapping back to the first icon,
 * then shows that icon and notifies the selection listener. Index 0 is treated as unchecked and
 * any other index as checked.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class MultiToggleButton extends AppCompatImageButton
{
    private static final String TAG = "MultiToggleButton";

    private OnSelectedChangeListener mSelectedChangeListener;
    private int[] mImageIds;
    private int mSelectIndex = 0;

    public MultiToggleButton(Context context) {
        super(context);
    }

    public MultiToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiToggleButton);

        // getIds returns null when the attribute is absent, and then no icon is selected here. The
        // initial selection also runs before any listener can be registered, so it is not
        // reported.
        mImageIds = getIds(context.getResources(), a.getResourceId(R.styleable.MultiToggleButton_toggle_icons, 0));
        if (mImageIds != null && mImageIds.length > 0)
            setSelectIndex(0);

        a.recycle();
    }

    public MultiToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener)
    {
        mSelectedChangeListener = listener;
    }

    @Override
    public boolean performClick()
    {
        boolean res = super.performClick();
        // Cycling needs at least two icons; with three, clicks move the index 0, 1, 2, 0.
        if (mImageIds != null && mImageIds.length > 1) {
            mSelectIndex++;
            if (mSelectIndex >= mImageIds.length) {
                mSelectIndex = 0;
            }
            // Passes fromUser as true so listeners can tell clicks apart from calls made by code.
            setSelectIndex(mSelectIndex, true);
        }
        return res;
    }

    public boolean isChecked()
    {
        return mSelectIndex > 0;
    }

    public void setChecked(boolean checked) {
        // Maps checked to the second icon and unchecked to the first.
        setSelectIndex(checked ? 1 : 0);
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        setSelectIndex(index, false);
    }

    public void setSelectIndex(int index, boolean fromUser)
    {
        // Out-of-range indexes fall back to 0; for example, index 5 with three icons selects the
        // first icon.
        if (index < 0 || index >= mImageIds.length)
            index = 0;

        setImageResource(mImageIds[index]);
        mSelectIndex = index;

        // The listener is called on every call, even when the index did not change.
        if (mSelectedChangeListener != null) {
            mSelectedChangeListener.onSelectedChange(mSelectIndex, fromUser);
        }
    }

    private int[] getIds(Resources res, int id)
    {
        if (id == 0)
            return null;

        // Reads each entry of the array resource as a resource id, using 0 for entries that are
        // not references.
        TypedArray ta = res.obtainTypedArray(id);
        int[] ia = new int[ta.length()];
        for (int i = 0; i < ia.length; i++) {
            ia[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        return ia;
    }

    public interface OnSelectedChangeListener
    {
        void onSelectedChange(int index, boolean fromUser);
    }
}

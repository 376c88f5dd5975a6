/*
 * Builds a row of dot ImageViews in a supplied LinearLayout, one per page, and marks the current
 * page by the selected state. create must run before pageChanged, which uses the stored holder.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class ViewPagerIndicator {

    private LinearLayout mHolder;

    /**
     * Appends count dots of a fixed size with horizontal margins, leaving any existing children in
     * place. Only the dot at index first starts selected.
     */
    public void create(Activity activity, LinearLayout holder, int first, int count) {
        mHolder = holder;
        Resources res = activity.getResources();
        LinearLayout.LayoutParams param;
        int size = res.getDimensionPixelSize(R.dimen.page_indicator_circle_size);
        int margin = res.getDimensionPixelSize(R.dimen.page_indicator_circle_margin);
        for (int k = 0; k < count; k ++) {
            ImageView iv = new ImageView(activity);
            param = new LinearLayout.LayoutParams(size, size);
            param.setMargins(margin, 0, margin, 0);
            iv.setLayoutParams(param);
            iv.setImageResource(R.drawable.page_indicator);
            iv.setSelected(k == first);
            mHolder.addView(iv);
        }
        mHolder.invalidate();
    }

    /**
     * Selects the child at position and deselects every other child of the holder; a position
     * outside the range leaves no dot selected.
     */
    public void pageChanged(int position) {
        int count = mHolder.getChildCount();
        for (int k = 0; k < count; k ++) {
            mHolder.getChildAt(k).setSelected(k == position);
        }
    }
}

/*
 * Defines the fixed catalog of screen-layout choices for the camera's layout menus as static
 * arrays of items. Each item pairs a menu id and icon with an aspect ratio and a grid of columns
 * by rows. Three arrays hold seven multi-capture layouts each, one array per ratio (16:9, 4:3,
 * 1:1), and all of them have the multi-filter flag off. A fourth array holds fourteen multi-filter
 * layouts, seven for 4:3 and seven for 1:1, with the flag on. getDefaultMultiFilterSet takes one
 * of those multi-filter items and returns a starting list of filter ids, one per grid cell, chosen
 * by the item's id.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.util.Log;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.ScreenLayoutUtil;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.ScreenLayoutUtil.ScreenLayout;

public class ScreenLayoutMenu {

    private static final String TAG = "ScreenLayoutMenu";

    /**
     * Menu item that adds a grid shape and an aspect ratio to the id and icon resource passed to
     * the superclass; that id, read back as mId, is what getDefaultMultiFilterSet switches on.
     */
    public static class ScreenLayoutItem extends ImageMenuItem {
        public int mRow; //grid row
        public int mCol; //grid column
        /**
         * Each multi-capture array uses a single ratio for all seven of its items, while
         * MULTIFILTER_ITEMS mixes 4:3 and 1:1 entries.
         */
        public ScreenLayoutUtil.ScreenLayout mRatio;
        /**
         * True for every entry of MULTIFILTER_ITEMS and false for every multi-capture entry; the
         * multi-filter entries are exactly the items that getDefaultMultiFilterSet has cases for.
         */
        public boolean mIsMultiFilter;

        /**
         * Takes columns before rows, the reverse of the field order above, so passing 2, 1 yields
         * mCol 2 and mRow 1, which is a 2by1 layout.
         */
        public ScreenLayoutItem(int id, int resId, ScreenLayoutUtil.ScreenLayout ratio, int col, int row, boolean isMultiFilters) {
            super(id, resId);
            mRatio = ratio;
            mRow = row;
            mCol = col;
            mIsMultiFilter = isMultiFilters;
        }
    }

    /**
     * Layout ids for the 16:9 multi-capture items; each ratio group has its own block (0-6 for
     * 4:3, 10-16 for 1:1, 30-36 here), which keeps ids distinct across the three arrays.
     */
    static final int LAYOUT_16to9 = 30;
    static final int LAYOUT_16to9_2by1 = 31;
    static final int LAYOUT_16to9_3by1 = 32;
    static final int LAYOUT_16to9_1by2 = 33;
    static final int LAYOUT_16to9_1by3 = 34;
    static final int LAYOUT_16to9_2by2 = 35;
    static final int LAYOUT_16to9_3by3 = 36;

    static final int LAYOUT_4to3 = 0;
    static final int LAYOUT_4to3_2by1 = 1;
    static final int LAYOUT_4to3_3by1 = 2;
    static final int LAYOUT_4to3_1by2 = 3;
    static final int LAYOUT_4to3_1by3 = 4;
    static final int LAYOUT_4to3_2by2 = 5;
    static final int LAYOUT_4to3_3by3 = 6;

    static final int LAYOUT_1to1 = 10;
    static final int LAYOUT_1to1_2by1 = 11;
    static final int LAYOUT_1to1_3by1 = 12;
    static final int LAYOUT_1to1_1by2 = 13;
    static final int LAYOUT_1to1_1by3 = 14;
    static final int LAYOUT_1to1_2by2 = 15;
    static final int LAYOUT_1to1_3by3 = 16;


    /**
     * Seven 16:9 layouts, from a single cell up to a 3 by 3 grid; the split entries reuse the 4:3
     * icons, so only the plain 16:9 entry has an icon of its own.
     */
    public static final ScreenLayoutItem MULTICAPTURE_16to9_ITEMS[] = {
            new ScreenLayoutItem(LAYOUT_16to9, R.drawable.ic_screenlayout_16to9, ScreenLayout.Ratio_16to9, 1, 1, false),
            new ScreenLayoutItem(LAYOUT_16to9_2by1, R.drawable.ic_screenlayout_4to3_2by1, ScreenLayout.Ratio_16to9, 2, 1, false),
            new ScreenLayoutItem(LAYOUT_16to9_3by1, R.drawable.ic_screenlayout_4to3_3by1, ScreenLayout.Ratio_16to9, 3, 1, false),
            new ScreenLayoutItem(LAYOUT_16to9_1by2, R.drawable.ic_screenlayout_4to3_1by2, ScreenLayout.Ratio_16to9, 1, 2, false),
            new ScreenLayoutItem(LAYOUT_16to9_1by3, R.drawable.ic_screenlayout_4to3_1by3, ScreenLayout.Ratio_16to9, 1, 3, false),
            new ScreenLayoutItem(LAYOUT_16to9_2by2, R.drawable.ic_screenlayout_4to3_2by2, ScreenLayout.Ratio_16to9, 2, 2, false),
            new ScreenLayoutItem(LAYOUT_16to9_3by3, R.drawable.ic_screenlayout_4to3_3by3, ScreenLayout.Ratio_16to9, 3, 3, false)
    };

    /**
     * Same seven grid shapes as the 16:9 array, in the same order (1x1, 2x1, 3x1, 1x2, 1x3, 2x2,
     * 3x3), with 4:3 icons.
     */
    public static final ScreenLayoutItem MULTICAPTURE_4to3_ITEMS[] = {
            new ScreenLayoutItem(LAYOUT_4to3, R.drawable.ic_screenlayout_4to3, ScreenLayout.Ratio_4to3, 1, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_2by1, R.drawable.ic_screenlayout_4to3_2by1, ScreenLayout.Ratio_4to3, 2, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_3by1, R.drawable.ic_screenlayout_4to3_3by1, ScreenLayout.Ratio_4to3, 3, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_1by2, R.drawable.ic_screenlayout_4to3_1by2, ScreenLayout.Ratio_4to3, 1, 2, false),
            new ScreenLayoutItem(LAYOUT_4to3_1by3, R.drawable.ic_screenlayout_4to3_1by3, ScreenLayout.Ratio_4to3, 1, 3, false),
            new ScreenLayoutItem(LAYOUT_4to3_2by2, R.drawable.ic_screenlayout_4to3_2by2, ScreenLayout.Ratio_4to3, 2, 2, false),
            new ScreenLayoutItem(LAYOUT_4to3_3by3, R.drawable.ic_screenlayout_4to3_3by3, ScreenLayout.Ratio_4to3, 3, 3, false)
    };


    /**
     * 1:1 counterpart with its own icons; index i has the same grid shape in each of the three
     * multi-capture arrays.
     */
    public static final ScreenLayoutItem MULTICAPTURE_1to1_ITEMS[] = {
            new ScreenLayoutItem(LAYOUT_1to1, R.drawable.ic_screenlayout_1to1, ScreenLayout.Ratio_1to1, 1, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_2by1, R.drawable.ic_screenlayout_1to1_2by1, ScreenLayout.Ratio_1to1, 2, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_3by1, R.drawable.ic_screenlayout_1to1_3by1, ScreenLayout.Ratio_1to1, 3, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_1by2, R.drawable.ic_screenlayout_1to1_1by2, ScreenLayout.Ratio_1to1, 1, 2, false),
            new ScreenLayoutItem(LAYOUT_1to1_1by3, R.drawable.ic_screenlayout_1to1_1by3, ScreenLayout.Ratio_1to1, 1, 3, false),
            new ScreenLayoutItem(LAYOUT_1to1_2by2, R.drawable.ic_screenlayout_1to1_2by2, ScreenLayout.Ratio_1to1, 2, 2, false),
            new ScreenLayoutItem(LAYOUT_1to1_3by3, R.drawable.ic_screenlayout_1to1_3by3, ScreenLayout.Ratio_1to1, 3, 3, false)
    };

    /**
     * Evaluates to 7, the number of 16:9 items, so its value changes whenever an entry is added to
     * or removed from that array.
     */
    public static final int SCREENLAYOUT_DEFAULT_INDEX = MULTICAPTURE_16to9_ITEMS.length;

    /**
     * Multi-filter layout ids sit in ranges (101-112 for 4:3, 211-222 for 1:1) that stay clear of
     * the multi-capture ids, because getDefaultMultiFilterSet tells items apart by id alone.
     */
    static final int LAYOUT_4to3_2by1_F = 101;
    static final int LAYOUT_4to3_3by1_F = 102;
    static final int LAYOUT_4to3_4by1_F = 103;
    static final int LAYOUT_4to3_5by1_F = 104;
    static final int LAYOUT_4to3_6by1_F = 105;
    static final int LAYOUT_4to3_1by2_F = 106;
    static final int LAYOUT_4to3_1by3_F = 107;
    static final int LAYOUT_4to3_1by4_F = 108;
    static final int LAYOUT_4to3_1by5_F = 109;
    static final int LAYOUT_4to3_1by6_F = 110;
    static final int LAYOUT_4to3_2by2_F = 111;
    static final int LAYOUT_4to3_3by3_F = 112;

    static final int LAYOUT_1to1_2by1_F = 211;
    static final int LAYOUT_1to1_3by1_F = 212;
    static final int LAYOUT_1to1_4by1_F = 213;
    static final int LAYOUT_1to1_5by1_F = 214;
    static final int LAYOUT_1to1_6by1_F = 215;
    static final int LAYOUT_1to1_1by2_F = 216;
    static final int LAYOUT_1to1_1by3_F = 217;
    static final int LAYOUT_1to1_1by4_F = 218;
    static final int LAYOUT_1to1_1by5_F = 219;
    static final int LAYOUT_1to1_1by6_F = 220;
    static final int LAYOUT_1to1_2by2_F = 221;
    static final int LAYOUT_1to1_3by3_F = 222;


    /**
     * Grouped by ratio and listed as pairs of transposed grids (2 by 1, then 1 by 2, and so on up
     * to 4 cells), with a 2 by 2 closing each group; no entry has more than four cells.
     */
    public static final ScreenLayoutItem MULTIFILTER_ITEMS[] = {
        //4:3 ratio screenlayout
        new ScreenLayoutItem(LAYOUT_4to3_2by1_F, R.drawable.ic_screenlayout_f_4to3_2by1, ScreenLayout.Ratio_4to3, 2, 1, true),
        new ScreenLayoutItem(LAYOUT_4to3_1by2_F, R.drawable.ic_screenlayout_f_4to3_1by2, ScreenLayout.Ratio_4to3, 1, 2, true),

        new ScreenLayoutItem(LAYOUT_4to3_3by1_F, R.drawable.ic_screenlayout_f_4to3_3by1, ScreenLayout.Ratio_4to3, 3, 1, true),
        new ScreenLayoutItem(LAYOUT_4to3_1by3_F, R.drawable.ic_screenlayout_f_4to3_1by3, ScreenLayout.Ratio_4to3, 1, 3, true),

        new ScreenLayoutItem(LAYOUT_4to3_4by1_F, R.drawable.ic_screenlayout_f_4to3_4by1, ScreenLayout.Ratio_4to3, 4, 1, true),
        new ScreenLayoutItem(LAYOUT_4to3_1by4_F, R.drawable.ic_screenlayout_f_4to3_1by4, ScreenLayout.Ratio_4to3, 1, 4, true),

        new ScreenLayoutItem(LAYOUT_4to3_2by2_F, R.drawable.ic_screenlayout_f_4to3_2by2, ScreenLayout.Ratio_4to3, 2, 2, true),

        //1:1 ratio screenlayout
        new ScreenLayoutItem(LAYOUT_1to1_2by1_F, R.drawable.ic_screenlayout_f_1to1_2by1, ScreenLayout.Ratio_1to1, 2, 1, true),
        new ScreenLayoutItem(LAYOUT_1to1_1by2_F, R.drawable.ic_screenlayout_f_1to1_1by2, ScreenLayout.Ratio_1to1, 1, 2, true),

        new ScreenLayoutItem(LAYOUT_1to1_3by1_F, R.drawable.ic_screenlayout_f_1to1_3by1, ScreenLayout.Ratio_1to1, 3, 1, true),
        new ScreenLayoutItem(LAYOUT_1to1_1by3_F, R.drawable.ic_screenlayout_f_1to1_1by3, ScreenLayout.Ratio_1to1, 1, 3, true),

        new ScreenLayoutItem(LAYOUT_1to1_4by1_F, R.drawable.ic_screenlayout_f_1to1_4by1, ScreenLayout.Ratio_1to1, 4, 1, true),
        new ScreenLayoutItem(LAYOUT_1to1_1by4_F, R.drawable.ic_screenlayout_f_1to1_1by4, ScreenLayout.Ratio_1to1, 1, 4, true),

        new ScreenLayoutItem(LAYOUT_1to1_2by2_F, R.drawable.ic_screenlayout_f_1to1_2by2, ScreenLayout.Ratio_1to1, 2, 2, true)

    };

    /**
     * Looks up the default filter ids for a multi-filter layout by its id. Each case returns
     * exactly mCol times mRow ids, one per cell; for example, LAYOUT_4to3_3by1_F, with 3 columns
     * by 1 row, gets three ids. A new array is built on each call, so a caller may change it
     * freely. Any other id, including every multi-capture id, reaches the default branch, which
     * logs an error and returns null. A null item throws when mId is read.
     */
    public static final int[] getDefaultMultiFilterSet(ScreenLayoutItem item) {
        int[] filters = null;
        switch (item.mId) {
            case LAYOUT_4to3_2by1_F:
                filters = new int[]{203, 24};
                break;
            case LAYOUT_4to3_3by1_F:
                filters = new int[]{54, 2201, 303};
                break;
            case LAYOUT_4to3_4by1_F:
                filters = new int[]{2018, 2019, 224, 2053};
                break;

            case LAYOUT_4to3_1by2_F:
                filters = new int[]{305, 225};
                break;
            case LAYOUT_4to3_1by3_F:
                filters = new int[]{2021, 132, 201};
                break;
            case LAYOUT_4to3_1by4_F:
                filters = new int[]{60, 59, 128, 99};
                break;

            case LAYOUT_4to3_2by2_F:
                filters = new int[]{54, 132, 56, 206};
                break;
            case LAYOUT_1to1_2by1_F:
                filters = new int[]{19, 221};
                break;
            case LAYOUT_1to1_3by1_F:
                filters = new int[]{90, 132, 86};
                break;
            case LAYOUT_1to1_4by1_F:
                filters = new int[]{102, 101, 2201, 44};
                break;

            case LAYOUT_1to1_1by2_F:
                filters = new int[]{132, 211};
                break;
            case LAYOUT_1to1_1by3_F:
                filters = new int[]{19, 86, 88};
                break;
            case LAYOUT_1to1_1by4_F:
                filters = new int[]{24, 23, 19, 26};
                break;

            // Same four ids as the LAYOUT_4to3_2by2_F case.
            case LAYOUT_1to1_2by2_F:
                filters = new int[]{54, 132, 56, 206};
                break;

            // Reached by every id without a case above; filters is still null here, so the caller
            // gets null.
            default:Log.e(TAG, "default multi filters are null");
        }
        return filters;
    }
}

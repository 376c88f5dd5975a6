/*
 * Drives the camera's screen-layout submenu, where a tab picks a group of layout items and an item
 * sets the preview's aspect ratio plus either a grid of capture cells or a grid of per-cell
 * filters. The constructor wires the views through initUI, and initialize then restores the saved
 * item and the saved capture-at-once state. Each item choice reaches onMenuChanged, which sets
 * mCurrentItem, pushes ratio and grid to the PreviewController, saves the item's flat index and
 * tells the layout listener. Most getters, onFling and showCaptureAtOnceButton read mCurrentItem,
 * so they expect an item to have been chosen first. In multi-filter mode a horizontal fling over a
 * cell cycles that cell's filter and saves the set for the item, and the static drawFrames strokes
 * grid borders onto a bitmap.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.Arrays;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.ScreenLayoutUtil;

public class ScreenLayoutController extends SubMenuController implements SubMenuListener.OnSubMenuListener {
    private static final String TAG = "ScreenLayoutController";

    private SubMenuContainer mMultiCaptureContainer;
    private ToggleButton mMultiCaptureAtOnceView;
    private ImageView mMultiCaptureButton;
    /**
     * Filter id for each grid cell, indexed like the rectangles from getDivisionIndexByPoint;
     * loaded per item in onMenuChanged and changed in place by onFling.
     */
    private int[] mDivisionFilterIds;

    /**
     * Parallel to SCREENLAYOUT_ITEMS: tab i shows item group i, so both arrays need the same
     * length and order.
     */
    private int[] TAB_IDS = {R.id.tab_16to9, R.id.tab_4to3, R.id.tab_1to1, R.id.tab_multifilter};
    /**
     * Null until onMenuChanged first runs.
     */
    private ScreenLayoutMenu.ScreenLayoutItem mCurrentItem;

    private SubMenuListener.OnTakePictureListener mTakePictureListener;
    private SubMenuListener.OnFilterChangedListener mFilterChangedListener;
    private SubMenuListener.OnShowMessageBoxListener mShowMessageBoxListener;
    private SubMenuListener.OnScreenLayoutListener mListener;

    private PreviewController mPreviewController;
    private FilterController mFilterController;

    /**
     * Flat item indices saved in AppSettings count through these groups in order, so reordering or
     * resizing a group changes which item a saved index restores.
     */
    private ScreenLayoutMenu.ScreenLayoutItem[][] SCREENLAYOUT_ITEMS = {ScreenLayoutMenu.MULTICAPTURE_16to9_ITEMS, ScreenLayoutMenu.MULTICAPTURE_4to3_ITEMS, ScreenLayoutMenu.MULTICAPTURE_1to1_ITEMS, ScreenLayoutMenu.MULTIFILTER_ITEMS};

    public interface OnScreenLayoutChangedListener {
        public void onScreenLayoutChanged(boolean atOnce);
    }

    public void setScreenLayoutListener(SubMenuListener.OnScreenLayoutListener listener) {
        this.mListener = listener;
    }

    public void setOnFilterChangedListener(SubMenuListener.OnFilterChangedListener listener) {
        mFilterChangedListener = listener;
    }

    public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener listener) {
        mTakePictureListener = listener;
    }

    public void setOnShowMessageBoxListener(SubMenuListener.OnShowMessageBoxListener listener) {
        mShowMessageBoxListener = listener;
    }

    /**
     * initUI runs here, so the views it looks up must already be inside rootView when the
     * controller is built.
     */
    public ScreenLayoutController(Activity activity, View rootView, PreviewController previewController) {
        super(activity, rootView);
        mPreviewController = previewController;
        initUI();
    }

    public void setFilterController(FilterController filter) {
        this.mFilterController = filter;
    }

    /**
     * The saved value is one flat index across all groups; the loop finds its group and the offset
     * inside it.
     */
    public void initialize() {
        //select previous multi capture
        int type = AppSettings.readMultiCapture(mActivity);
        int itemIndex = type;
        int count = 0;
        for (int i = 0; i < SCREENLAYOUT_ITEMS.length; ++i) {
            count += SCREENLAYOUT_ITEMS[i].length;
            // Example: if the first group held 4 items and the saved index were 6, count becomes
            // 4, 6 < 4 fails and itemIndex drops to 2; if the second group has at least 3 items,
            // its tab is built and selected and item 2 of it is chosen. An index past every group
            // leaves the loop with no tab built or selected.
            if (type < count) {
                mMultiCaptureContainer.buildItems(SCREENLAYOUT_ITEMS[i]);
                mMultiCaptureContainer.updateMenuIcons();
                selectTab(i);
                break;
            }
            itemIndex -= SCREENLAYOUT_ITEMS[i].length;
        }

        ImageMenuView centerItem = mMultiCaptureContainer.selectItem(itemIndex);
        scrollTo(mMultiCaptureContainer, centerItem);

        //read multi capture at once
        boolean atOnce = AppSettings.readMultiCaptureAtOnce(mActivity);
        // setChecked fires the toggle's listener only when the state actually changes, which then
        // notifies mListener and writes the same value back.
        mMultiCaptureAtOnceView.setChecked(atOnce);
    }

    private void selectTab(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            View tab = mRootView.findViewById(TAB_IDS[i]);
            // Matches by view identity, so exactly the tab passed in ends up selected and every
            // other tab is cleared.
            tab.setSelected(tab == view);
        }
    }

    private void selectTab(int index) {
        View view = mRootView.findViewById(TAB_IDS[index]);
        selectTab(view);
    }

    private void initUI() {
        //initialize new indicator
        boolean isNewIndicator = AppSettings.readScreenLayoutNewIndicator(mActivity);
        // The badge is only ever shown here; clicking the capture button clears the saved flag, so
        // the badge stays off from the next initUI on.
        if (isNewIndicator) {
            View view = mRootView.findViewById(R.id.indi_new_screen_layout);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        //initialize MultiCapture Menu
        if (mMultiCaptureContainer == null) {
            mMultiCaptureContainer = (SubMenuContainer) mRootView.findViewById(R.id.multicapture_container);
            mMultiCaptureContainer.setImageMenuLayout(R.layout.image_menu_multifilter);
            mMultiCaptureContainer.setOnSubMenuChangedListener(this);
        }

        //initialize capture button
        if (mMultiCaptureButton == null) {
            mMultiCaptureButton = (ImageView) mRootView.findViewById(R.id.btn_multicapture);
            mMultiCaptureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSubMenu(true);

                    View indicatorOnMenu = mRootView.findViewById(R.id.indi_new_screen_layout);

                    // The flag is cleared only while the badge is visible, so later clicks skip
                    // the settings write.
                    if (indicatorOnMenu != null && indicatorOnMenu.getVisibility() == View.VISIBLE) {
                        AppSettings.writeScreenLayoutNewIndicator(mActivity, false);
                    }
                }
            });
        }

        //initialize tab
        for (int i = 0; i < TAB_IDS.length; i++) {
            View tab = mRootView.findViewById(TAB_IDS[i]);
            // The tab carries its own item group, so the click handler needs no index lookup.
            tab.setTag(SCREENLAYOUT_ITEMS[i]);
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScreenLayoutMenu.ScreenLayoutItem[] items = (ScreenLayoutMenu.ScreenLayoutItem[]) v.getTag();
                    mMultiCaptureContainer.buildItems(items);
                    mMultiCaptureContainer.updateMenuIcons();
                    // Switching tabs always selects and scrolls to the group's first item instead
                    // of keeping the old offset.
                    ImageMenuView centerItem = mMultiCaptureContainer.selectItem(0);
                    mMultiCaptureContainer.scrollTo(centerItem);
                    selectTab(v);
                }
            });
        }

        if (mMultiCaptureAtOnceView == null) {
            //initialize MultiCapture at once button
            mMultiCaptureAtOnceView = (ToggleButton) mRootView.findViewById(R.id.multi_capture_at_once);

            mMultiCaptureAtOnceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener != null) {
                        mListener.onMultiCaptureTypeChanged(isChecked);
                    }
                    AppSettings.writeMultiCaptureAtOnce(mActivity, isChecked);

                    View indicatorOnMenu = mRootView.findViewById(R.id.indi_new_multi_capture_at_once);
                    if (indicatorOnMenu != null && indicatorOnMenu.getVisibility() == View.VISIBLE) {
                        AppSettings.writeMultiAtOnceNewIndicator(mActivity, false);
                    }
                }
            });

            //initialize new indicator
            View indicatorOnMenu = mRootView.findViewById(R.id.indi_new_multi_capture_at_once);
            boolean isNew = AppSettings.readMultiAtOnceNewIndicator(mActivity);
            if (isNew) {
                indicatorOnMenu.setVisibility(View.VISIBLE);
            }
        }
        //initialize showMenuTrigger
        setShowMenuTrigger(null, getSubMenuLayout().findViewById(R.id.btn_submenu_close));
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without a FilterController there is no filter list to cycle, so the fling is left
        // unhandled.
        if (mFilterController == null) {
            return false;
        }
        // Multi-filter layouts consume every fling, even one that starts outside all cells.
        if (mCurrentItem.mIsMultiFilter) {
            ImageMenuItem[] filter = mFilterController.getItems();
            int w = view.getWidth();
            int h = view.getHeight();
            // The cell is chosen by where the gesture started (e1), not where it ended.
            int index = getDivisionIndexByPoint(w, h, e1.getX(), e1.getY());
            if (index >= 0) {
                int filterIndex = mFilterController.getItemIndexById(mDivisionFilterIds[index]);

                // The index wraps in both directions: with 10 filters, a right-to-left fling on
                // index 9 gives 0, and a left-to-right fling on 0 gives 9. A velocityX of exactly
                // 0 keeps the filter but still saves and notifies.
                if (velocityX < 0) {
                    //right to left
                    filterIndex++;
                    if (filterIndex >= filter.length) {
                        filterIndex = 0;
                    }
                } else if (velocityX > 0) {
                    //left to right
                    filterIndex--;
                    if (filterIndex < 0) {
                        filterIndex = filter.length - 1;
                    }
                }
                mDivisionFilterIds[index] = filter[filterIndex].mId;
                mPreviewController.changeMultiFilterAt(index, filter[filterIndex].mId);
                // Only the first row times col ids belong to the current grid; a 2x2 item saves 4
                // ids.
                int[] filterIds = Arrays.copyOfRange(mDivisionFilterIds, 0, mCurrentItem.mRow * mCurrentItem.mCol);
                AppSettings.writeMultiFilterDivision(mActivity, mCurrentItem.mId, filterIds);
                if(mFilterChangedListener != null) {
                    mFilterChangedListener.onFilterChanged(filter[filterIndex].mId, filter[filterIndex].getName(mActivity), 0);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void showCaptureAtOnceButton(boolean show) {
        View view = mRootView.findViewById(R.id.multi_capture_at_once_container);
        if (view == null)
            return;
        if (show) {
            // Showing is limited to multi-cell capture layouts; this branch never hides the view.
            if (!mCurrentItem.mIsMultiFilter && mCurrentItem.mRow * mCurrentItem.mCol > 1) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void showMessageBoxIfNeeded() {
        // The stored countdown caps how many times the hint appears; each showing lowers it by one
        // and stores the new value.
        int countDown = AppSettings.readShowMultiCaptureMessageCountDown(mActivity);
        if (countDown <= 0)
            return;
        countDown--;
        if (countDown < 0)
            return;
        AppSettings.writeShowMultiCaptureMessageCountDown(mActivity, countDown);

        if (mShowMessageBoxListener != null) {
            // Posted to the main looper so the button's position is read on the UI thread after
            // the current work there.
            new Handler(mActivity.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    View view = mRootView.findViewById(R.id.multi_capture_at_once);
                    if (view != null) {
                        int[] pos = new int[2];
                        view.getLocationInWindow(pos);
                        // Distance from the toggle's top to the bottom of the root view: a root
                        // 1920 px tall with the toggle at window y 1600 gives 320.
                        int bottom = mRootView.getHeight() - pos[1];
                        mShowMessageBoxListener.showMessageBox(R.string.message_box_multi_capture_at_once, bottom);
                    }
                }
            });
        }
    }

    /**
     * The ratio-shaped area is fitted inside w by h and split into col by row cells; a point in
     * the area outside that shape, or outside every cell, returns -1.
     */
    public int getDivisionIndexByPoint(int w, int h, float x, float y) {
        RectF[] rectf = ScreenLayoutUtil.makeDivisionRectf(ScreenLayoutUtil.getRectfByRatio(w, h, mCurrentItem.mRatio.getRatio()),
                mCurrentItem.mCol, mCurrentItem.mRow, false);
        for (int i = 0; i < rectf.length; i++) {
            if (rectf[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onUpdateMenu(ImageMenuView item) {
    }

    @Override
    public void onMenuChanged(ImageMenuView itemView, ImageMenuItem item, boolean selected) {
        if (item == null)
            return;

        // Tapping the item that is already selected acts as a shutter press and leaves the layout
        // unchanged.
        if (itemView.isSelected() && selected) {
            if (mTakePictureListener != null) {
                mTakePictureListener.onTakePicture();
            }
            return;
        }

        mCurrentItem = (ScreenLayoutMenu.ScreenLayoutItem) item;

        mPreviewController.setAspectRatio(mCurrentItem.mRatio.getRatio());
        if (mCurrentItem != null) {
            int id = mCurrentItem.mId;
            if (mCurrentItem.mIsMultiFilter) {
                // Each multi-filter item keeps its own saved filter set, with the item's default
                // set used when nothing is saved yet.
                mDivisionFilterIds = AppSettings.readMultiFilterDivision(mActivity, id, ScreenLayoutMenu.getDefaultMultiFilterSet(mCurrentItem));
                mPreviewController.setMultiFilter(mCurrentItem.mCol, mCurrentItem.mRow, mDivisionFilterIds);
            } else {
                mPreviewController.setMultiFrame(mCurrentItem.mCol, mCurrentItem.mRow);
            }

            mMultiCaptureButton.setImageResource(item.mResId);
            //write item index
            int index = getIndexByItemId(id);
            AppSettings.writeMultiCapture(mActivity, index);
        }

        if (mListener != null) {
            mListener.onScreenLayoutChanged(mCurrentItem.mId, mCurrentItem.mCol, mCurrentItem.mRow, mCurrentItem.mRatio.getRatio(),
                    mCurrentItem.mIsMultiFilter, selected);
        }

        // The at-once button applies only to multi-cell capture; multi-filter and single-cell
        // layouts hide it, and the hint is offered only when the change arrives with selected set.
        if (!mCurrentItem.mIsMultiFilter && mCurrentItem.mRow * mCurrentItem.mCol > 1) {
            showCaptureAtOnceButton(true);
            if (selected)
                showMessageBoxIfNeeded();
        } else {
            showCaptureAtOnceButton(false);
        }
    }

    /**
     * True with no item yet, in multi-filter mode, or for a single-cell capture layout; false for
     * any grid of two or more cells.
     */
    public boolean isSupportedBlur() {
        if (mCurrentItem == null || mCurrentItem.mIsMultiFilter) {
            return true;
        } else {
            return mCurrentItem.mCol * mCurrentItem.mRow <= 1;
        }
    }

    public float getAspectRatio() {
        return mCurrentItem.mRatio.getRatio();
    }

    public boolean isSquareLayout() {
        return (mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1);
    }
    /**
     * Names are given height-last, so the 16:9 ratio reports "9:16"; every ratio other than 1:1
     * and 16:9 reports "3:4".
     */
    public String getAspectRatioName() {
        if (mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1) {
            return "1:1";
        } else if (mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_16to9) {
            return "9:16";
        } else { //4:3
            return "3:4";
        }
    }

    /**
     * A multi-filter layout counts as a single 1x1 capture, so isMultiCapture is false for it
     * whatever its grid.
     */
    public int getMultiCaptureRow() {
        if (mCurrentItem.mIsMultiFilter) {
            return 1;
        }
        return mCurrentItem.mRow;
    }

    public int getMultiCaptureCol() {
        if (mCurrentItem.mIsMultiFilter) {
            return 1;
        }
        return mCurrentItem.mCol;
    }

    public boolean isMultiCapture() {
        return (getMultiCaptureRow() * getMultiCaptureCol()) > 1;
    }

    public boolean isMultiFilter() {
        return mCurrentItem.mIsMultiFilter;
    }

    /**
     * Draws straight onto the given bitmap, so it must be mutable; cells come from splitting the
     * full bitmap into col by row parts.
     */
    public static void drawFrames(Bitmap bitmap, int row, int col, int color, float strokeWidth) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        Rect[] rects = ScreenLayoutUtil.makeDivisionRect(new Rect(0, 0, w, h), col, row, false);
        // Each outer edge is moved inward by half the stroke so the whole stroke stays inside the
        // bitmap; each inner side grows by 1px so neighbouring cell borders overlap. The Rect
        // fields are ints, so the compound assignment truncates: a stroke of 3 gives an overflow
        // of 1.5, and a left edge at 0 becomes 1.
        float overflow = strokeWidth / 2.0f;

        for (Rect rect : rects) {
            if (rect.left == 0) {
                rect.left += overflow;
            } else {
                rect.left -= 1;
            }

            if (rect.top == 0) {
                rect.top += overflow;
            } else {
                rect.top -= 1;
            }

            if (rect.right == w) {
                rect.right -= overflow;
            } else {
                rect.right += 1;
            }

            if (rect.bottom == h) {
                rect.bottom -= overflow;
            } else {
                rect.bottom += 1;
            }

            canvas.drawRect(rect, paint);
        }
    }

    @Override
    protected View getSubMenuLayout() {
        // Looked up in the activity rather than in the root view.
        return mActivity.findViewById(R.id.submenu_screenlayout);
    }

    @Override
    protected void onUpdateMenuIcons() {
    }

    /**
     * Inverse of the search in initialize: counts items group by group until the id matches. An id
     * found nowhere returns the total item count.
     */
    private int getIndexByItemId(int itemId) {
        int index = 0;
        for (int i = 0; i < SCREENLAYOUT_ITEMS.length; i++) {
            for (int j = 0; j < SCREENLAYOUT_ITEMS[i].length; j++) {
                if (SCREENLAYOUT_ITEMS[i][j].mId == itemId) {
                    return index;
                } else {
                    index++;
                }
            }
        }
        return index;
    }
}

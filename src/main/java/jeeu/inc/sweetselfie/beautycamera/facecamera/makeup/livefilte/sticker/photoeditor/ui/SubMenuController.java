package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ImageMenuItem;

/**
 * Controller base class for items layout.
 */
public abstract class SubMenuController implements SubMenuLayout.OnSubMenuLayoutListener
{
    public static enum OverlayIconType {
        OVERLAY_ICON_RECORD(R.drawable.overlay_record_square),
        OVERLAY_ICON_STOP(R.drawable.overlay_stop_square),;

        private int mResId= 0;

        private OverlayIconType(int resId) {
            this.mResId = resId;
        }
        public int getDrawableId() {
            return mResId;
        }
    }

    /**
     * Interface definition for a callback to be invoked when menu is changed.
     */
    public interface OnSubMenuControllerListener
    {
        /**
         * Called for close sub-menu and request current screen
         */
        void onCapture();

        /**
         * Called for notification about visibility state
         *
         * @param visible state
         */
        void onSubMenuVisibilityChanged(boolean visible);
    }

    public void setListener(OnSubMenuControllerListener listener) {
        mListener = listener;
    }

    protected OnSubMenuControllerListener mListener;
    /**
     * Application context
     */
    protected Context mContext;
    /**
     * Layout widget
     */
    private SubMenuLayout mLayout;

    public SubMenuController(Context context, ViewGroup root, int layoutId, View openButton) {

        mContext = context;

        // The layoutId must resolve to a SubMenuLayout inside root, or the cast or the next line
        // throws. After construction mLayout is never reassigned.
        mLayout = (SubMenuLayout) root.findViewById(layoutId);
        mLayout.setListener(this);

        // The record icon is the initial selection drawable, until setSelectedIcon changes it.
        mLayout.setDrawableSelected(OverlayIconType.OVERLAY_ICON_RECORD.getDrawableId());


        // The open button is optional, and with null the menu opens only through showSubMenu.
        if (openButton != null) {
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubMenu(true);
                }
            });
        }

        // wire close button
        final View closeButton = findViewById(R.id.btn_submenu_close);
        // The close button is optional in the sub-menu layout.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubMenu(false);
                }
            });
        }
    }

    /**
     * Called for initialize items
     */
    public void initialize() {
        // Subclass initialisation runs before the layout is cleared, so onInit must not rely on
        // items already placed in the layout.
        onInit();
        if (mLayout != null) {
            mLayout.clear();

            // A hidden layout is left empty here and is filled later by showSubMenu.
            if (mLayout.getVisibility() == View.VISIBLE) {
                // force refresh if layout already visible
                onUpdateLayoutItems();
            }
        }
    }

    /**
     * Called for create new item positions list
     *
     * @param items item position list to update
     */
    protected void setNewItems(List<Integer> items) {
        // A null list leaves the current new-item marks untouched. Duplicate ids collapse into one
        // key.
        if (items != null) {
            HashMap<Integer, ImageMenuItem> newMenuItems = new HashMap<Integer, ImageMenuItem>();
            for (Integer id : items) {
                // The values stay null, because only the ids mark items as new.
                newMenuItems.put(id, null);
            }

            mLayout.setNewItems(newMenuItems);
        }
    }

    /**
     * Called for show sub-menu layout
     *
     * @param show flag
     */
    public void showSubMenu(boolean show) {

        // fill items on visible
        if (mLayout != null) {
            // Items are built lazily on the first show, and again whenever the layout reports it
            // holds no items.
            if (show && !isLayoutItemsReady()) {
                onUpdateLayoutItems();
            }
            mLayout.show(show);
        }

        // The listener is told of every show or hide request, even when the visibility does not
        // actually change.
        if (mListener != null) {
            mListener.onSubMenuVisibilityChanged(show);
        }
    }

    /**
     * Called on tap control or selection change
     *
     * @param setId      items set identifier
     * @param positionId selection identifier
     * @param fromUser   selection made by user
     */
    public void selectItem(int setId, int positionId, boolean fromUser) {
        onItemSelected(setId, positionId, fromUser, false);
    }

    /**
     * Called for remove new item mark
     *
     * @param id item identifier
     */
    public boolean removeNewItem(int id) {
        return mLayout.removeNewItem(id);
    }

    public void setSelectedIcon(OverlayIconType iconType) {
        if (mLayout == null)
            return;
        mLayout.setDrawableSelected(iconType.getDrawableId());
        // Refresh so the new drawable is drawn at once.
        mLayout.refresh();
    }

    /**
     * Called for set favorites items change listener
     *
     * @param listener to cahnge favorites
     */
    public void setFavoriteChangeListener(SubMenuLayout.OnFavoriteChangedListener listener) {
        if (mLayout != null) {
            mLayout.setFavoriteChangeListener(listener);
        }
    }

    /**
     * Called for check item presence on screen
     *
     * @return <code>true</code> if layout have any items inside
     */
    public boolean isLayoutItemsReady() {
        return (mLayout != null) && mLayout.isLayoutItemsReady();
    }

    /**
     * Called for set controller layout items
     *
     * @param items item list to set
     * @param id    items set identifier
     */
    public void setLayoutItemsWithFavorite(List<ImageMenuItem> items, int id) {
        if (mLayout != null) {
            mLayout.setItemsWithFavorites(mContext, items, id);
        }
    }

    /**
     * Called for set controller layout items
     *
     * @param items item list to set
     */
    public void setLayoutItems(List<ImageMenuItem> items) {
        if (mLayout != null) {
            mLayout.setItems(mContext, items);
        }
    }

    public void selectLayoutItem(int position) {
        if (mLayout != null) {
            mLayout.selectItem(position, false);
        }
    }

    public void selectLayoutItemSmooth(int position) {
        if (mLayout != null) {
            mLayout.selectItem(position, true);
        }
    }

    /**
     * Called fr clear\reset current selection state
     */
    protected void clearSelection() {
        if (mLayout != null) {
            mLayout.clearSelection();
        }
    }

    /**
     * Called for inflate specific UI for sub-menu
     *
     * @param layoutId layout identifier
     */
    protected void inflateTapLayout(int layoutId) {
        ViewGroup tapRoot = (ViewGroup) findViewById(R.id.submenu_tap_container);
        if (tapRoot != null) {
            // The inflated views are attached to the tap container. If that container is absent,
            // nothing is inflated.
            LayoutInflater.from(mContext).inflate(layoutId, tapRoot, true);
        }
    }

    /**
     * Called for find child by identifier
     *
     * @param id control identifier to search
     * @return <code>View</code> if success
     */
    protected View findViewById(int id) {
        if (mLayout != null) {
            return mLayout.findViewById(id);
        }
        return null;
    }

    /**
     * Called for determine if back button handled in current controller
     *
     * @return <code>true</code> then back button handled
     */
    public boolean onBackPressed() {
        // Back is consumed only while the menu is visible. Closing also notifies the listener with
        // false.
        if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
            // close self if visible
            showSubMenu(false);
            return true;
        }
        return false;
    }

    /**
     * Called for find position of item with specified identifier
     *
     * @param items item list to search
     * @param id    item identifier
     * @return position if found
     */
    public int getItemPositionById(List<ImageMenuItem> items, int id) {
        return getItemPositionById(items, id, 0);
    }

    /**
     * Called for find position of item with specified identifier
     *
     * @param items    item list to search
     * @param id       item identifier
     * @param startPos start position
     * @return position if found
     */
    public int getItemPositionById(List<ImageMenuItem> items, int id, int startPos) {
        // Positions are counted from the start of the list, not from startPos. For example, with
        // ids [5, 7, 5], id 5 and startPos 1, the result is 2.
        int position = 0;
        if (items != null) {
            for (ImageMenuItem item : items) {
                if (position >= startPos && item.mId == id)
                    return position;
                position++;
            }
        }
        // This is returned for a null list or no match. A negative startPos behaves like 0.
        return -1;
    }

    /**
     * Called for find item with specified identifier
     *
     * @param items item array to search
     * @param id    item identifier
     * @return item if found
     */
    public static ImageMenuItem getItemById(ImageMenuItem[] items, int id) {
        if (items != null) {
            for (ImageMenuItem item : items) {
                // Null entries are skipped, and the first item with a matching id wins.
                if (item != null && item.mId == id)
                    return item;
            }
        }
        return null;
    }

    /**
     * Called for check position in range
     *
     * @param items    collection
     * @param position to check
     * @return <code>true</code> if position if valid
     */
    public static boolean isValid(List<ImageMenuItem> items, int position) {
        // For a list of size 3, only positions 0 to 2 are valid. A null list is never valid.
        return items != null && position >= 0 && position < items.size();
    }

    // overridable part

    /**
     * Called for initialize controller members
     */
    protected abstract void onInit();

    /**
     * Called for update actual list items
     */
    protected abstract void onUpdateLayoutItems();
}

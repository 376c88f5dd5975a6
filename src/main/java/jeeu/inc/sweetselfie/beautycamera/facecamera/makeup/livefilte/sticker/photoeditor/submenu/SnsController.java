/*
 * Runs the sharing submenu. At construction it turns the stored priority order of share targets
 * into visible buttons, and on a tap it launches the chosen target's share intent and then
 * reorders and saves that stored order. The order comes from SnsManager and is checked against
 * SnsMenu.ITEMS, with a reset to that default when it does not match; it is then filtered to the
 * targets SnsManager reports as available. Up to four buttons are filled directly. With more
 * targets, the fourth button becomes a "more" button and the rest go to a SubMenuContainer.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

public class SnsController extends SubMenuController
                           implements SubMenuListener.OnSubMenuListener, ImageMenuView.OnMenuClickedListener {

    private static final String TAG = "SnsController";
    /**
     * Must be set before a share can go through; while it is null, onMenuChanged logs an error and
     * returns without sharing.
     */
    protected SubMenuListener.OnShareIntentListener mListener;
    private static final ImageMenuItem[] MENU_ITEMS = SnsMenu.ITEMS;
    private SubMenuContainer mSnsContainer;

    /**
     * Full priority-ordered list, including targets that are not available, so the order that gets
     * saved still covers every menu item.
     */
    private ImageMenuItem[] mItems = null;

    public void setOnShareIntentListener(SubMenuListener.OnShareIntentListener listener) {
        mListener = listener;
    }

    /**
     * Builds the buttons straight away, so the root view must already contain the sns container; a
     * missing container throws in initUI.
     */
    public SnsController(Activity activity, View rootView) {
        super(activity, rootView);

        initUI();
    }

    private void initUI() {
        // Looks up the container and registers this controller as its change listener only on the
        // first pass.
        if (mSnsContainer == null) {
            mSnsContainer = (SubMenuContainer)mRootView.findViewById(R.id.sns_container);
            mSnsContainer.setOnSubMenuChangedListener(this);
        }
        buildSnsItems();
        // The submenu's close button is the only trigger given to the base class; the first
        // trigger argument is left null.
        View trigger = getSubMenuLayout().findViewById(R.id.btn_submenu_close);
        setShowMenuTrigger(null, trigger);
    }

    @Override
    public void onUpdateMenu(ImageMenuView view) {
        // do nothing
    }

    @Override
    protected void onUpdateMenuIcons() {
        if (mSnsContainer != null) {
            mSnsContainer.updateMenuIcons();
        }
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_sns);
    }

    /**
     * Fills one fixed share button with an item, refreshes its icon, routes its clicks to
     * onMenuClicked and makes it visible; an id that finds no view is skipped, and null is
     * returned.
     */
    private ImageMenuView setItemToView(int viewId, ImageMenuItem item) {
        ImageMenuView view = (ImageMenuView)mRootView.findViewById(viewId);
        if (view != null) {
            view.setItem(item);
            view.updateIcon();
            view.setOnMenuClickedListener(this);
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void buildSnsItems() {
        mItems = getSnsListByPriority();

        /* select only installed Apps */
        List<ImageMenuItem> list = new ArrayList<ImageMenuItem>();
        for (ImageMenuItem item : mItems) {
            if (SnsManager.isSnsAvailable(mActivity, item.mId)) {
                list.add(item);
            }
        }

        // With no available targets, the method stops before buildItems, so the container is not
        // built and the share buttons are left as they were.
        if (list.isEmpty()) {
            return;
        }

        ImageMenuItem[] items = new ImageMenuItem[list.size()];
        list.toArray(items);

        int len = items.length;

        // beyond four apps, the fourth button opens the rest in the submenu
        ImageMenuItem[] child = null;
        // Example: with six available targets, buttons 1-3 get items 0-2, button 4 gets the more
        // item, and child gets items 3-5. With exactly four targets, button 4 shows item 3 and
        // child stays null.
        int offset = 3;
        if (len >= 1) setItemToView(R.id.btn_share1, items[0]);
        if (len >= 2) setItemToView(R.id.btn_share2, items[1]);
        if (len >= 3) setItemToView(R.id.btn_share3, items[2]);
        if (len == 4) setItemToView(R.id.btn_share4, items[3]);
        if (len > 4) {
            setItemToView(R.id.btn_share4, SnsMenu.getMoreItem());
            child = new ImageMenuItem[len - offset];
            for (int i = offset; i < len; i++) {
                child[i - offset] = items[i];
            }
        }
        // Receives null whenever four or fewer targets are available.
        mSnsContainer.buildItems(child);
    }

    /**
     * Maps the saved id order back onto SnsMenu.ITEMS. If the saved list is missing, has a
     * different length or holds any id not found in ITEMS, the saved order is reset to the default
     * and a copy of ITEMS is returned. Returning a copy keeps the later sorting from reordering
     * the shared static array.
     */
    private ImageMenuItem[] getSnsListByPriority() {
        ArrayList<Integer> list = SnsManager.getSnsList(mActivity, MENU_ITEMS);
        if (list == null || list.size() != MENU_ITEMS.length) {
            SnsManager.setSnsList(mActivity, MENU_ITEMS);
            return MENU_ITEMS.clone();
        }

        ImageMenuItem[] items = new ImageMenuItem[list.size()];
        for (int i = 0; i < list.size(); i++) {
            boolean found = false;
            int id = list.get(i);
            for (int j = 0; j < MENU_ITEMS.length; j++) {
                if (id == MENU_ITEMS[j].mId) {
                    items[i] = MENU_ITEMS[j];
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.e(TAG, "could not find the SNS item for sorting");
                SnsManager.setSnsList(mActivity, MENU_ITEMS);
                return MENU_ITEMS.clone();
            }
        }
        return items;
    }

    public void initialize() {
        //nothing to do here
    }

    @Override
    public boolean onFling(View view, MotionEvent start, MotionEvent end,
            float velocityX, float velocityY) {
        //nothing to do yet...
        return false;
    }

    @Override
    public void onMenuClicked(ImageMenuView view, ImageMenuItem item) {
        onMenuChanged(view, item, true);
    }

    @Override
    public void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean save) {
        Log.d(TAG, "onSubMenuChanged()");
        if (item == null) return;

        // The more button opens the overflow submenu instead of sharing and leaves the saved order
        // untouched.
        if (item.mId == SnsMenu.SNS_MORE) {
            // "more" item: show submenu
            showSubMenu(true);
            return;
        }

        // Each early return from here on skips both the share and the reordering, so only a
        // launched share changes the saved order.
        if (mListener == null || !mListener.onReadyToShare()) {
            Log.e(TAG, "failed to ready to share");
            return;
        }
        Uri shareUri = mListener.getShareUri();
        if (shareUri == null) {
            Log.e(TAG, "share uri is null");
            return;
        }
        Intent intent = SnsManager.getIntentById(mActivity, item.mId, shareUri);
        if (intent == null) {
            return;
        }

        // The generic share target is wrapped in a system chooser titled from share_as_photo;
        // every other target starts its intent directly.
        if (item.mId == SnsMenu.SNS_SHARE) {
            String title = mActivity.getString(R.string.share_as_photo);
            intent = Intent.createChooser(intent, title);
        }
        mActivity.startActivity(intent);

        //update selected item
        int index = getItemIndexById(mItems, item.mId);
        mItems = SnsManager.sortbySelectedIndex(mItems, index);
        SnsManager.setSnsList(mActivity, mItems);
    }
}

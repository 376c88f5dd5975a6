/*
 * Drives a mask submenu with two SubMenuContainer panels behind tabs (masks and hashtags), a none
 * button, and an add-hashtag button that opens HashTagListActivity. The constructor runs initUI,
 * which builds the mask panel and wires the clicks. initialize, or updateIfNeeded, must then run
 * to build the hashtag items and restore the saved mask id. Every selection goes through
 * onMenuChanged, which clears the other selection, pushes the mask to PreviewController, saves the
 * id, swaps the button icon and notifies the listener. Lists of new mask and hashtag ids, kept in
 * CameraPreferences, drive a new badge that clears as those items are clicked.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renlarex.engine.FaceDetector;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.CameraPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.HashTagListActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

/**
 * As OnSubMenuListener it receives item selections from both containers; as FaceDetector.Callback
 * it only passes detections on to the preview controller.
 */
public class MaskController extends SubMenuController implements
        SubMenuListener.OnSubMenuListener,
        FaceDetector.Callback {
    private static final String TAG = "MaskController";

    private PreviewController mPreviewController;
    private FilterController mFilterController;
    private SubMenuListener.OnMaskChangedListener mListener;
    private SubMenuListener.OnTakePictureListener mTakePictureListener;

    /**
     * Last hashtag revision read from CameraPreferences; when the stored value differs, initialize
     * rebuilds the hashtag items.
     */
    private long mHashTagRevision = 0L;
    private ImageMenuItem[] mHashtagItems;
    private ImageMenuItem[] mMaskItems;

    private ImageView mMaskButton;
    private View mHastagAddButton;
    private View mMaskNoneButton;
    private View mHashtagTab;
    private View mMaskTab;

    private SubMenuContainer mHashtagContainer;
    private SubMenuContainer mMaskContainer;

    /**
     * 0 means no mask; ids from 1 up to HashTagManager.HASHTAG_ID_BASE minus one are masks, and
     * ids at or above the base are hashtags.
     */
    private int mCurrentMaskId = 0;
    private ImageMenuItem mCurrentItem;

    /**
     * These lists are set to null rather than left empty, so a non-null list means new items
     * remain, and the badge logic relies on that.
     */
    private ArrayList<Integer> mNewHashTags;
    private ArrayList<Integer> mNewMasks;

    private AlertDialog mDialog;

    private SubMenuListener.OnShowMessageBoxListener mShowMessageBoxListener;

    /**
     * initUI runs here, so the activity and root view must already hold the mask views; hashtag
     * items are not built until initialize.
     */
    public MaskController(Activity activity, View rootView,
                          PreviewController pController, FilterController fController) {
        super(activity, rootView);
        mPreviewController = pController;
        mFilterController = fController;
        initUI();
    }

    public void setMaskChangedListener(SubMenuListener.OnMaskChangedListener l) {
        mListener = l;
    }

    public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener l) {
        mTakePictureListener = l;
    }

    public void setOnShowMessageBoxListener(SubMenuListener.OnShowMessageBoxListener l) {
        mShowMessageBoxListener = l;
    }

    private void initUI() {
        // Seeding the revision here means the first initialize sees no change, but it still
        // rebuilds because mHashtagItems is null.
        mMaskItems = MaskMenu.getMaskItems(mActivity);
        mHashTagRevision = CameraPreferences.readHashTagRevision(mActivity);
        if (mHashtagContainer == null) {
            mHashtagContainer = (SubMenuContainer) mActivity.findViewById(R.id.hashtag_container);
            // The hashtag container gets its layout and listener now, but its items only in
            // initialize.
            mHashtagContainer.setImageMenuLayout(R.layout.image_menu_mask);
            mHashtagContainer.setOnSubMenuChangedListener(this);
        }
        if (mMaskContainer == null) {
            mMaskContainer = (SubMenuContainer) mActivity.findViewById(R.id.mask_container);
            mMaskContainer.setImageMenuLayout(R.layout.image_menu_mask);
            mMaskContainer.setOnSubMenuChangedListener(this);
            mMaskContainer.buildItems(mMaskItems);

            // update new items
            mNewMasks = CameraPreferences.readNewMasks(mActivity);
            // If buildNewItems marks none (returns 0 or less), the stored list no longer applies
            // and is cleared from preferences.
            if (mNewMasks != null && !mNewMasks.isEmpty()) {
                if (mMaskContainer.buildNewItems(mNewMasks) > 0) {
                    showButtonNewIndicator(true);
                } else {
                    CameraPreferences.writeNewMasks(mActivity, null);
                    mNewMasks = null;
                }
            } else {
                mNewMasks = null;
            }
        }
        mMaskButton = (ImageView) mActivity.findViewById(R.id.btn_mask);
        mMaskNoneButton = mRootView.findViewById(R.id.btn_mask_none);
        mMaskNoneButton.setOnClickListener(mOnClickListener);
        if (mHashtagTab == null) {
            mHashtagTab = mRootView.findViewById(R.id.tab_hashtag);
            mHashtagTab.setOnClickListener(mOnClickListener);

        }
        if (mMaskTab == null) {
            mMaskTab = mRootView.findViewById(R.id.tab_mask);
            mMaskTab.setOnClickListener(mOnClickListener);

        }
        mHastagAddButton = mRootView.findViewById(R.id.btn_add_hashtag);
        mHastagAddButton.setOnClickListener(mOnClickListener);

        View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
        // The hashtag-setting badge shows while its countdown is positive; each add-hashtag click
        // decrements that countdown.
        if (indicator != null && AppSettings.readHashtagSettingNewIndicatorCountDown(mActivity) > 0) {
            indicator.setVisibility(View.VISIBLE);
        }

        setShowMenuTrigger(mRootView.findViewById(R.id.btn_mask),
                getSubMenuLayout().findViewById(R.id.btn_submenu_close));
    }

    /**
     * The first call builds the hashtag items and sets the tab; later calls rebuild only after a
     * revision change, but they always reapply the saved mask id.
     */
    public void initialize() {
        boolean rebuilt = mHashtagItems == null;
        long rev = CameraPreferences.readHashTagRevision(mActivity);
        boolean hashtagDirty = rev != mHashTagRevision;
        if (mHashtagItems == null || hashtagDirty) {
            mHashTagRevision = rev;
            mHashtagItems = MaskMenu.getHashtagItem(mActivity, CameraPreferences.readHashTagList(mActivity));
            mHashtagContainer.buildItems(mHashtagItems);
            if (isVisible()) {
                mHashtagContainer.updateMenuIcons();
            }

            mNewHashTags = CameraPreferences.readNewHashtags(mActivity);
            if (mNewHashTags != null && !mNewHashTags.isEmpty()) {
                if (mHashtagContainer.buildNewItems(mNewHashTags) > 0) {
                    showButtonNewIndicator(true);
                } else {
                    CameraPreferences.writeNewHashtags(mActivity, null);
                    // The badge stays only if new masks remain.
                    showButtonNewIndicator(mNewMasks != null);
                    mNewHashTags = null;
                }
            } else {
                mNewHashTags = null;
            }
        }

        // initialize mask item
        int maskId = CameraPreferences.readMaskId(mActivity);
        // Example: a saved id of 0 selects none; a mask id is selected and scrolled to on the mask
        // tab; an id at or above the base switches the tab to hashtags.
        int tabId = R.id.tab_mask;
        if (maskId == 0) {
            // build none item
            selectMaskNone();
        } else if (isMaskId(maskId)) {
            ImageMenuItem item = getItemById(mMaskItems, maskId);
            // A null view means the saved id has no matching entry in the container, so the
            // selection falls back to none.
            ImageMenuView view = mMaskContainer.selectItem(item);
            if (view != null) {
                scrollTo(mMaskContainer, view);
            } else {
                selectMaskNone();
            }
        } else if (isHashtagId(maskId)) {
            tabId = R.id.tab_hashtag;
            ImageMenuItem item = getItemById(mHashtagItems, maskId);
            ImageMenuView view = mHashtagContainer.selectItem(item);
            if (view != null) {
                scrollTo(mHashtagContainer, view);
            } else {
                selectMaskNone();
            }
        }
        // The tab is forced only on the first build, so later refreshes keep the tab the user
        // chose.
        if (rebuilt) {
            updateTabButtons(tabId);
        }
    }

    /**
     * Returns "[blank]" unless the current item is a HashTagItem whose text is non-empty.
     */
    public String getHashtagLabel() {
        String hashTag = "[blank]";
        if (mCurrentItem != null && mCurrentItem instanceof MaskMenu.HashTagItem) {
            MaskMenu.HashTagItem item = (MaskMenu.HashTagItem) mCurrentItem;
            if (item != null) {
                String s = item.getText(mActivity);
                if (s != null && !s.isEmpty()) {
                    hashTag = s;
                }
            }
        }
        return hashTag;
    }

    private void selectMaskNone() {
        // Passing a null view and fromClick false skips both the take-picture branch and the
        // new-badge branch in onMenuChanged.
        onMenuChanged(null, MaskMenu.getMaskNoneItem(), false);
    }

    public void updateIfNeeded() {
        long rev = CameraPreferences.readHashTagRevision(mActivity);
        // This runs the full initialize only when hashtags were never built or their stored
        // revision moved.
        if (mHashtagItems == null || rev != mHashTagRevision) {
            initialize();
        }
    }

    public boolean isMaskOn() {
        return mCurrentMaskId != 0;
    }

    public int getMaskId() {
        return mCurrentMaskId;
    }

    /**
     * Any id other than tab_mask selects the hashtag tab, and the add button is visible only
     * there.
     */
    public void updateTabButtons(int id) {
        if (id == R.id.tab_mask) {
            mMaskTab.setSelected(true);
            mHashtagTab.setSelected(false);
            mMaskContainer.setVisibility(View.VISIBLE);
            mHashtagContainer.setVisibility(View.INVISIBLE);
            mHastagAddButton.setVisibility(View.GONE);
        } else {
            mMaskTab.setSelected(false);
            mHashtagTab.setSelected(true);
            mMaskContainer.setVisibility(View.INVISIBLE);
            mHashtagContainer.setVisibility(View.VISIBLE);
            mHastagAddButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showSubMenu(boolean visible) {
        super.showSubMenu(visible);
        // The add button is visible only on the hashtag tab, so opening the submenu shows the hint
        // only when that tab is active.
        if (visible && mHastagAddButton != null && mHastagAddButton.getVisibility() == View.VISIBLE) {
            showMessageBoxIfNeeded();
        }
    }

    private void showMessageBoxIfNeeded() {
        View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
        if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
            int count = AppSettings.readShowHashtagMessageCountDown(mActivity);
            // Example: a stored 3 is written back as 2 and the box shows; a stored 0 becomes -1,
            // so nothing is written or shown. The hint therefore stops after the countdown runs
            // out.
            if (--count >= 0) {
                AppSettings.writeShowHashtagMessageCountDown(mActivity, count);
                if (mShowMessageBoxListener != null) {
                    View submenu = getSubMenuLayout();
                    if (submenu != null) {
                        mShowMessageBoxListener.showMessageBox(
                                R.string.message_box_add_hashtag,
                                submenu.getHeight());
                    }
                }
            }
        }
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_mask);
    }

    @Override
    public void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean fromClick) {

        if (item == null) {
            return;
        }

        // The id is checked first, so the null view that none-item callers pass is never
        // dereferenced. A second click on an already selected item takes a picture instead of
        // reselecting it.
        if (item.mId != 0 && view.isSelected() && fromClick) {
            // clicking the already selected item takes a picture
            if (mTakePictureListener != null) {
                mTakePictureListener.onTakePicture();
            }
            return;
        }

        // update the UI first
        mMaskNoneButton.setSelected(item.mId == 0);
        if (item.mId == 0) {
            mHashtagContainer.unselectAll();
            mMaskContainer.unselectAll();
        }
        // Only the container the new item does not belong to is cleared, so the chosen item's own
        // selection stays.
        if (item.mId < HashTagManager.HASHTAG_ID_BASE) {
            mHashtagContainer.unselectAll();
        } else {
            mMaskContainer.unselectAll();
        }

        // Every item reaching this point, hashtag items included, must be a MaskMenu.MaskItem, or
        // the cast throws ClassCastException.
        MaskMenu.MaskItem mask = (MaskMenu.MaskItem) item;

        mPreviewController.changeMask(mask);

        // Saving the id is what lets initialize restore this selection later.
        CameraPreferences.writeMaskId(mActivity, item.mId);

        // update the icon of feature (mask button)
        if (mask.mId == 0) {
            mMaskButton.setImageResource(R.drawable.ic_mask_default);
        } else {
            mMaskButton.setImageResource(R.drawable.ic_mask_on);
        }

        // These back isMaskOn, getMaskId and getHashtagLabel.
        mCurrentMaskId = item.mId;
        mCurrentItem = item;
        if (mListener != null) {
            mListener.onMaskChanged(mask.mId, mask.mFrameResId, mask.mMaskResId, fromClick);
        }

        // update new indicator
        if (fromClick && view != null && view.isNewItem()) {
            view.setNewItemVisible(false);
            if (mNewHashTags != null && isHashtagId(mCurrentMaskId)) {
                ArrayList<Integer> list = mNewHashTags;
                // Integer.valueOf makes this remove(Object), which removes by value; a plain int
                // would call remove(int) and remove by index.
                list.remove(Integer.valueOf(mCurrentMaskId));
                CameraPreferences.writeNewHashtags(mActivity, list);
                // Once the last new item has been seen, the list is dropped and the button
                // indicator is hidden unless the other list still holds new items.
                if (list.isEmpty()) {
                    showButtonNewIndicator(mNewMasks != null);
                    mNewHashTags = null;
                }
            } else if (mNewMasks != null && isMaskId(mCurrentMaskId)) {
                ArrayList<Integer> list = mNewMasks;
                list.remove(Integer.valueOf(mCurrentMaskId));
                CameraPreferences.writeNewMasks(mActivity, list);
                if (list.isEmpty()) {
                    showButtonNewIndicator(mNewHashTags != null);
                    mNewMasks = null;
                }
            }
        }
    }

    @Override
    public boolean onFling(View v, MotionEvent e1,
                           MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves flings unconsumed.
        return false;
    }

    @Override
    public void onUpdateMenu(ImageMenuView view) {

    }

    @Override
    protected void onUpdateMenuIcons() {
        // Each container is refreshed only if it has been set.
        if (mMaskContainer != null) {
            mMaskContainer.updateMenuIcons();
        }
        if (mHashtagContainer != null) {
            mHashtagContainer.updateMenuIcons();
        }
    }

    @Override
    public void onFaceDetected(J_FaceDetectorInfo info) {
        // Null detections are dropped before they reach the preview controller.
        if (info == null) {
            return;
        }
        mPreviewController.setFaceInfo(info);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View src) {
            // One listener serves the none button, both tabs and the add-hashtag button, chosen by
            // view id.
            switch (src.getId()) {
                case R.id.btn_mask_none:
                    // select the empty mask item
                    onMenuChanged(null, MaskMenu.getMaskNoneItem(), true);
                    break;
                case R.id.tab_mask:
                    updateTabButtons(src.getId());
                    break;
                case R.id.tab_hashtag:
                    updateTabButtons(src.getId());
                    // Switching to the hashtag tab can show the add-hashtag hint, under the same
                    // countdown as opening the submenu.
                    showMessageBoxIfNeeded();
                    break;
                case R.id.btn_add_hashtag:
                    // hide the message box before opening the hashtag list
                    if (mShowMessageBoxListener != null) {
                        mShowMessageBoxListener.hideMessageBox();
                    }
                    Intent intent = new Intent(mActivity, HashTagListActivity.class);
                    // The activity is started with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);

                    // update the setting new indicator
                    View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
                    if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
                        int count = AppSettings.readHashtagSettingNewIndicatorCountDown(mActivity);
                        // The countdown drops once per click while the badge shows; this handler
                        // does not hide the badge, and only initUI checks the count to decide
                        // whether it shows.
                        if (--count >= 0) {
                            AppSettings.writeHashtagSettingNewIndicatorCountDown(mActivity, count);
                        }
                    }
                    break;
            }
        }
    };

    public interface OnMaskControllerListener {
        void startPreviewCallback(boolean start);
    }

    /**
     * Shows or hides the new badge on the mask button; GONE also frees its layout space.
     */
    private void showButtonNewIndicator(boolean show) {
        View v = mRootView.findViewById(R.id.new_mask_button_indicator);
        v.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    private boolean isMaskId(int id) {
        // Zero and negative ids fall outside the mask range.
        return id > 0 && id < HashTagManager.HASHTAG_ID_BASE;
    }

    public boolean isHashtagId(int id) {
        return id >= HashTagManager.HASHTAG_ID_BASE;
    }
}

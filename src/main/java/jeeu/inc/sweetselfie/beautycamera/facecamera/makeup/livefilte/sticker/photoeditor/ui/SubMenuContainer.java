/*
 * Shows a horizontally scrolling strip of menu item views, built from an ImageMenuItem array, with
 * an optional area of favorite copies at its start. The single LinearLayout child holds the
 * favorite copies first, then the separator view, then one view per item, and mFavoriteCount marks
 * where the favorites end, so every index computation here relies on that order. Clicks,
 * programmatic selection and next/previous stepping all end in selectChildView, which records the
 * item, notifies the sub-menu listener and moves the selected flag. When the user favorites an
 * item, a left-scroll button also appears and hides itself after three seconds without further
 * activity.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ImageMenuItem;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.SubMenuListener;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView.OnFavoriteChangedListener;

public class SubMenuContainer extends HorizontalScrollView implements
        ImageMenuView.OnFavoriteChangedListener {
    private static final String TAG = "SubMenuContainer";

    // the left scroll button disappear after sometime of inactivity
    private static final int BTN_SCROLL_LEFT_TIME_OUT = 3000;
    // the holder of favorite and normal menu views
    private LinearLayout mContainerView;
    // the separator used to separate between favorite items and normal items
    private ImageMenuView mSeperatorView;
    // how many favorite items exist in the menu container
    private int mFavoriteCount = 0;
    // the layout of menu item view
    private int mImageMenuLayout = R.layout.image_menu_view;
    // if set selection style type alpha
    private boolean mIsSelectionStyleAlpha = false;
    /**
     * Loaded on the first user favorite in onFavoriteChanged and null before that; the hide
     * runnable is only posted after that path has run.
     */
    Animation mFadeInAnim;
    Animation mFadeOutAnim;
    Animation mSlideLeftAnim;

    /**
     * Bound to the looper of the thread that constructs the view; it times the hiding of the
     * left-scroll button.
     */
    Handler mHandler = new Handler();
    private View mLeftScrollView;
    /**
     * The item array from the last buildItems call; the int selectItem overloads index into it, so
     * buildItems must run before them.
     */
    private ImageMenuItem[] mItems;
    /**
     * Set by buildItems and cleared once updateMenuIcons has refreshed the icons.
     */
    private boolean mNeedBitmapUpdate;
    private OnFavoriteChangedListener mOnFavoriteChangeListener;
    private SubMenuListener.OnSubMenuListener mSubMenuListener;
    /**
     * Posted with a 3000 ms delay and re-posted on every user favorite or button click, so it runs
     * only after that long without either.
     */
    private Runnable mLeftScrollRunnable = new Runnable() {

        @Override
        public void run() {
            mLeftScrollView.clearAnimation();
            mLeftScrollView.startAnimation(mFadeOutAnim);
            mLeftScrollView.setVisibility(View.GONE);
        }

    };
    private ImageMenuItem mSelectedItem;
    /**
     * Attached to each item view, so a user click selects with animation.
     */
    private ImageMenuView.OnMenuClickedListener mOnMenuClickedListener = new ImageMenuView.OnMenuClickedListener() {
        @Override
        public void onMenuClicked(ImageMenuView menu, ImageMenuItem item) {
            selectChildView(menu, true);
        }
    };

    public SubMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // here we add a container to hold favorite and normal menu views
        mContainerView = new LinearLayout(context);
        // A HorizontalScrollView takes a single child, so all menu views go into this container.
        addView(mContainerView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        // initialize the seperator view from layout file
        mSeperatorView = (ImageMenuView) LayoutInflater.from(getContext())
                .inflate(R.layout.menu_seperator_view, mContainerView, false);
    }

    public void setOnSubMenuChangedListener(SubMenuListener.OnSubMenuListener listener) {
        mSubMenuListener = listener;
    }

    public void setFavoriteChangeListener(OnFavoriteChangedListener l) {
        mOnFavoriteChangeListener = l;
        // Existing views report to this container only while an outside listener is set;
        // buildItems makes the same choice for views created later.
        for (int i = 0; i < mContainerView.getChildCount(); ++i) {
            ImageMenuView imv = (ImageMenuView) mContainerView.getChildAt(i);
            imv.setOnFavoriteChangeListener(mOnFavoriteChangeListener != null ? this
                    : null);
        }
    }

    public ViewGroup getContainerView() {
        return mContainerView;
    }

    public ImageMenuItem getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Always returns true, and forwards every change, whether user-made or not, to the outside
     * listener after the button handling.
     */
    @Override
    public boolean onFavoriteChanged(ImageMenuView menuView, boolean favorite,
            boolean fromUser) {
        // tweak with left scroll button
        if (favorite && fromUser) {
            if (mLeftScrollView == null) {
                // Looked up once from the root view on the first user favorite and cached together
                // with the three animations.
                mLeftScrollView = getRootView().findViewById(
                        R.id.btn_filter_left_scroll);
                mLeftScrollView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Jumps back to the start, where the favorites sit.
                        SubMenuContainer.this.setScrollX(0);
                        // reschedule left scroll runnable after BTN_SCROLL_LEFT_TIME_OUT millisecond
                        mHandler.removeCallbacks(mLeftScrollRunnable);
                        mHandler.postDelayed(mLeftScrollRunnable, BTN_SCROLL_LEFT_TIME_OUT);
                    }
                });
                mFadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                mFadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                mSlideLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_end);
            }
            mLeftScrollView.setVisibility(View.VISIBLE);
            mFadeInAnim.reset();
            mFadeOutAnim.reset();
            mLeftScrollView.clearAnimation();
            mLeftScrollView.startAnimation(mFadeInAnim);
            // reschedule left scroll runnable after BTN_SCROLL_LEFT_TIME_OUT millisecond
            mHandler.removeCallbacks(mLeftScrollRunnable);
            mHandler.postDelayed(mLeftScrollRunnable, BTN_SCROLL_LEFT_TIME_OUT);
            // The changed menu view slides while the button fades in.
            menuView.clearAnimation();
            menuView.startAnimation(mSlideLeftAnim);
        }

        if (mOnFavoriteChangeListener != null) {
            mOnFavoriteChangeListener.onFavoriteChanged(menuView, favorite, fromUser);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public ImageMenuView selectItem(final int index) {
        // Has no bounds check, so the index must lie within mItems; only the normal area is
        // searched.
        return selectItem(mItems[index]);
    }

    public ImageMenuView selectItem(final int index, boolean showAnimation) {
        // An out-of-range index gives null instead of throwing.
        if (index >= 0 && index < mItems.length)
            return selectChildView(getChildViewByItem(mItems[index], false),
                    showAnimation);
        return null;
    }

    public ImageMenuView selectItem(ImageMenuItem item) {
        return selectItem(item, false);
    }

    public View selectNext() {
        ViewGroup view = mContainerView;
        int count = view.getChildCount();
        // The first selected child wins; if none is selected, nothing changes and null is
        // returned.
        for (int i = 0; i < view.getChildCount(); ++i) {
            if (view.getChildAt(i).isSelected()) {
                // Wraps past the end and skips the separator. For example, in [fav0, separator,
                // item0, item1] with fav0 selected, index 1 is the separator, so item0 at index 2
                // is chosen; from item1 it wraps to fav0.
                View next = view.getChildAt((i + 1 < count ? i + 1 : 0));
                next = next == mSeperatorView ? view.getChildAt((i + 1 < count ? i + 1
                        : 0) + 1)
                        : next;
                selectChildView((ImageMenuView) next, true);
                return next;
            }
        }
        return null;
    }

    public View selectPrevious() {
        ViewGroup view = mContainerView;
        int count = view.getChildCount();
        for (int i = 0; i < view.getChildCount(); ++i) {
            if (view.getChildAt(i).isSelected()) {
                // Mirror of selectNext. For example, in [fav0, separator, item0] with item0
                // selected, index 1 is the separator, so fav0 at index 0 is chosen.
                View previous = view.getChildAt((i - 1 >= 0 ? i - 1
                        : count - 1));
                previous = previous == mSeperatorView ? view.getChildAt((i - 1 >= 0 ? i - 1
                        : count - 1) - 1)
                        : previous;
                selectChildView((ImageMenuView) previous, true);
                return previous;
            }
        }
        return null;
    }

    public ImageMenuView selectItem(ImageMenuItem item, boolean includeFavorites) {
        if (item == null)
            return null;
        // Without favorites, only the normal view can match; with them, a favorite copy is found
        // first and selected.
        ImageMenuView v = getChildViewByItem(item, includeFavorites);
        return selectChildView(v, false);
    }

    public ImageMenuView selectChildView(ImageMenuView v, boolean useAnimation) {
        if (v == null)
            return null;
        ImageMenuItem item = v.getItem();
        ViewGroup view = mContainerView;
        // Recorded before the listener runs, so getSelectedItem already returns the new item
        // inside onMenuChanged while the selected flags still show the old choice.
        mSelectedItem = item;
        if (view != null) {
            if (mSubMenuListener != null) {
                mSubMenuListener.onMenuChanged(v, item, useAnimation);
            }

            // select found view and unselect others
            for (int i = 0, count = view.getChildCount(); i < count; ++i) {
                ImageMenuView iv = (ImageMenuView) view.getChildAt(i);
                if (iv != null)
                    if (!iv.equals(v))
                        iv.setSelected(false);
            } // for
            // The loop skipped v, so v keeps its old flag until this line; every other child, the
            // separator included, is now unselected.
            v.setSelected(true);
            // highlight the overlay of the selected view
            View overlayView = v.findViewById(R.id.overlay_capture);
            if (overlayView != null) {
                overlayView.setBackgroundResource(R.drawable.overlay_capture_bg);
                overlayView.setSelected(true);
                if (overlayView instanceof ImageView) {
                    ((ImageView)overlayView).setImageResource(R.drawable.overlay_capture_square);
                }
            }
        }
        return v;
    }

    public void unselectAll() {
        // Clears only the view flags; mSelectedItem keeps the last selected item.
        int cCount = mContainerView.getChildCount();
        for (int i = 0; i < cCount; ++i) {
            View cv = mContainerView.getChildAt(i);
            if (cv.isSelected())
                cv.setSelected(false);
        }
    }

    private ImageMenuView getChildViewByItem(ImageMenuItem item
            , boolean includeFavorites) {
        ViewGroup view = mContainerView;
        // Skips the favorite copies plus the separator; for example, with 2 favorites the search
        // starts at index 3. Matching is by mId, and the first match in child order is returned.
        int startPos = (!includeFavorites && mFavoriteCount > 0) ? mFavoriteCount + 1
                : 0;
        for (int i = startPos; i < view.getChildCount(); ++i) {
            ImageMenuView imv = (ImageMenuView) view.getChildAt(i);
            if (imv != null
                    && imv.getItem() != null
                    && imv.getItem().mId == item.mId) {
                return imv;
            }
        } // end for
        return null;
    }

    public void removeFavoriteItem(ImageMenuItem item) {
        if (item == null)
            return;
        ViewGroup view = mContainerView;
        boolean selected = false;
        // find the item
        int pW = 0;
        // Width of the first matching view, which is the favorite copy when one exists; it is used
        // to scroll back by the space freed.
        ImageMenuView oi = getChildViewByItem(item, true);
        if (oi != null) {
            pW = oi.getWidth();
        }
        // Only the first favorite copy with this id is removed, and the loop remembers whether
        // that copy was selected.
        for (int i = 0; i < mFavoriteCount; ++i) {
            ImageMenuView v = (ImageMenuView) view.getChildAt(i);
            ImageMenuItem favorite = v.getItem();
            if (favorite != null && favorite.mId == item.mId) {
                selected = v.isSelected();
                view.removeView(v);
                mFavoriteCount--;
                break;
            }
        }

        // After the decrement, mFavoriteCount + 1 still points just past the separator, to the
        // first normal view.
        for (int i = mFavoriteCount + 1; i < view.getChildCount(); ++i) {
            ImageMenuView v = (ImageMenuView) view.getChildAt(i);
            ImageMenuItem normalItem = v.getItem();
            if (normalItem != null && normalItem.mId == item.mId) {
                v.setFavoriteVisibility(false);
                // Moves the selection from the removed copy to the normal view with the same id.
                if (selected)
                    selectChildView(v, false);
            }
        }

        // check the first and remove seperator if any
        View firstView = view.getChildAt(0);
        // A separator in first place means no favorites remain, so it is removed as well and its
        // width is added to the scroll correction.
        if (firstView == mSeperatorView) {
            view.removeView(mSeperatorView);
            mFavoriteCount = 0;
            pW += mSeperatorView.getWidth();
        }

        // scroll to left to make room for the removal of the view
        scrollBy(-pW, 0);
    }

    public int getFavoriteCount() {
        return mFavoriteCount;
    }

    public boolean isInFavoriteArea(View v) {
        for (int i = 0; i < mFavoriteCount; ++i) {
            if (mContainerView.getChildAt(i).equals(v))
                return true;
        }
        return false;
    }

    /**
     * Add a favorite copy of the item to the favorite area
     *
     * @param index the location of the item.
     */
    public void addFavoriteItem(ImageMenuItem item, int index) {
        // A too-large index is only logged; the insert still runs, and addView decides what
        // happens.
        if (index > mFavoriteCount)
            Log.e(TAG, "addFavoriteItem(), index(" + index + ") is wrong");
        // find the item if it already exist
        int pW = 0;
        // The width of the normal view stands in for the width of the new copy; scrolling by it
        // keeps the visible normal items from jumping right.
        ImageMenuView oi = getChildViewByItem(item, false);
        if (oi != null) {
            pW = oi.getWidth();
        }
        if (mFavoriteCount == 0) {
            // The first favorite brings the separator in at index 0; a copy inserted at index 0
            // then pushes it to index 1, so favorites stay before it.
            mContainerView.addView(mSeperatorView, 0, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER_VERTICAL));
            pW += mSeperatorView.getWidth();
        }

        // add new item to the specific location
        ImageMenuView iv = inflateImageMenuView();
        iv.setItem(item);
        iv.setFavorite(true);
        // Copies always report favorite changes here, whereas buildItems wires this only when an
        // outside listener is set.
        iv.setOnFavoriteChangeListener(this);
        iv.setOnMenuClickedListener(mOnMenuClickedListener);
        iv.updateIcon();
        mContainerView.addView(iv, index);
        ++mFavoriteCount;

        // scroll to right to make room for the added view
        scrollBy(pW, 0);
    }

    public ArrayList<Integer> getFavorites() {
        ArrayList<Integer> favorites = new ArrayList<Integer>();
        if (mContainerView == null)
            return favorites;

        // Returns ids in favorite-area order, bounded by both the child count and mFavoriteCount;
        // views without an item are skipped.
        for (int i = 0; i < mContainerView.getChildCount() && i < mFavoriteCount; ++i) {
            ImageMenuItem item = ((ImageMenuView) mContainerView.getChildAt(i)).getItem();
            if (item != null)
                favorites.add(item.mId);
        }
        return favorites;
    }

    public void buildFavorites(ArrayList<Integer> favorites) {
        if (favorites == null)
            return;
        for (Integer it : favorites) {
            int target = it;
            // Scanning from the end finds a normal view before any favorite copy with the same id;
            // only the flag is set, and no copy is added to the favorite area.
            for (int i = mContainerView.getChildCount() - 1; i >= 0; --i) {
                ImageMenuView icv = (ImageMenuView) mContainerView
                        .getChildAt(i);
                ImageMenuItem item = icv.getItem();
                if (item != null && item.mId == target) {
                    icv.setFavorite(true);
                    break;
                }
            }
        }
    }

    // mark new items and drop ids that have no matching view
    public int buildNewItems(ArrayList<Integer> newItems) {
        int count = 0;
        // use copied array otherwise concurrent exception may happen
        ArrayList<Integer> items = new ArrayList<Integer>(newItems);
        for (Iterator<Integer> it = items.iterator(); it.hasNext();) {
            // Each id that matches a view is counted, so a duplicate id is counted once per
            // occurrence.
            int target = it.next();
            boolean found = false;
            for (int i = mContainerView.getChildCount() - 1; i >= 0; --i) {
                ImageMenuView icv = (ImageMenuView) mContainerView
                        .getChildAt(i);
                ImageMenuItem item = icv.getItem();
                if (item != null && item.mId == target) {
                    icv.setNewItemVisible(true);
                    ++count;
                    found = true;
                    break;
                }
            }

            if (!found) {
                // The cast selects remove(Object), which removes the first equal Integer from the
                // caller's list rather than the element at that index.
                newItems.remove((Object) target);
            }
        }
        return count;
    }

    public void buildItems(ImageMenuItem[] items) {
        if (mContainerView == null || items == null)
            return;
        // clear old views
        mContainerView.removeAllViews();
        // All views are gone, the separator and favorite copies included, so the favorite area
        // starts empty.
        mFavoriteCount = 0;
        for (int i = 0; i < items.length; ++i) {
            ImageMenuItem item = items[i];
            ImageMenuView iv = inflateImageMenuView();
            // The alpha style reaches these views only if it was set before this call.
            if (mIsSelectionStyleAlpha)
                iv.setSelectionStyleAlpha(mIsSelectionStyleAlpha);
            iv.setItem(item);
            iv.setOnMenuClickedListener(mOnMenuClickedListener);
            iv.setOnFavoriteChangeListener(mOnFavoriteChangeListener != null ? this : null);
            mContainerView.addView(iv);
        }
        mItems = items;
        // Icons are loaded later by updateMenuIcons, not here.
        mNeedBitmapUpdate = true;
    }

    /**
     * Returns true only on the call that performs the refresh; later calls return false until
     * buildItems runs again.
     */
    public boolean updateMenuIcons() {
        if (mNeedBitmapUpdate) {
            int count = mContainerView.getChildCount();
            for (int i = 0; i < count; ++i) {
                ImageMenuView icv = (ImageMenuView) mContainerView.getChildAt(i);
                // Only menu item views get updateIcon.
                if (icv == mSeperatorView) {
                    continue;
                }
                icv.updateIcon();
            }
            mNeedBitmapUpdate = false;
            return true;
        }
        return mNeedBitmapUpdate;
    }

    public void addMenu(ImageMenuView imv) {
        // Appended after all other views and not counted in mFavoriteCount.
        mContainerView.addView(imv);
    }

    public void removeBackgroundSelected() {
        int count = mContainerView.getChildCount();
        for (int i = 0; i < count; ++i) {
            ImageMenuView imv = (ImageMenuView) mContainerView.getChildAt(i);
            // Every child, the separator included, is made unselectable.
            imv.setSelectable(false);
        }
    }

    public void setSelectionStyleAlpha(boolean b) {
        mIsSelectionStyleAlpha = b;
    }

    public void scrollTo(View v) {
        if (v == null)
            return;

        // Centres the view; for example, a view spanning 900 to 1100 in a 720-wide strip gives
        // scrollX 1000 - 360 = 640.
        if (!isViewVisible(v)) {
            // center the view horizontally
            setScrollX((v.getRight() + v.getLeft()) / 2 - this.getWidth() / 2);
        }
    }

	/**
	 * Affects only views inflated later, by buildItems or addFavoriteItem.
	 */
	public void setImageMenuLayout(int layout) {
		mImageMenuLayout = layout;
	}

	private ImageMenuView inflateImageMenuView() {
		return (ImageMenuView) LayoutInflater.from(getContext()).inflate(mImageMenuLayout,
				mContainerView, false);
	}
    private boolean isViewVisible(View v) {
        Rect scrollBounds = new Rect();
        getDrawingRect(scrollBounds);
        float left = v.getX();
        float right = left + v.getWidth();
        // getDrawingRect is shifted by the scroll position, so v's span in its parent is compared
        // against the visible window; the strict comparisons treat a view that touches an edge as
        // not visible.
        return scrollBounds.left < left && scrollBounds.right > right;
    }

}

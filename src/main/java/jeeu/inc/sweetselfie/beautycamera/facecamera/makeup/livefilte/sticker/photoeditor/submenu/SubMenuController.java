/*
 * Base for a panel that subclasses supply through getSubMenuLayout and refresh through
 * onUpdateMenuIcons. The base wires click triggers to showSubMenu, which animates the panel
 * between VISIBLE and INVISIBLE and then notifies one visibility listener; isVisible and
 * onBackPressed read the same layout state. The remaining helpers search ImageMenuItem arrays by
 * mId.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.AnimationManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

public abstract class SubMenuController {
    private static final String TAG = "SubMenuController";

    protected static final int INVALID_ID = -1;

    protected Activity mActivity;
    protected View mRootView;
    AnimationManager mAnimationManager = new AnimationManager();

    private SubMenuListener.OnSubMenuVisibilityChangedListener mListener;

    public SubMenuController(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    public void setOnSubMenuListener(SubMenuListener.OnSubMenuVisibilityChangedListener listener) {
        mListener = listener;
    }

    /**
     * Each id is looked up under mRootView and skipped if absent; a found view's existing click
     * listener is replaced.
     */
    public void setShowMenuTrigger(int idShow, int idHide) {
        View view = mRootView.findViewById(idShow);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }
        view = mRootView.findViewById(idHide);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    public void setShowMenuTrigger(View triggerShow, View triggerHide) {
        if(triggerShow != null) {
            triggerShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }
        if(triggerHide != null) {
            triggerHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    public void hideCloseButton() {
        // getSubMenuLayout must not return null here, or this call throws NullPointerException.
        View closeButton = getSubMenuLayout().findViewById(R.id.submenu_close_container);
        if(closeButton != null) closeButton.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the panel was visible and this call hid it, so the caller stops
     * handling the back press.
     */
    public boolean onBackPressed() {
        if(isVisible()) {
            showSubMenu(false);
            return true;
        }
        return false;
    }

    protected void showSubMenu(boolean show) {
        View layout = getSubMenuLayout();
        // A null layout makes the call a no-op with no listener notification.
        if(layout == null) return;

        if(show) {
            // The visibility checks keep repeated show or hide calls from restarting the
            // animation; icons are refreshed only when the panel actually appears.
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                mAnimationManager.startFilterMenuAnimation(layout, true);
                onUpdateMenuIcons();
            }
        }
        else {
            if (layout.getVisibility() == View.VISIBLE) {
                // The hide animation starts before the view becomes INVISIBLE; INVISIBLE, unlike
                // GONE, keeps the panel's space in the layout.
                mAnimationManager.startFilterMenuAnimation(layout, false);
                layout.setVisibility(View.INVISIBLE);
            }
        }
        // The listener hears every request that reaches here, even when the panel was already in
        // the requested state.
        if(mListener != null) mListener.OnSubMenuVisibilityChanged(layout, show);
    }

    protected abstract View getSubMenuLayout();

    protected abstract void onUpdateMenuIcons();

    protected void scrollTo(final SubMenuContainer container, final View view) {
        if(view == null || container == null) return;

        // Posting runs the scroll after the work already queued on the UI thread, typically once
        // newly shown views have been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                container.scrollTo(view);
            }
        });
    }

    public boolean isVisible() {
        View layout = getSubMenuLayout();
        if(layout != null) {
            return layout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Returns the first item whose mId matches, skipping null slots; null when the menu is null or
     * has no match.
     */
    public ImageMenuItem getItemById(ImageMenuItem[] menu, int id) {
        if(menu != null) {
            for(int i = 0; i < menu.length; i++) {
                ImageMenuItem item = menu[i];
                if(item != null && item.mId == id) {
                    return item;
                }
            }

        }
        return null;
    }

    /**
     * Same search as getItemById but yields the index, or INVALID_ID (-1) when nothing matches.
     */
    public int getItemIndexById(ImageMenuItem[] menu, int id) {
        if(menu != null) {
            for(int i = 0; i < menu.length; i++) {
                if(menu[i] != null && menu[i].mId == id) {
                    return i;
                }
            }
        }
        return INVALID_ID;
    }

    public String getItemNameById(ImageMenuItem[] menu, int id) {
        if(menu != null) {
            for(int i = 0; i < menu.length; i++) {
                if(menu[i] != null && menu[i].mId == id) {
                    return menu[i].getName(mActivity);
                }
            }
        }
        return null;
    }

    // return true if consumed
    public abstract boolean onFling(final View view, final MotionEvent e1, final MotionEvent e2,
                                    final float velocityX, final float velocityY);
}

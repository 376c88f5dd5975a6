/*
 * Groups the callback interfaces through which submenus report changes to their host; the
 * enclosing class has no members of its own. SubMenuController.showSubMenu calls
 * OnSubMenuVisibilityChangedListener.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.net.Uri;
import android.view.View;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;

public class SubMenuListener {
    public interface OnFilterChangedListener {
        public void onFilterChanged(int pushIndex, String filterId, int rate);
    }
    public interface OnScreenLayoutListener {
        public void onScreenLayoutChanged(int pushIndex, int layoutId, int deviceId, float swappedX, boolean isCameraMix, boolean requestLayout);
        public void onMultiCaptureTypeChanged(boolean type);

    }
    public interface OnMaskChangedListener {
        public void onMaskChanged(int pushIndex, int maskId, int deviceId, boolean isComposed);
    }
    public interface OnLogoChangedListener {
        public void onLogoChanged(int logoId);
    }
    public interface OnShowMessageBoxListener {
        public void showMessageBox(int pushIndex, int messageId);
        public void hideMessageBox();
    }
    public interface OnTakePictureListener {
        public void onTakePicture();
    }
    public interface OnShareIntentListener {
        public boolean onReadyToShare();
        public Uri getShareUri();
    }
    public interface OnSubMenuVisibilityChangedListener {
        /**
         * Receives the panel view and the requested state after each show or hide request, whether
         * or not the visibility actually changed.
         */
        public void OnSubMenuVisibilityChanged(View subMenuView, boolean visible);
    }
    public interface OnSubMenuListener {
        public void onMenuChanged(ImageMenuView menuView, ImageMenuItem item, boolean isClick);
        public void onUpdateMenu(ImageMenuView menuView);
    }
}

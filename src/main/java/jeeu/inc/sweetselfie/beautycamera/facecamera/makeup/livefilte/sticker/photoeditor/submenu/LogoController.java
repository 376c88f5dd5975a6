package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

/**
 * Logo chooser of the photo view. Tapping the logo (photo_logo) opens the submenu; the chosen
 * logo index is stored in AppSettings and drawn into photos by drawLogo.
 */
public class LogoController extends SubMenuController implements SubMenuListener.OnSubMenuListener {

    private SubMenuContainer mLogoContainer;
    private SubMenuListener.OnLogoChangedListener mListener;

    public LogoController(Activity activity, View rootView) {
        super(activity, rootView);

        initUI();
    }

    private void initUI() {
        mLogoContainer = (SubMenuContainer) mRootView.findViewById(R.id.logo_container);
        mLogoContainer.setOnSubMenuChangedListener(this);
        mLogoContainer.buildItems(LogoMenu.ITEMS);
        setShowMenuTrigger(mRootView.findViewById(R.id.photo_logo),
                getSubMenuLayout().findViewById(R.id.btn_submenu_close));
    }

    public void setLogoChangedListener(SubMenuListener.OnLogoChangedListener listener) {
        mListener = listener;
    }

    /**
     * Selects the stored logo without reporting a change.
     */
    public void initialize() {
        ImageMenuItem item = getItemById(LogoMenu.ITEMS, AppSettings.readLogoIndex(mActivity));
        if (item == null) {
            item = getItemById(LogoMenu.ITEMS, LogoMenu.LOGO_DEFAULT);
        }
        mLogoContainer.selectItem(item);
    }

    @Override
    public void onMenuChanged(ImageMenuView menuView, ImageMenuItem item, boolean isClick) {
        if (item == null || item.mId == AppSettings.readLogoIndex(mActivity)) return;

        AppSettings.writeLogoIndex(mActivity, item.mId);
        if (mListener != null) {
            mListener.onLogoChanged(item.mId);
        }
    }

    @Override
    public void onUpdateMenu(ImageMenuView menuView) {
        // do nothing
    }

    @Override
    protected void onUpdateMenuIcons() {
        mLogoContainer.updateMenuIcons();
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_logo);
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Paints the stored logo into the bottom-right corner of the bitmap, unless the logo
     * setting is off.
     */
    public static void drawLogo(Context context, Bitmap bitmap) {
        if (bitmap == null || !AppSettings.getBoolean(context, AppSettings.key_settings_logo)) return;

        int index = AppSettings.readLogoIndex(context);
        if (index < 0 || index >= LogoMenu.ITEMS.length) {
            index = LogoMenu.LOGO_DEFAULT;
        }
        Drawable logo = context.getResources().getDrawable(LogoMenu.ITEMS[index].mResId);
        logo.setBounds(getLogoRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                logo.getIntrinsicWidth(), logo.getIntrinsicHeight()));
        logo.draw(new Canvas(bitmap));
    }

    /**
     * The logo takes a quarter of the frame's width, keeps the logo's aspect, and is inset by
     * 1/25 of the width from the right and bottom edges. E.g. a 1000x1000 frame and a 3:1 logo
     * give (710, 877, 960, 960).
     */
    public static Rect getLogoRect(Rect frame, int logoWidth, int logoHeight) {
        int width = frame.width() / 4;
        int height = width * logoHeight / logoWidth;
        int inset = frame.width() / 25;
        return new Rect(frame.right - inset - width, frame.bottom - inset - height,
                frame.right - inset, frame.bottom - inset);
    }
}

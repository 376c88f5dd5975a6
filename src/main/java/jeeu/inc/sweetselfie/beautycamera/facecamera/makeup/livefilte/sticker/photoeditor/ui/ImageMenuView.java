/*
 * A menu cell showing an item's icon and title, a favorite badge and a new-item badge, with the
 * backing ImageMenuItem kept as the view's tag. Touches reach the children through normal dispatch
 * but are also fed to a GestureDetector, whose result is returned. A single tap reports the item
 * to the click listener. A long press, enabled only while a favorite listener is set, toggles the
 * favorite state with an animation, and that listener can veto the change. Selection can be shown
 * by dimming the icon and can be frozen with setSelectable(false).
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ImageMenuItem;

public class ImageMenuView extends FrameLayout
{
	private static final String TAG = "ImageMenuView";	
    /**
     * Icon alpha for unselected cells when the alpha selection style is on.
     */
    private static final float NO_SELECTION_ALPHA = 0.6f;

	private ImageView mImage;
	private TextView mText;
	private ImageView mFavorite;
	private ImageView mNewItemIndicator;

    private boolean mIsSelectionStyleAlpha = false;
    private boolean mIsFavorite;
    private boolean mIsSelectable = true;

    private OnFavoriteChangedListener mOnFavoriteChangdeListener;
    private OnMenuClickedListener mOnMenuClickedListener;
    private GestureDetector mDetector;

    /**
     * Loaded on the first animated favorite change and reused afterwards.
     */
    Animation mInAnim;
    Animation mOutAnim;

	public ImageMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

        mDetector = new GestureDetector(context, mGestureListener);
        // Long press stays off until a favorite listener is registered, so without one a held
        // touch does nothing.
        mDetector.setIsLongpressEnabled(false);

	}

    @Override
    protected void onFinishInflate()
    {
		mImage = (ImageView) findViewById(R.id.menu_image);
		mText = (TextView) findViewById(R.id.menu_title);
		mFavorite = (ImageView) findViewById(R.id.menu_favorite);
        mNewItemIndicator = (ImageView) findViewById(R.id.indi_new_item);

    	super.onFinishInflate();
    }

    public void setItem(ImageMenuItem item)
    {
        // The item is held only as the tag. getItem and updateIcon read it back, so a null tag
        // makes updateIcon return early.
        setTag(item);
    }

	public void updateIcon()
    {
        ImageMenuItem itemInfo = (ImageMenuItem)getTag();
        if (itemInfo == null)
        {
            return;
        }

		// Loads an icon only when none is set yet, so repeat calls keep the first image. A bitmap
		// from the item is preferred; otherwise the resource id is used unless it is -1.
		if (mImage != null && mImage.getDrawable() == null)
        {
            Bitmap bmp = itemInfo.getMenuBitmap(getContext());
            if (bmp != null)
            {
                mImage.setImageBitmap(bmp);
            }
            else if (itemInfo.mResId != -1)
            {
                Drawable d = getContext().getResources().getDrawable(itemInfo.mResId);
                if (d != null) mImage.setImageDrawable(d);
            }
		}

        // The title is made visible only for items with a name; otherwise its visibility stays as
        // inflated.
        if (mText != null && itemInfo.hasName())
        {
            mText.setText(itemInfo.mNameId);
            mText.setVisibility(View.VISIBLE);
        }
    }

    public void setItem(int resId)
    {
        mImage.setImageResource(resId);
    }

    public ImageMenuItem getItem() {
        return (ImageMenuItem)getTag();
    }

    public void setSelectionStyleAlpha(boolean enabled) {
        mIsSelectionStyleAlpha = enabled;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Non-selectable cells ignore selection calls entirely, so both the dimming and the
        // framework's selected state stay as they were.
        if (!mIsSelectable)
            return;

        if (mIsSelectionStyleAlpha)
        {
            if (selected) mImage.setAlpha(1.0f);
            else mImage.setAlpha(NO_SELECTION_ALPHA);
        }
        super.setSelected(selected);
    }

    public void setSelectable(boolean enabled) {
        mIsSelectable = enabled;
    }

    public void setFavorite(boolean favorite) {
        setFavorite(favorite, false);
    }

    private void setFavorite(boolean favorite, boolean animate)
    {
        // Does nothing when the state is unchanged, so neither the listener nor the animation
        // runs.
        if (mIsFavorite == favorite)
        {
            return;
        }

        // The animate flag is passed as the fromUser argument. Returning false from the listener
        // cancels the change and leaves the badge and state untouched.
        if (mOnFavoriteChangdeListener != null && !mOnFavoriteChangdeListener.onFavoriteChanged(this, favorite, animate))
        {
            return;
        }

        setFavoriteVisibility(favorite);
        if (animate)
        {
            // Both animations are loaded together the first time; later calls reset them so they
            // can be started again.
            if (mInAnim == null || mOutAnim == null) {
                mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale_in);
                mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale_out);
            }
            else {
                mInAnim.reset();
                mOutAnim.reset();
            }

            View v = findViewById(R.id.menu_favorite);
            v.clearAnimation();
            // mIsFavorite has just been updated, so the fade-in plays when the cell became a
            // favorite and the fade-out when it stopped being one.
            v.startAnimation(mIsFavorite ? mInAnim : mOutAnim);
        }
    }

    /**
     * Sets the state and badge directly without consulting the favorite listener; setFavorite
     * calls this only after the listener agrees.
     */
    public void setFavoriteVisibility(boolean visibility)
    {
        mIsFavorite = visibility;
        if (mIsFavorite)
        {
            mFavorite.setImageResource(R.drawable.ic_favorite);
            mFavorite.setVisibility(View.VISIBLE);
        }
        else
        {
            mFavorite.setVisibility(View.GONE);
        }
    }

    public void setNewItemVisible(boolean visible) {
        if (mNewItemIndicator == null) return;

        if (visible) {
            mNewItemIndicator.setImageResource(R.drawable.ic_new_indicator);
            mNewItemIndicator.setVisibility(VISIBLE);
        }
        else {
            mNewItemIndicator.setVisibility(GONE);
        }
    }

    public boolean isNewItem() {
        // Reads the state from the indicator's visibility, which only setNewItemVisible changes
        // here.
        return mNewItemIndicator.getVisibility() == VISIBLE;
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangedListener listener)
    {
        mOnFavoriteChangdeListener = listener;
        mDetector.setIsLongpressEnabled(mOnFavoriteChangdeListener != null);
    }

    public void setOnMenuClickedListener(OnMenuClickedListener listener)
    {
        mOnMenuClickedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (mDetector != null)
        {
            // Children still get every event, but the detector's answer is returned. Because
            // onDown always returns true, the view keeps receiving the rest of each gesture.
            super.dispatchTouchEvent(event);
            return mDetector.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    public interface OnMenuClickedListener
    {
        void onMenuClicked(ImageMenuView v, ImageMenuItem item);
    }

    public interface OnFavoriteChangedListener
    {
        boolean onFavoriteChanged(ImageMenuView v, boolean favorite, boolean fromUser);
    }

    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Reports a tap only when a click listener is set; the item passed is the current tag
            // and may be null.
            if (mOnMenuClickedListener != null)
            {
                mOnMenuClickedListener.onMenuClicked(ImageMenuView.this, getItem());
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e, MotionEvent e2,
                                float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // Toggles and animates the favorite; the true flag also tells the listener that the
            // change came from the user.
            setFavorite(!mIsFavorite, true);
        }
    };
}

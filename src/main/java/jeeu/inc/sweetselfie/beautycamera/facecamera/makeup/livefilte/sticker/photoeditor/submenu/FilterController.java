/*
 * Ties the filter sub-menu to the camera preview: choosing a filter item, dragging the
 * filter-strength or skin-smoothing seek bars, and flinging across the preview all end in calls on
 * the PreviewController. Choices are saved through CameraPreferences and FavoriteManager, so that
 * initialize can restore them when the menu opens again. The container builds the item list, the
 * favorites strip and the "new" badges from FilterMenu and the saved lists. Each selection change
 * comes back through onMenuChanged, which loads the saved strength for that filter and updates the
 * seek bar. initialize needs the UI that the constructor built, and it accepts a null preference
 * set.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milevex.jimage.gl.GLFilterRenderer.LomoType;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.CameraPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.FavoriteManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.ComboPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ImageMenuView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

public class FilterController extends SubMenuController implements SubMenuListener.OnSubMenuListener {
	private static final String TAG = "FilterController";

	public static final float FILTER_SEEKBAR_DEFAULT_ALPHA = 1.0f;
	/**
	 * A value text alpha of 0 keeps the percentage label hidden until a seek bar is moved.
	 */
	public static final float FILTER_VALUE_TEXT_ALPHA = 0.0f;

	/**
	 * The lomo tables are read in pairs by setLomo: the same index picks a vignette shape here and
	 * its parameter from LOMO_PARAM_TABLE, so both tables must keep the same length and order.
	 */
	private static final LomoType[] LOMO_TYPE_TABLE = {
		LomoType.NONE,
		LomoType.CIRCLE,
		LomoType.CIRCLE,
		LomoType.RECTANGLE,
		LomoType.RECTANGLE
	};

	private static final int[] LOMO_PARAM_TABLE = {
		0, 0xFF000000, 0xFF382006, 10, 30
	};

	private SubMenuContainer mFilterContainer;
	private TextView mFilterValueText;
	private AlphaAnimation mTextAni;
	private AlphaAnimation mSeekBarAni;
	private SeekBar mSeekBarFilter;
	private TextView mSkinSmoothingValueText;
	private SeekBar mSeekBarSkinSmoothing;

	private PreviewController mPreviewController;
	private ImageMenuItem[] mMenuItems = null;
	private SubMenuListener.OnFilterChangedListener mListener;
	private ArrayList<Integer> mNewFilters;
	private ComboPreferences mPreferences;
	private SubMenuListener.OnTakePictureListener mTakePictureListener;

	public FilterController(Activity activity, View root, PreviewController pc) {
		super(activity, root);
		mPreviewController = pc;
		initUI();
	}

	public void setFilterChangedListener(SubMenuListener.OnFilterChangedListener l) {
		mListener = l;
	}

	public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener l) {
		mTakePictureListener = l;
	}

	private void initUI() {
		mFilterValueText = (TextView) mRootView.findViewById(R.id.filter_value_text);
		mFilterValueText.setAlpha(FILTER_VALUE_TEXT_ALPHA);
		mSeekBarFilter = (SeekBar) mRootView.findViewById(R.id.seekbar_filter);
		mSeekBarFilter.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mSeekBarFilter.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
		if (mFilterContainer == null) {
			mFilterContainer = (SubMenuContainer) mRootView.findViewById(R.id.filter_container);
			mFilterContainer.setOnSubMenuChangedListener(this);
			mFilterContainer.setImageMenuLayout(R.layout.image_menu_filter);
			buildItems();
		}

		mSkinSmoothingValueText = (TextView) mActivity.findViewById(R.id.skinsmoothing_value);
		mSkinSmoothingValueText.setAlpha(FILTER_VALUE_TEXT_ALPHA);
		mSeekBarSkinSmoothing = (SeekBar) mActivity.findViewById(R.id.seekbar_skinsmoothing);
		mSeekBarSkinSmoothing.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
		mSeekBarSkinSmoothing.setMax(100);
		mSeekBarSkinSmoothing.setProgress(0);
		mSeekBarSkinSmoothing.setOnSeekBarChangeListener(mSeekBarChangeListener);

		setShowMenuTrigger(mRootView.findViewById(R.id.btn_filter), getSubMenuLayout().findViewById(R.id.btn_submenu_close));
	}

	@Override
	protected View getSubMenuLayout() {
		return mRootView.findViewById(R.id.submenu_filter);
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is turned into a fraction of the bar's maximum, for example 35 of 100 gives
			// 0.35. The preview takes that fraction.
			float val = (float) progress / seekBar.getMax();
			switch (seekBar.getId()) {
				case R.id.seekbar_filter:
					// The fade is restarted on every change, so the label stays visible while the
					// user drags and fades out about a second after the last change.
					startFilterValueAnimation(mSeekBarFilter, mFilterValueText);
					mPreviewController.setFilterValue(val);
					mFilterValueText.setText(progress + "%");
					break;
				case R.id.seekbar_skinsmoothing:
					startFilterValueAnimation(mSeekBarSkinSmoothing, mSkinSmoothingValueText);
					mPreviewController.setSkinSmoothingAmount(val);
					mSkinSmoothingValueText.setText(progress + " %");
					break;
				default:
					break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
				case R.id.seekbar_filter:
					seekBar.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
					mFilterValueText.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
					break;
				case R.id.seekbar_skinsmoothing:
					seekBar.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
					mSkinSmoothingValueText.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
					break;
				default:
					break;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
				case R.id.seekbar_filter:
					// The filter strength is saved under the id of the selected filter, so each
					// filter remembers its own strength.
					CameraPreferences.writeFilterValue(mActivity, getSelectedId(), (float) seekBar.getProgress() / seekBar.getMax());
					break;
				case R.id.seekbar_skinsmoothing:
					CameraPreferences.writeBeautyValue(mPreferences, (float) seekBar.getProgress() / seekBar.getMax());
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A null pref keeps the current selection instead of reading the saved one, and it skips both
	 * the favorite-area flag and the lomo saving in setLomo.
	 */
	public void initialize(ComboPreferences pref) {
		mPreferences = pref;
		if (mFilterContainer != null) {
			ArrayList<Integer> favoriteList = mFilterContainer.getFavorites();
			// The whole item set is rebuilt only when the favorites held by the container differ
			// from the saved list.
			if (!FavoriteManager.equal(mActivity, favoriteList)) {
				Log.d(TAG, "refresh favorite items");
				buildItems();
			}
		}
		int id = pref == null ? getSelectedId() : CameraPreferences.readFilter(mActivity);
		ImageMenuItem item = getItemById(getItems(), id);
		// When a saved filter id no longer matches any item, the item with id 0 is used instead.
		if (item == null) {
			item = getItemById(getItems(), 0);
		}
		boolean selection = pref != null ? CameraPreferences.readFavoriteSelected(mActivity) : false;
		ImageMenuView selectedView = mFilterContainer.selectItem(item, selection);
		scrollTo(mFilterContainer, selectedView);
	}

	private void buildItems() {
		mMenuItems = FilterMenu.getItems();
		mFilterContainer.buildItems(mMenuItems);
		mFilterContainer.setFavoriteChangeListener(mFavoriteChangeListener);
		mFilterContainer.buildFavorites(FavoriteManager.getFavoriteList(mActivity));
		mNewFilters = CameraPreferences.readNewFilters(mActivity);
		// An empty saved list is treated like no list, so onMenuChanged skips the bookkeeping for
		// new items.
		if (mNewFilters == null || mNewFilters.isEmpty()) {
			mNewFilters = null;
			return;
		}

		int n = mFilterContainer.buildNewItems(mNewFilters);
		// When none of the saved new ids could be built as items, the saved list is cleared, so
		// the menu indicator is not shown for filters that don't exist.
		if (n > 0) {
			mRootView.findViewById(R.id.indi_new_filter_in_menu).setVisibility(View.VISIBLE);
		} else {
			CameraPreferences.writeNewFilters(mActivity, null);
			mNewFilters = null;
		}
	}

	private ImageMenuView.OnFavoriteChangedListener mFavoriteChangeListener = new ImageMenuView.OnFavoriteChangedListener() {
		@Override
		public boolean onFavoriteChanged(ImageMenuView view, boolean isAdd, boolean changeManager) {
			if (view == null) return false;

			ImageMenuItem item = view.getItem();
			if (item != null) {
				if (isAdd) {
					int index;
					// With changeManager set, the favorite is saved and FavoriteManager gives its
					// position. Otherwise the item is only shown, appended after the current
					// favorites.
					if (changeManager) {
						index = FavoriteManager.addFavorite(mActivity, item.mId);
					} else {
						index = mFilterContainer.getFavoriteCount();
					}
					mFilterContainer.addFavoriteItem(item, index);
				} else {
					if (changeManager) {
						FavoriteManager.removeFavoriteId(mActivity, item.mId);
					}
					mFilterContainer.removeFavoriteItem(item);
				}
			}
			// The listener returns false only when no view is given. A view without an item still
			// counts as handled.
			return true;
		}
	};

	public String getFilterValueText() {
		return mFilterValueText.getText().toString();
	}

	public void showBeautySeekBar(boolean show) {
		View seekbar = mRootView.findViewById(R.id.container_skinsmoothing);
		if (show) {
			if (seekbar != null) seekbar.setVisibility(View.VISIBLE);
			if (mSkinSmoothingValueText != null) mSkinSmoothingValueText.setVisibility(View.VISIBLE);
		} else {
			if (seekbar != null) seekbar.setVisibility(View.GONE);
			if (mSkinSmoothingValueText != null) mSkinSmoothingValueText.setVisibility(View.GONE);
		}
	}

	public void setBeautyValue(float val) {
		int maxValue = mSeekBarSkinSmoothing.getMax();
		// The fraction is scaled and truncated to a whole step, for example 0.5 with a maximum of
		// 100 gives 50. Changing the progress this way runs the shared seek bar listener, which
		// passes the value on to the preview.
		int progress = (int) (maxValue * val);
		mSeekBarSkinSmoothing.setProgress(progress);
	}

	public void forceChangeFilter(int id) {
		// Forced changes are ignored in multi-filter mode.
		if (mPreviewController == null || mPreviewController.isMultiFilter()) return;

		ImageMenuItem item = getItemById(getItems(), id);
		if (item != null) {
			ImageMenuView selectedView = mFilterContainer.selectItem(item, false);
			scrollTo(mFilterContainer, selectedView);
		}
	}

	public void startFilterValueAnimation(View seekBar, View text) {
		if (mSeekBarAni == null) {
			// The text fades from full to zero alpha after a 1000 ms delay over 300 ms, and
			// fill-after keeps it hidden. The seek bar animation keeps alpha at 1 over the same
			// timing.
			mSeekBarAni = new AlphaAnimation(1.0f, 1.0f);
			mSeekBarAni.setStartOffset(1000);
			mSeekBarAni.setDuration(300);
			mSeekBarAni.setFillAfter(true);
		}
		// Resetting the shared animations lets a new drag restart the delay instead of letting an
		// old fade finish.
		mSeekBarAni.reset();
		if (seekBar != null) {
			seekBar.clearAnimation();
			seekBar.startAnimation(mSeekBarAni);
		}

		if (mTextAni == null) {
			mTextAni = new AlphaAnimation(1.0f, 0.0f);
			mTextAni.setStartOffset(1000);
			mTextAni.setDuration(300);
			mTextAni.setFillAfter(true);
		}
		mTextAni.reset();
		if (text != null) {
			text.clearAnimation();
			// The alpha is set back to 1 because the label rests at alpha 0 between drags.
			text.setAlpha(1.0f);
			text.startAnimation(mTextAni);
		}
	}

	public void setLomo(int id) {
		// The bounds are checked against the parameter table, which has the same five entries as
		// the type table.
		if (id < 0 || id >= LOMO_PARAM_TABLE.length) return;

		LomoType lomoType = LOMO_TYPE_TABLE[id];
		int lomoParam = LOMO_PARAM_TABLE[id];
		// The lomo choice is always sent to the preview, but it is only saved when preferences
		// have been given.
		if (mPreferences != null) {
			CameraSettings.writeLomo(mPreferences, id);
		}
		mPreviewController.setPostLomo(lomoType, lomoParam);
	}

	public static int getLomoDefault() {
		return 0;
	}

	public void drawFilterInfo(Bitmap image) {
		drawFilterInfo(image, false);
	}

	public void drawFilterInfo(Bitmap image, boolean showLomo) {
	}

	public void setBlurPosition(int x, int y, int cx, int cy, float r) {
		mPreviewController.setBlurCenter(x, y, cx, cy, r);
	}

	@Override
	public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A horizontal movement under 50 pixels is not a filter swipe. A left swipe, with negative
		// x velocity, selects the next filter and a right swipe selects the previous one.
		if (Math.abs(e1.getX() - e2.getX()) < 50) return false;

		if (velocityX < 0) {
			view = mFilterContainer.selectNext();
			mFilterContainer.scrollTo(view);
		} else if (velocityX > 0) {
			view = mFilterContainer.selectPrevious();
			mFilterContainer.scrollTo(view);
		}
		return true;
	}

	public FilterMenu.FilterMenuItem getSelectedItem() {
		return (FilterMenu.FilterMenuItem) mFilterContainer.getSelectedItem();
	}

	public int getSelectedId() {
		ImageMenuItem item = mFilterContainer.getSelectedItem();
		// -1 means nothing is selected.
		return item == null ? -1 : item.mId;
	}

	public String getSelectedFilterName() {
		ImageMenuItem item = mFilterContainer.getSelectedItem();
		// The text "null" is returned, not a null reference, when nothing is selected.
		return item == null ? "null" : item.getName(mActivity);
	}

	public ImageMenuItem getItem(int index) {
		if (index < 0 || index >= mMenuItems.length) {
			return null;
		}
		return mMenuItems[index];
	}

	public int getItemIndexById(int id) {
		return getItemIndexById(getItems(), id);
	}

	public ImageMenuItem[] getItems() {
		return mMenuItems;
	}

	@Override
	protected void onUpdateMenuIcons() {
		if (mFilterContainer != null) {
			mFilterContainer.updateMenuIcons();
		}
	}

	@Override
	public void onUpdateMenu(ImageMenuView item) {
	}

	@Override
	public void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean isCenterView) {
		if (item == null) return;

		// Tapping the already selected filter takes a picture
		if (view.isSelected() && isCenterView) {
			if (mTakePictureListener != null) {
				mTakePictureListener.onTakePicture();
			}
			return;
		}

		int id = item.mId;
		int visibility;
		// The choice is saved only for the centered view and only once initialize has been given
		// preferences.
		if (mPreferences != null && isCenterView) {
			CameraPreferences.writeFilter(mActivity, id);

			boolean isFavorite = mFilterContainer.isInFavoriteArea(view);
			CameraPreferences.writeFavoriteSelected(mActivity, isFavorite);
		}
		mPreviewController.setFilterId(id);
		// Id 0 has no strength. Its seek bar and label are hidden below, and no saved value is
		// read for it.
		if (id != 0) {
			float val = CameraPreferences.readFilterValue(mActivity, id);
			mPreviewController.setFilterValue(val);
			int progress = (int)(mSeekBarFilter.getMax() * val);
			// Setting the progress can fire onProgressChanged, which pushes the value to the
			// preview again and restarts the label fade.
			mSeekBarFilter.setProgress(progress);
			mFilterValueText.setText(progress + " %");
		}
		visibility = id == 0 ? View.GONE : View.VISIBLE;
		if (mSeekBarFilter.getVisibility() != visibility) {
			mSeekBarFilter.setVisibility(visibility);
			mFilterValueText.setVisibility(visibility);
		}

		// A "new" badge is cleared only when its item reaches the center. Removing the last saved
		// new id also hides the menu indicator.
		if (isCenterView && view.isNewItem()) {
			view.setNewItemVisible(false);
			if (mNewFilters != null) {
				// Integer.valueOf makes remove drop the element with that id, not the element at
				// that index.
				mNewFilters.remove(Integer.valueOf(id));
				CameraPreferences.writeNewFilters(mActivity, mNewFilters);
				if (mNewFilters.isEmpty()) {
					mRootView.findViewById(R.id.indi_new_filter_in_menu).setVisibility(View.GONE);
				}
			}
		}

		FilterMenu.FilterMenuItem filterItem = (FilterMenu.FilterMenuItem) item;
		if (mListener != null) {
			mListener.onFilterChanged(id, item.getName(mActivity), 0);
		}
	}

}

/*
 * Shows a horizontal strip of image menu items on an HListView, with a favorites section at the
 * front that is divided from the rest by a separator item whose id is -1. setItems and
 * setItemsWithFavorites put a MenuItemAdapter over the caller's list. A click updates
 * mSelectedPosition and reports to OnSubMenuLayoutListener. A long click calls toggleFavorite,
 * which asks OnFavoriteChangedListener for an index and then edits the adapter's list directly.
 * Scroll callbacks track the scroll direction and briefly show a left or right jump button, which
 * a Handler-posted runnable hides again. onFinishInflate must run before
 * setFavoriteChangeListener, setItems or scrollTo, because these use mListView without a null
 * check.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ImageMenuItem;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.DebugLog;

public class SubMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "SubMenuLayout";
	/**
	 * Length in milliseconds of the slide and fade animations used when a favorite is added or
	 * removed.
	 */
	private static final long FAVORITE_ANI_DURATION = 600;

	private HListView mListView;
	private View mLeftScrollView;
	private View mRightScrollView;
	/**
	 * First visible index from the previous onScroll call, compared with the new one to find the
	 * scroll direction.
	 */
	private int mFirstVisibleItem;
	/**
	 * 1 after moving toward later items, -1 toward earlier ones, and 0 at either end or when idle;
	 * it is read when a fling starts.
	 */
	private int mScrollTracking;
	private TranslateAnimation mAnim;
	private MenuItemAdapter mAdapter;
	private OnSubMenuLayoutListener mListener;
	private OnFavoriteChangedListener mOnFavoriteChangeListener;
	/**
	 * Items before this index count as favorites in isFavorite, toggleFavorite and
	 * updateSelectedPosition.
	 */
	private int mFavoriteCount;
	/**
	 * -1 means nothing is selected.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Drawable resource set on every row's overlay icon; its selected state then shows the checked
	 * row.
	 */
	private int mDrawableSelected;
	/**
	 * Ids of items flagged as new, looked up by item id for the row indicator and for the
	 * isNewItem argument of onItemSelected.
	 */
	private Map<Integer, ImageMenuItem> mNewItems = new HashMap<>();

	public SubMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnSubMenuLayoutListener listener) {
		mListener = listener;
	}

	public void setFavoriteChangeListener(OnFavoriteChangedListener listener) {
		// The long-click handler is installed only while a favorite listener exists, so
		// toggleFavorite is reached by long click only in that case.
		mOnFavoriteChangeListener = listener;
		if (mOnFavoriteChangeListener != null) {
			mListView.setOnItemLongClickListener(this);
		} else {
			mListView.setOnItemLongClickListener(null);
		}
	}

	public void refresh() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onFinishInflate() {
		mListView = (HListView)findViewById(R.id.submenu_list);
		mListView.setOnItemClickListener(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mLeftScrollView = findViewById(R.id.submenu_left_scroll);
		mLeftScrollView.setOnClickListener(mScrollOnClickListener);
		mRightScrollView = findViewById(R.id.submenu_right_scroll);
		mRightScrollView.setOnClickListener(mScrollOnClickListener);
		mListView.setOnScrollListener(new AbsHListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				// Idle resets the direction. When a fling starts after forward movement, the right
				// button (jump to end) shows for 3 seconds; after backward movement, the left
				// button shows.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mScrollTracking = 0;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (mScrollTracking > 0) {
						showScrollView(false, 3000);
					} else if (mScrollTracking < 0) {
						showScrollView(true, 3000);
					}
				}
			}

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At either end of the list both buttons are hidden at once. Between the ends, the
				// direction changes only when the first visible index changes, so a scroll within
				// one item keeps the last direction.
				if (firstVisibleItem == 0 || visibleItemCount + firstVisibleItem == totalItemCount) {
					mScrollTracking = 0;
					mHideScrollRunnable.run();
				} else {
					if (mFirstVisibleItem < firstVisibleItem) {
						mScrollTracking = 1;
					} else if (mFirstVisibleItem > firstVisibleItem) {
						mScrollTracking = -1;
					}
				}
				mFirstVisibleItem = firstVisibleItem;
			}
		});
		super.onFinishInflate();
	}

	/**
	 * Only resets the fields, so isLayoutItemsReady turns false; the list view keeps whatever
	 * adapter it already has.
	 */
	public void clear() {
		mAdapter = null;
		mFavoriteCount = 0;
	}

	/**
	 * The -1 id marks the row as a separator for getView, and toggleFavorite returns early for it
	 * because its id is negative.
	 */
	private ImageMenuItem getSeparatorItem() {
		// create separator item
		return new ImageMenuItem(-1);
	}

	public boolean isLayoutItemsReady() {
		return mAdapter != null;
	}

	/**
	 * The map passed in is kept, not copied, so removeNewItem later removes entries from the
	 * caller's map.
	 */
	public void setNewItems(Map<Integer, ImageMenuItem> newItems) {
		mNewItems.clear();
		mNewItems = newItems;
	}

	/**
	 * favoriteCount should equal the number of favorite entries at the head of items, because
	 * selection and favorite checks split the list at that index.
	 */
	public void setItemsWithFavorites(Context context, List<ImageMenuItem> items, int favoriteCount) {
		mFavoriteCount = favoriteCount;
		setItems(context, items);
	}

	/**
	 * A null context or null list leaves the current adapter in place. The adapter wraps this same
	 * list, so favorite edits change the caller's list too.
	 */
	public void setItems(Context context, List<ImageMenuItem> items) {
		if (context == null || items == null)
			return;

		mAdapter = new MenuItemAdapter(context, R.layout.submenu_item, R.id.menu_title, items);
		mListView.setAdapter(mAdapter);
	}

	public void setDrawableSelected(int resId){
		mDrawableSelected = resId;
	}

	public void selectItem(int position, boolean scrollTo) {
		DebugLog.d(TAG, "selectItem, position:" + position);
		if (mListView == null || mAdapter == null)
			return;

		// An out-of-range position, including -1, clears the selection instead of selecting.
		if (position < 0 || position >= mAdapter.getCount()) {
			// deselect
			clearSelection();
		} else {
			int menuItemSize = getResources().getDimensionPixelSize(R.dimen.submenu_item_size);
			// Centres the item horizontally: with a width of 1080 and an item size of 200 the
			// offset is 440 px from the left edge.
			int offset = (getWidth() - menuItemSize) / 2;

			if (scrollTo) {
				// The jump first brings the position into range; the smooth scroll over 100 ms
				// then settles it at the centred offset.
				mListView.setSelection(position);  // 타겟 position으로 바로 이동
				mListView.smoothScrollToPositionFromLeft(position, offset, 100); // 타켓 포지션으로 스무스하게 스크롤
			} else {
				mListView.setSelectionFromLeft(position, offset); // 타켓 위치로 즉시 점프
			}

			mListView.setItemChecked(position, true);
			mSelectedPosition = position;
		}
	}

	public void clearSelection() {
		// The range check guards against a stale index after the list has shrunk.
		if (mListView != null && mSelectedPosition >= 0 && mSelectedPosition < mListView.getCount())
			mListView.setItemChecked(mSelectedPosition, false);
		mSelectedPosition = -1;
	}

	public int getItemCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}

	public ImageMenuItem getItem(int position) {
		return mAdapter != null ? mAdapter.getItem(position) : null;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Returns true once no new items remain, so the caller can tell when all new markers have been
	 * seen.
	 */
	public boolean removeNewItem(int id) {
		mNewItems.remove(id);
		return mNewItems.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "onItemClick: " + position + ", isChecked:" + mListView.isItemChecked(position));
		if (position == -1)
			return;
		boolean dismissLayout = false;
		// A click on the item that is already selected asks the listener to dismiss the layout and
		// keeps the selection. A click on another item moves the selection, and the refresh
		// redraws the overlay icons.
		if (position == mSelectedPosition) {
			dismissLayout = true;
		} else {
			mSelectedPosition = position;
			mAdapter.notifyDataSetChanged();
		}
		if (mListener != null)
			mListener.onItemSelected(position, (int)id, dismissLayout, mNewItems.containsKey((int)id));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		toggleFavorite(view, position, id);
		// Returning true consumes the long click.
		return true;
	}

	public void toggleFavorite(View view, int position, long id) {
		DebugLog.d(TAG, "toggleFavorite");
		// Negative ids are skipped, such as -1 for the separator.
		if (id < 0)
			return;

		// The selected item and which section it was in are captured before the list changes, so
		// updateSelectedPosition can find it again after the indices shift.
		boolean selectedIsFavorite = mSelectedPosition < mFavoriteCount;
		ImageMenuItem selectedItem = mSelectedPosition >= 0 ? getItem(mSelectedPosition) : null;

		boolean isAddFavorite = !mAdapter.isFavorite(view, position, id);
		if (mOnFavoriteChangeListener != null) {
			// The listener returns the index to insert at (add) or to remove (remove); a negative
			// result leaves everything unchanged.
			int newPosition = mOnFavoriteChangeListener.onFavoriteChanged(position, (int)id, isAddFavorite);

			if (newPosition >= 0) {
				if (isAddFavorite) {
					// add to favorite
					mAdapter.mItems.add(newPosition, mAdapter.getItem(position));
					mFavoriteCount++;

					if (mFavoriteCount == 1) {
						mAdapter.mItems.add(mFavoriteCount, getSeparatorItem());
					}

					updateSelectedPosition(selectedItem, selectedIsFavorite);

					// The long-clicked row slides left by its right edge. Afterwards its
					// translation is reset and the list scrolls one row width to make up for the
					// inserted entry, then refreshes and re-checks the selection.
					final float diffX = -view.getRight();
					view.animate()
							.setDuration(FAVORITE_ANI_DURATION)
							.setInterpolator(new AccelerateDecelerateInterpolator())
							.translationX(diffX)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									view.setTranslationX(0);
									mListView.smoothScrollBy(view.getWidth(), 500);
									mAdapter.notifyDataSetChanged();
									mListView.setItemChecked(mSelectedPosition, true);
								}
							})
							.start();
					// The star appears on the long-clicked row at once, and the left button is
					// offered for 3 seconds to reach the new favorite.
					visibleFavorite(view, true);
					showScrollView(true, 3000);
				} else {

					// Must be compared before the removal shifts the indices.
					boolean isSelectedItemRemoved = newPosition == mSelectedPosition;

					// remove from favorite
					mAdapter.mItems.remove(newPosition);
					mFavoriteCount--;

					// When the last favorite goes, index 0 holds the separator, which is removed
					// as well.
					if (mFavoriteCount <= 0)
						mAdapter.mItems.remove(0);

					updateSelectedPosition(selectedItem, selectedIsFavorite);
					if (isSelectedItemRemoved)
						mListView.setItemChecked(mSelectedPosition, true);

					// Equal positions mean the favorite copy itself was long-clicked, so a refresh
					// is enough. Otherwise the original row's star fades out, and then the list
					// scrolls back one row width and refreshes.
					if (newPosition == position) {
						mAdapter.notifyDataSetChanged();
					} else {
						ImageView imageView = (ImageView)view.findViewById(R.id.menu_favorite);
						if (imageView != null) {
							imageView.animate()
									.setDuration(FAVORITE_ANI_DURATION)
									.setInterpolator(new AccelerateDecelerateInterpolator())
									.alpha(0.0f)
									.withEndAction(new Runnable() {
										@Override
										public void run() {
											visibleFavorite(view, false);
											mListView.smoothScrollBy(-view.getWidth(), 500);
											mAdapter.notifyDataSetChanged();
										}
									})
									.start();
						}
					}
				}
			}
		}
	}

	/**
	 * Searches by id from index 0 if the selected item was a favorite, else from mFavoriteCount,
	 * so that the copy in the other section is not matched. If no id matches, mSelectedPosition is
	 * left as it was.
	 */
	private void updateSelectedPosition(ImageMenuItem selectedItem, boolean selectedIsFavorite) {
		// update new selected position
		if (selectedItem != null) {
			int start = selectedIsFavorite ? 0 : mFavoriteCount;
			int count = getItemCount();
			for (int i=start; i<count; i++) {
				ImageMenuItem item = getItem(i);
				if (item.mId == selectedItem.mId) {
					mSelectedPosition = i;
					break;
				}
			}
		}
	}

	private void visibleFavorite(View view, boolean visible) {
		ImageView imageView = (ImageView)view.findViewById(R.id.menu_favorite);
		if (imageView != null) {
			if (visible) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_favorite);
				imageView.setAlpha(1.0f);
			} else {
				imageView.setVisibility(View.GONE);
				imageView.setImageDrawable(null);
			}
		}
	}

	/**
	 * Hides whichever jump buttons are visible, each sliding out toward its own edge; it is run
	 * directly and also posted on mHandler.
	 */
	private Runnable mHideScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mLeftScrollView != null && mLeftScrollView.getVisibility() == View.VISIBLE) {
				mLeftScrollView.clearAnimation();
				mLeftScrollView.startAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
				mLeftScrollView.setVisibility(View.GONE);
			}

			if (mRightScrollView != null && mRightScrollView.getVisibility() == View.VISIBLE) {
				mRightScrollView.clearAnimation();
				mRightScrollView.startAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
				mRightScrollView.setVisibility(View.GONE);
			}
		}
	};

	private void showScrollView(boolean left, long delay) {
		// Both buttons are hidden first so only one shows at a time. Re-posting the hide task
		// means only the latest delay counts.
		mHideScrollRunnable.run();
		if (left) {
			if (mLeftScrollView == null)
				return;
			mLeftScrollView.clearAnimation();
			mLeftScrollView.setVisibility(View.VISIBLE);
		} else {
			if (mRightScrollView == null)
				return;
			mRightScrollView.clearAnimation();
			mRightScrollView.setVisibility(View.VISIBLE);
		}
		mHandler.removeCallbacks(mHideScrollRunnable);
		mHandler.postDelayed(mHideScrollRunnable, delay);
	}

	/**
	 * Bound to the looper of the thread that constructs the view.
	 */
	private Handler mHandler = new Handler();
	/**
	 * A tap jumps to the first or last item and hides the buttons 500 ms later.
	 */
	private View.OnClickListener mScrollOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mListView == null)
				return;
			if (view.getId() == R.id.submenu_left_scroll) {
				scrollTo(0);
			} else if (view.getId() == R.id.submenu_right_scroll) {
				scrollTo(mListView.getCount() - 1);
			}
			mHandler.removeCallbacks(mHideScrollRunnable);
			mHandler.postDelayed(mHideScrollRunnable, 500);
		}
	};

	/**
	 * Returns the index to insert at or remove from, or a negative value to cancel the change.
	 */
	public interface OnFavoriteChangedListener {
		int onFavoriteChanged(int position, int id, boolean isAdd);
	}

	public interface OnSubMenuLayoutListener {
		void onItemSelected(int position, int id, boolean dismissLayout, boolean isNewItem);
	}

	/**
	 * Hiding sets INVISIBLE right after starting the slide-down; the parent still draws a child
	 * while its animation runs, so the slide is seen.
	 */
	public void show(boolean show) {
		if (show) {
			setVisibility(View.VISIBLE);
			startAnimation(true);
		} else {
			startAnimation(false);
			setVisibility(View.INVISIBLE);
		}
	}

	private void startAnimation(boolean show) {
		// A running animation is cancelled so show and hide do not overlap.
		if (mAnim != null && mAnim.hasStarted())
			mAnim.cancel();

		if (show) {
			// Slides vertically by the view's own height: from one height below up into place, or
			// the reverse when hiding, over 300 ms.
			mAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
		} else {
			mAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		}
		mAnim.setDuration(300);
		startAnimation(mAnim);
	}

	public void scrollTo(int position) {
		mListView.smoothScrollToPosition(position);
	}

	/**
	 * Wraps the caller's item list, which toggleFavorite edits directly through mItems. Ids come
	 * from each item's mId, so the separator reports -1 and a favorite and its original share an
	 * id.
	 */
	class MenuItemAdapter extends ArrayAdapter<ImageMenuItem> {
		int mResource;
		int mTextResId;
		LayoutInflater mInflater;
		final List<ImageMenuItem> mItems;

		public MenuItemAdapter (Context context, int resource, int textViewResourceId, List<ImageMenuItem> items) {
			super(context, resource, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			mResource = resource;
			mTextResId = textViewResourceId;
			mItems = items;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).mId;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Returns false if the row has no favorite icon view. Otherwise it is true for rows in the
		 * favorites section and for later rows whose id matches a favorite. For example, in [A,
		 * separator, B, A], position 3 matches index 0.
		 */
		public boolean isFavorite(View convertView, int position, long id) {
			ImageView imageView = (ImageView)convertView.findViewById(R.id.menu_favorite);
			if(imageView != null) {
				boolean isFavorite = position < mFavoriteCount;
				if (mFavoriteCount > 0 && !isFavorite) {
					for (int i = 0; i < mFavoriteCount; ++i) {
						ImageMenuItem item = getItem(i);
						if (item != null && item.mId == id)
							return true;
					}
				}
				return isFavorite;
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(mResource, parent, false);
			} else {
				view = convertView;
			}

			// get title
			TextView title = (TextView)view.findViewById(mTextResId);
			ImageView image = (ImageView)view.findViewById(R.id.menu_image);

			ImageMenuItem item = getItem(position);
			// A null item makes getView return null.
			if (item == null)
				return null;

			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (item.mId == -1) {
				// Seperator item
				view.setBackgroundColor(0x80cfcfcf);
				lp.width = mListView.getHeight() / 25;
				title.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
			} else {
				view.setBackgroundColor(0);
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

				String name = item.getName(getContext());
				if (name != null && title != null) {
					title.setText(name);
					title.setVisibility(View.VISIBLE);
				}

				Bitmap bitmap = item.getMenuBitmap(getContext());
				if (bitmap  != null && image != null) {
					image.setImageBitmap(bitmap);
					image.setVisibility(View.VISIBLE);
				}

				boolean isFavorite = isFavorite(view, position, item.mId);
				visibleFavorite(view, isFavorite);
			}

			// checked
			ImageView overlayIcon = (ImageView)view.findViewById(R.id.overlay_capture);
			if (overlayIcon != null) {
				overlayIcon.setImageResource(mDrawableSelected);
				// The overlay's selected state mirrors the list's checked state, so a refresh is
				// needed after the checked position changes.
				overlayIcon.setSelected(mListView.isItemChecked(position));// select
			}

			// check new item
			ImageView newIndicator = (ImageView) view.findViewById(R.id.indi_new_item);
			if (newIndicator != null) {
				if (mNewItems.containsKey(item.mId)) {
					newIndicator.setImageResource(R.drawable.ic_new_indicator);
					newIndicator.setVisibility(View.VISIBLE);
				} else {
					newIndicator.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}
}

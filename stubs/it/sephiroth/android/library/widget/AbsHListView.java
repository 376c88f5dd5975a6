/*
 * Makes a child for every adapter item at once, so a child's index is its adapter position, unlike
 * the library, which builds only the visible children and recycles the rest; scrolling moves this
 * view's own scroll offset across all of them.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Stand-in for the HListView library's AbsHListView: a plain horizontal list. It makes one child
 * per adapter item, lays them out left to right, scrolls by drag, fling or call, and keeps the
 * checked items of a choice mode.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private static final int DEFAULT_SCROLL_DURATION = 250;
    private static final int IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private static final int TOUCH_SCROLL = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    private static final int FLING = AbsListView.OnScrollListener.SCROLL_STATE_FLING;

    protected ListAdapter mAdapter;
    protected final SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private int mChoiceMode = AbsListView.CHOICE_MODE_NONE;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = IDLE;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    /** Position and left offset to scroll to once the children are laid out. */
    protected int mPendingPosition = -1;
    protected int mPendingOffset;

    protected final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindChildren();
        }

        @Override
        public void onInvalidated() {
            bindChildren();
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(TOUCH_SCROLL);
                scrollBy(Math.round(distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(getScrollX(), 0, Math.round(-velocityX), 0, 0, getMaxScrollX(), 0, 0);
                setScrollState(FLING);
                removeCallbacks(mScrollStep);
                postOnAnimation(mScrollStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = getPositionAt(e.getX());
                if (position >= 0) {
                    performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = getPositionAt(e.getX());
                if (position >= 0) {
                    performItemLongClick(getChildAt(position), position, mAdapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        mCheckStates.clear();
    }

    /** The children are bound again, so the adapter can show the new state. */
    public void setItemChecked(int position, boolean value) {
        if (mChoiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }
        if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE && value) {
            mCheckStates.clear();
        }
        mCheckStates.put(position, value);
        bindChildren();
    }

    public boolean isItemChecked(int position) {
        return mCheckStates.get(position);
    }

    public void smoothScrollBy(int distance, int duration) {
        mScroller.startScroll(getScrollX(), 0, distance, 0, duration);
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    public void smoothScrollToPositionFromLeft(int position, int offset, int duration) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        smoothScrollBy(getChildAt(position).getLeft() - offset - getScrollX(), duration);
    }

    /** Scrolls just enough to show the whole item. */
    public void smoothScrollToPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View child = getChildAt(position);
        int left = getScrollX() + getPaddingLeft();
        int right = getScrollX() + getWidth() - getPaddingRight();
        if (child.getLeft() < left) {
            smoothScrollBy(child.getLeft() - left, DEFAULT_SCROLL_DURATION);
        } else if (child.getRight() > right) {
            smoothScrollBy(child.getRight() - right, DEFAULT_SCROLL_DURATION);
        }
    }

    @Override
    protected boolean performItemClick(View view, int position, long id) {
        // Only single choice changes on click here; the library also toggles the clicked item in
        // multiple choice mode.
        if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
        }
        return super.performItemClick(view, position, id);
    }

    /** One child per item, reusing the child at the same place. */
    protected void bindChildren() {
        // The old child at the same index is passed back as the convert view, with no recycle bin
        // by view type as the library keeps.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < getCount(); i++) {
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            if (child == null) {
                child = new View(getContext());
            }
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
            child.setActivated(isItemChecked(i));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec)
                        - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int lpWidth = child.getLayoutParams().width;
            child.measure(lpWidth >= 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (mPendingPosition >= 0 && mPendingPosition < getChildCount()) {
            scrollTo(getChildAt(mPendingPosition).getLeft() - mPendingOffset, 0);
            mPendingPosition = -1;
        } else {
            scrollTo(getScrollX(), 0);
        }
    }

    private int getMaxScrollX() {
        int count = getChildCount();
        int contentRight = count > 0 ? getChildAt(count - 1).getRight() + getPaddingRight() : 0;
        return Math.max(0, contentRight - getWidth());
    }

    /** Keeps the scroll inside the content and tells the scroll listener what is visible. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
        if (mOnScrollListener != null) {
            int first = -1;
            int visible = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getRight() > getScrollX() && child.getLeft() < getScrollX() + getWidth()) {
                    first = first < 0 ? i : first;
                    visible++;
                }
            }
            mOnScrollListener.onScroll(this, Math.max(first, 0), visible, getCount());
        }
    }

    /** One frame of a fling or smooth scroll. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (mScrollState == FLING) {
                setScrollState(IDLE);
            }
        }
    };

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private int getPositionAt(float x) {
        int contentX = Math.round(x) + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    /** The list takes every touch: items are tapped, long-pressed or dragged as a whole. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event keeps all touches from the children, so their own click
        // handlers never fire; the library intercepts only once a drag begins.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScrollState == TOUCH_SCROLL) {
            setScrollState(IDLE);
        }
        return true;
    }
}

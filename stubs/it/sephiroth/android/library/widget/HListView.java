package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Stand-in for the HListView library's HListView: the adapter and the selection of the plain
 * horizontal list in AbsHListView.
 */
public class HListView extends AbsHListView {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        mCheckStates.clear();
        bindChildren();
    }

    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /** Puts the item's left edge at x; waits for the layout when the item is not laid out yet. */
    public void setSelectionFromLeft(int position, int x) {
        mPendingPosition = position;
        mPendingOffset = x;
        requestLayout();
    }
}

/*
 * Shows the saved hashtag list in a drag-sort list, where the user can reorder, edit, add or
 * delete entries, and writes the new order back on leaving. When the view is created, the list and
 * its revision number are loaded from CameraPreferences and the list is wrapped in an adapter. On
 * resume the list is reloaded only if the stored revision has changed, and the new entries are
 * copied into the same list object so the adapter keeps seeing it. Drags and removals edit the
 * adapter and set a changed flag. done() saves the adapter's contents only when that flag is set,
 * then tells the attaching activity, which must implement OnFragmentListener, that the fragment is
 * finished.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.R;

public class HashTagListFragment extends ListFragment {

    public static final String TAG = "HashTagListFragment";

    private void debugLog(String message) {
        Log.d(TAG, message);
    }

    private AlertDialog mAlertDialog;
    /**
     * Holds the position captured when a remove button is tapped; the dialog's delete button reads
     * it later, after the click handler has returned.
     */
    private int mDeleteIndex;
    private View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugLog("onCreate");
    }

    private ArrayList<HashTagManager.HashTag> mHashtagList;
    private HashtagListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        debugLog("onCreateView");

        mRootView = inflater.inflate(R.layout.fragment_hashtag_list, container, false);

        // The adapter is built over this same list object, so later in-place changes to
        // mHashtagList show up after notifyDataSetChanged.
        mHashtagList = CameraPreferences.readHashTagList(getContext());
        // Kept so onResume can tell whether the stored list changed since it was read here.
        mHashTagRevision = CameraPreferences.readHashTagRevision(getContext());
        adapter = new HashtagListAdapter(getContext(), R.layout.hashtag_list_item, mHashtagList);
        setListAdapter(adapter);

        View view = mRootView.findViewById(R.id.btn_ok);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the input screen without an edit extra, unlike the row edit button,
                    // which passes the tag to edit.
                    Intent intent = new Intent(HashTagListFragment.this.getActivity(), HashTagInputActivity.class);
                    HashTagListFragment.this.getActivity().startActivity(intent);
                }
            });
        }

        view = mRootView.findViewById(R.id.btn_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    done();
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debugLog("onViewCreated");

        // The layout's list view must be a DragSortListView, or the cast in getListView throws.
        DragSortListView dragSortListView = getListView();
        if (dragSortListView != null) {
            dragSortListView.setDropListener(onDrop);
            dragSortListView.setRemoveListener(onRemove);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        debugLog("onPause");
        // Cancelling the delete confirmation on pause keeps it from staying up after this fragment
        // leaves the foreground.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        debugLog("onResume");

        long revision = CameraPreferences.readHashTagRevision(getContext());
        if (revision != mHashTagRevision)
        {
            // The count is taken before the reload so that growth can be detected below.
            int oldCount = adapter.getCount();
            ArrayList<HashTagManager.HashTag> list = CameraPreferences.readHashTagList(getContext());
            if (mHashtagList == null)
            {
                mHashtagList = list;
            }
            else
            {
                // Refills the existing list instead of replacing it, because the adapter holds a
                // reference to this object and would keep showing the old entries otherwise.
                mHashtagList.clear();
                for (HashTagManager.HashTag tag : list)
                {
                    mHashtagList.add(tag);
                }
            }
            mHashTagRevision = revision;
            
            if (this.adapter != null)
                adapter.notifyDataSetChanged();

            DragSortListView dragSortListView = getListView();
            if (dragSortListView != null) {
                // For example, if 3 tags were shown and the reload gives 4, the list jumps to the
                // top; if the list was empty before (oldCount 0), no jump is made.
                if (oldCount > 0 && adapter.getCount() > oldCount)
                    dragSortListView.setSelection(0);
            }
        }
    }

    public void onBackPressed() {
        done();
    }

    private void done() {
        // Nothing is written when no drag or removal happened; a reload in onResume does not set
        // this flag.
        if (mIsChanged) {
            ArrayList<HashTagManager.HashTag> list = new ArrayList<>();
            // The adapter order is saved because drops and removals act on the adapter. For
            // example, dropping item 0 at position 2 in [a,b,c,d] saves [b,c,a,d].
            for (int i = 0; i < adapter.getCount(); i++) {
                list.add(adapter.getItem(i));
            }
            CameraPreferences.writeHashTagList(getContext(), list);
        }

        // Read once so that the null check and the call use the same value.
        final OnFragmentListener listener = mListener;
        if (listener != null)
            listener.onFragmentFinished(this);
    }

    /**
     * Revision of the list last loaded; onResume compares it with the stored one.
     */
    private long mHashTagRevision = 0;
    /**
     * Set by the drop and remove listeners, read by done().
     */
    private boolean mIsChanged = false;

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping an item back on its own position changes nothing and does not mark the list
            // as changed.
            if (from != to) {
                DragSortListView list = getListView();
                HashTagManager.HashTag item = adapter.getItem(from);
                // The move is done as a remove followed by an insert, so the target index counts
                // positions after the item has been taken out.
                adapter.remove(item);
                adapter.insert(item, to);
                // Keeps the list's checked state with the item that moved.
                list.moveCheckState(from, to);
                mIsChanged = true;
            }
        }
    };

    /**
     * Invoked by the DragSortListView for a removal, including the one the delete dialog requests
     * through removeItem.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    DragSortListView list = getListView();
                    // ArrayAdapter.remove deletes the first entry equal to this item, so equal
                    // entries at earlier positions would go first.
                    HashTagManager.HashTag item = adapter.getItem(which);
                    adapter.remove(item);
                    list.removeCheckState(which);
                    mIsChanged = true;
                }
            };


    /**
     * Renders each tag's text with edit and remove buttons. The edit button carries the HashTag
     * itself as its view tag, and the remove button carries the row position.
     */
    private class HashtagListAdapter extends ArrayAdapter<HashTagManager.HashTag> {
        LayoutInflater mInflater;

        public HashtagListAdapter(@LayoutRes Context context, @NonNull int resource, List<HashTagManager.HashTag> objects) {
            super(context, resource, objects);
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hashtag_list_item, null, true);
            }

            HashTagManager.HashTag hashTag = getItem(position);

            TextView view = (TextView) convertView.findViewById(R.id.hashtag_item_text);
            if (view != null) {
                view.setText(hashTag.mText);
            }

            View editView = convertView.findViewById(R.id.click_edit);
            if (editView != null) {
                // The item is stored on the view so that one shared edit listener can tell which
                // tag to open.
                editView.setTag(hashTag);
                editView.setOnClickListener(mOnEditClickListener);
            }

            View removeView = convertView.findViewById(R.id.click_remove);
            if (removeView != null) {
                // Set again on every bind, because a recycled row may now show a different
                // position.
                removeView.setTag(position);
                removeView.setOnClickListener(mOnRemoveClickListener);
            }

            return convertView;
        }
    }

    private View.OnClickListener mOnEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            HashTagManager.HashTag hashTag = (HashTagManager.HashTag) tag;

            if (hashTag != null) {
                Intent intent = new Intent(HashTagListFragment.this.getActivity(), HashTagInputActivity.class);
                // Passing the tag as an extra opens the input screen in edit mode for this entry.
                intent.putExtra(HashTagInputActivity.KEY_HASHTAG_INPUT_EDIT, hashTag);
                HashTagListFragment.this.getActivity().startActivity(intent);
            }
        }
    };

    private View.OnClickListener mOnRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Unboxes the Integer position stored by getView.
            mDeleteIndex = (int) tag;
            // Kept in a field so that onPause can cancel it.
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.dialog_message_delete_confirm)
                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletion goes through the list view, not the adapter, so the remove
                            // listener updates the adapter, the checked state and the changed flag
                            // together.
                            HashTagListFragment.this.getListView().removeItem(mDeleteIndex);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    };

    private OnFragmentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        debugLog("onAttach");

        // The host activity must implement OnFragmentListener; any other context throws at attach
        // time.
        if (context instanceof OnFragmentListener) {
            mListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        debugLog("onDetach");
        // Cleared so that done() after detach does not call into the old activity.
        mListener = null;
        super.onDetach();
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }
}

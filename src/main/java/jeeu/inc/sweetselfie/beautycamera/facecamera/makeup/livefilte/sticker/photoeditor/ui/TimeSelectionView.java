/*
 * Shows a foldable grid of time-stamp styles for the user to pick one. Adapter position 0 is a
 * "none" cell, and each later position shows one entry of the shared mTimeStamps list, drawn for
 * the shared mCurrentDate. Two toggles switch taps between removing and editing stamps, and an add
 * button opens TimeAddDialog. Every add, edit or delete is written back through
 * TimeStampManager.storeTimeStampList, and selection changes go to OnTimeSelectionListener. While
 * the panel is open, a TimeTickHelper callback refreshes the date and redraws the cells.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Date;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.TimeStampManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.TimeTickHelper;

public class TimeSelectionView extends LinearLayout implements AdapterView.OnItemClickListener {
    private static final String TAG = "TimeSelectionView";

    public static interface OnTimeSelectionListener {
        /**
         * The stamp is null when position 0 ("none") is chosen. Every call in this class passes
         * notify as true.
         */
        public void onTimeStampChanged(TimeStampManager.TimeStamp timeStamp, int position, boolean notify);
    }

    private GridView mGridView;
    private View mAddButton;
    private ToggleButton mRemoveToggle;
    private ToggleButton mEditToggle;
    /**
     * The logical open state. It changes at once, while the View's own visibility stays VISIBLE
     * until the close animation has finished.
     */
    private boolean mIsVisible = false;

    private Animation mAniOpen;
    private Animation mAniClose;
    
    /**
     * One instant shared by every cell, so a redraw shows all stamps at the same time. It is
     * refreshed by the tick, by opening the panel and after a delete.
     */
    private Date mCurrentDate;
    private TimeTickHelper mTimeTickHelper;
    private ArrayList<TimeStampManager.TimeStamp> mTimeStamps;

    private OnTimeSelectionListener mListener;
    private TimeAddDialog mTimeAddDialog;
    private AlertDialog mAlertDialog;

    /**
     * Both toggles share this listener, so a change to either one redraws the cells to show or
     * hide badges and fading, then resets which buttons are enabled.
     */
    private CompoundButton.OnCheckedChangeListener mEditModeChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            update();
            updateEditableButtons();
        }
    };

    /**
     * The date is refreshed on every tick, but cells are only redrawn while the view is VISIBLE.
     * That includes the short close animation.
     */
    private Runnable mTimeTick = new Runnable(){
        @Override
        public void run() {
            mCurrentDate = new Date();
            if(getVisibility() == View.VISIBLE) {
                update();
            }
        }
    };

    /**
     * Filled in the constructor with the display size, so cell width comes from the whole screen
     * width, not this view's width. The constructor casts the context to Activity, so the view
     * must be inflated with an Activity context.
     */
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private TimeListAdapter mAdapter;

    public TimeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mAdapter = new TimeListAdapter(context);
    }

    public void setListener(OnTimeSelectionListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null checks stop a re-attach from looking views up and registering listeners again;
        // updateEditableButtons dereferences these views, so setTimeStamps must not run before
        // attach.
        if(mGridView == null) {
            mGridView = (GridView)findViewById(R.id.time_selection_list);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
        }
        if(mAddButton == null) {
            mAddButton = findViewById(R.id.btn_add_time);
            mAddButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getCount() is mTimeStamps.size() + 1, which is exactly the adapter position the
                    // new stamp will get once appended; with 3 stamps, count is 4 and the new
                    // stamp lands at mTimeStamps index 3, position 4.
                    showTimeStampAddDialog(null, mGridView.getCount());
                    if(mRemoveToggle.isChecked()) {
                        mRemoveToggle.setChecked(false);
                    }
                    if(mEditToggle.isChecked()) {
                        mEditToggle.setChecked(false);
                    }
                }
            });
        }
        if(mRemoveToggle == null) {
            mRemoveToggle = (ToggleButton)findViewById(R.id.btn_remove_time);
            mRemoveToggle.setOnCheckedChangeListener(mEditModeChanged);
        }
        if(mEditToggle == null) {
            mEditToggle = (ToggleButton)findViewById(R.id.btn_edit_time);
            mEditToggle.setOnCheckedChangeListener(mEditModeChanged);
        }
        // Unlike the lookups above, this listener is set again on every attach, replacing the
        // earlier one.
        findViewById(R.id.btn_fold_time).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible(false);
            }
        });
    }

    public void setTimeTickHelper(TimeTickHelper helper) {
        mTimeTickHelper = helper;
    }

    /**
     * The list is held by reference, so the adds and removes done here change the caller's list
     * too.
     */
    public void setTimeStamps(ArrayList<TimeStampManager.TimeStamp> timeStamps) {
        mTimeStamps = timeStamps;
        updateEditableButtons();
    }

    /**
     * A disabled button is drawn at half opacity. A null button is ignored.
     */
    private void enableButton(View button, boolean enable) {
        if(button == null) {
            return;
        }
        button.setEnabled(enable);
        if(enable) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.5f);
        }
    }

    /**
     * Remove mode is checked first, so it wins if both toggles are on. A toggle counts as active
     * only while it is visible. The toggles' visibility is only recomputed when neither mode is
     * active, so they stay shown throughout a mode.
     */
    private void updateEditableButtons() {
        if(mRemoveToggle.getVisibility() == View.VISIBLE && mRemoveToggle.isChecked()) {
            enableButton(mRemoveToggle, true);
            enableButton(mEditToggle, false);
            // dim add button
            mAddButton.setAlpha(0.5f);
        } else if(mEditToggle.getVisibility() == View.VISIBLE && mEditToggle.isChecked()) {
            enableButton(mEditToggle, true);
            enableButton(mRemoveToggle, false);
            // dim add button
            mAddButton.setAlpha(0.5f);
        } else {
            // undim add button
            mAddButton.setAlpha(1.0f);
            enableButton(mEditToggle, true);
            enableButton(mRemoveToggle, true);

            // The remove and edit toggles appear only when the list holds more stamps than
            // TimeStampManager's default count.
            if(mTimeStamps != null && mTimeStamps.size() > TimeStampManager.getDefaultCount()) {
                mRemoveToggle.setVisibility(View.VISIBLE);
                mEditToggle.setVisibility(View.VISIBLE);
            } else {
                mRemoveToggle.setVisibility(View.GONE);
                mEditToggle.setVisibility(View.GONE);
            }
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Calls that repeat the current state do nothing, so the tick callback is registered once per
     * opening. Closing turns off both toggles, so the panel always reopens with plain selection
     * taps.
     */
    public void setVisible(boolean isVisible) {
        if (isVisible != mIsVisible) {
            mIsVisible = isVisible;
            if(mIsVisible) {
                Log.d(TAG, "setVisible, VISIBLE");
                startAnimation(true);

                if(mTimeTickHelper != null) {
                    mTimeTickHelper.register(mTimeTick);
                }

                mCurrentDate = new Date();
                update();
            } else {
                Log.d(TAG, "setVisible, not VISIBLE");
                startAnimation(false);
                if(mTimeTickHelper != null) {
                    mTimeTickHelper.unregister(mTimeTick);
                }
                if(mRemoveToggle.isChecked()) {
                    mRemoveToggle.setChecked(false);
                }
                if(mEditToggle.isChecked()) {
                    mEditToggle.setChecked(false);
                }
            }
        }
    }

    /**
     * Opening makes the view visible before the grid grows. Closing shrinks the grid first, and
     * hides the view only from onAnimationEnd. Each animation is built once and reused. reset and
     * clearAnimation make every run start from its first frame.
     */
    private void startAnimation(boolean isOpen) {
        if(isOpen) {
            setVisibility(View.VISIBLE);
            if(mAniOpen == null) {
                // Width stays at 1, height grows from 0 to 1, pivoting on the top-left corner,
                // over 100 ms. fillAfter keeps the final frame.
                mAniOpen = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                mAniOpen.setFillAfter(true);
                mAniOpen.setDuration(100);
            }
            mAniOpen.reset();
            mGridView.clearAnimation();
            mGridView.startAnimation(mAniOpen);
        } else {
            if(mAniClose == null) {
                mAniClose = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                mAniClose.setFillAfter(true);
                mAniClose.setDuration(100);
                mAniClose.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.GONE);
                    }
                });
            }
            mAniClose.reset();
            mGridView.clearAnimation();
            mGridView.startAnimation(mAniClose);
        }
    }

    /**
     * Every cell is rebuilt through getView, which reads mCurrentPosition, mCurrentDate and the
     * toggle states at that moment.
     */
    public void update() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getPosition() {
        return mAdapter.mCurrentPosition;
    }

    /**
     * Valid positions run from 0 to the stamp count. With 3 stamps that is 0..3, and anything else
     * is ignored. This neither redraws nor notifies the listener; callers do that themselves.
     */
    public void setPosition(int position) {
        if(position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mAdapter.setCurrentPosition(position);
        mGridView.smoothScrollToPosition(position);
    }

    public class TimeListAdapter extends BaseAdapter {
        private Context mContext;

        /**
         * The adapter position of the selected cell, with 0 meaning "none". It does not follow
         * list changes by itself; onItemClick shifts it after deletes.
         */
        private int mCurrentPosition = 0;

        public TimeListAdapter(Context context) {
            mContext = context;
        }

        public void setCurrentPosition(int currentPosition) {
            mCurrentPosition = currentPosition;
        }

        public TimeStampManager.TimeStamp getTimeStamp(int position) {
            if(position <= 0 || mTimeStamps == null) {
                return null;
            }
            // Adapter position 0 is the "none" cell, so stamps sit one index lower in mTimeStamps;
            // for example, position 3 maps to mTimeStamps.get(2).
            return mTimeStamps.get(position - 1);
        }

        @Override
        public int getCount() {
            // One extra cell for "none"; the grid is empty until setTimeStamps is called.
            return mTimeStamps != null ? (mTimeStamps.size() + 1) : 0;
        }

        @Override
        public Object getItem(int position) {
            return getTimeStamp(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout fl;
            ImageView imageView;

            int numsOfColumn = mGridView.getNumColumns();
            // For example, a 1080 px wide display with 4 columns gives 270 px cells. getNumColumns
            // can be 0 or negative before layout, so 1 is used then to avoid dividing by zero.
            int cellSize = mMetrics.widthPixels / (numsOfColumn > 0 ? numsOfColumn : 1);

            // Size is only set on new frames. Recycled frames keep the size from when they were
            // first made.
            if(convertView == null) {
                fl = new FrameLayout(mContext);
                // With a 270 px cell, the height is (int)(270 * 0.55) = 148 px.
                fl.setLayoutParams(new AbsListView.LayoutParams(cellSize, (int) (cellSize * 0.55f)));
            } else {
                fl = (FrameLayout) convertView;
            }

            // The image is looked up by id and only created on a frame's first use, so a recycled
            // frame reuses its child.
            imageView = (ImageView) fl.findViewById(R.id.time_selection_cell_image);
            if(imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setId(R.id.time_selection_cell_image);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                fl.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if(position == 0) {
                // The "none" icon is inset by a tenth of the cell, for example 27 px for a 270 px
                // cell.
                int padding = cellSize / 10;
                imageView.setPadding(padding, padding, padding, padding);
            } else {
                imageView.setPadding(1, 1, 1, 1);
            }

            TimeStampManager.TimeStamp stamp = getTimeStamp(position);
            // Only editable stamps get a badge. It is made lazily, a quarter of the cell in size
            // and pinned top-right, and shows a delete or an edit icon depending on which toggle
            // is on.
            if(stamp != null && stamp.isEditable()) {
                ImageView deleteIcon = (ImageView) fl.findViewById(R.id.time_selection_cell_delete);
                fl.setAlpha(1.0f);

                if(isEditMode()) {
                    if(deleteIcon == null) {
                        int size = cellSize / 4;
                        deleteIcon = new ImageView(mContext);
                        deleteIcon.setId(R.id.time_selection_cell_delete);
                        deleteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        fl.addView(deleteIcon, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
                    }
                    if(mRemoveToggle.isChecked()) {
                        deleteIcon.setImageResource(R.drawable.ic_delete_date_indicator);
                    } else {
                        deleteIcon.setImageResource(R.drawable.ic_edit_date_indicator);
                    }
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    if(deleteIcon != null) {
                        deleteIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // Cells that cannot be edited, including "none", are faded while a remove or edit
                // mode is active, and show no badge.
                View deleteIcon = fl.findViewById(R.id.time_selection_cell_delete);
                if(deleteIcon != null) {
                    deleteIcon.setVisibility(View.GONE);
                }
                if(isEditMode()) {
                    fl.setAlpha(0.4f);
                } else {
                    fl.setAlpha(1.0f);
                }
            }

            // The selected stamp is drawn in the highlight colour and the others in white. The
            // bitmap is rendered for mCurrentDate, which is set here if getView runs before
            // anything else has set it.
            boolean isCurrent = (mCurrentPosition == position);
            if(position > 0) {
                TimeStampManager.TimeStamp ts = (TimeStampManager.TimeStamp)getItem(position);

                if(mCurrentDate == null) {
                    mCurrentDate = new Date();
                }
                fl.getTag();

                int fontColor = isCurrent ? 0xFFF4A8D9 : 0xFFFFFFFF;
                ts.isEqualFontColor(fontColor);
                if(imageView != null) {
                    imageView.setImageBitmap(ts.getTimeStampBitmap(getContext(), mCurrentDate, fontColor));
                }
                fl.setTag(mCurrentDate);
            } else {
                // The "none" cell has no stamp to render and only switches between its selected
                // and plain drawables.
                if(imageView != null) {
                    if(position == mCurrentPosition) {
                        imageView.setImageResource(R.drawable.ic_time_stamp_none_selected);
                    } else {
                        imageView.setImageResource(R.drawable.ic_time_stamp_none);
                    }
                }
            }
            return fl;
        }
    }

    /**
     * The dialog and its listener are built on the first call only. The listener therefore reads
     * the position and stamp back from the dialog, which show() sets on each call, rather than
     * from this method's parameters.
     */
    private void showTimeStampAddDialog(TimeStampManager.TimeStamp originalStamp, int position) {
        if(mTimeAddDialog == null) {
            mTimeAddDialog = new TimeAddDialog(getContext());
            mTimeAddDialog.setAddButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TimeAddDialog ta = (TimeAddDialog)dialog;
                    String text = ta.getTitle();
                    Date date = ta.getDate();
                    boolean isShowTargetDate = ta.isShowTargetDate();
                    boolean isStartFromToday = ta.isStartFromToday();
                    int position = ta.getPosition();
                    TimeStampManager.TimeStamp oldStamp = ta.getTimeStamp();
                    TimeStampManager.TimeStamp newStamp;
                    // Editing changes the stamp in place, so its position and the selection stay
                    // valid without being shifted.
                    if(oldStamp != null) {
                        newStamp = oldStamp;
                        newStamp.update(text, date, isShowTargetDate, isStartFromToday);
                        newStamp.resetFontColor();
                        update();
                    } else {
                        // A new stamp is appended and selected. Its position is the old getCount,
                        // which is exactly size after the add, so setPosition accepts it.
                        newStamp = new TimeStampManager.TimeStamp(text, date, isShowTargetDate, isStartFromToday);
                        mTimeStamps.add(newStamp);
                        update();
                        setPosition(position);
                    }
                    // Both paths are stored. The buttons are refreshed because an add can push the
                    // list over the default count and reveal the toggles.
                    TimeStampManager.storeTimeStampList(getContext(), mTimeStamps);
                    updateEditableButtons();

                    // The listener hears about a change only when it touches the selected cell.
                    // After an add this always holds, because the new stamp was just selected.
                    if(mAdapter.mCurrentPosition == position && mListener != null) {
                        mListener.onTimeStampChanged(newStamp, position, true);
                    }
                }
            });
        }
        mTimeAddDialog.show(originalStamp, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final TimeStampManager.TimeStamp ts = mAdapter.getTimeStamp(position);
        if(mRemoveToggle.isChecked()) {
            if (ts != null && ts.isEditable()) {
                mAlertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.dialog_message_delete_confirm)
                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the selected stamp is deleted, the selection falls back to
                            // "none"; when one before it is deleted, the selection moves up with
                            // it. Listeners are told before the list shrinks.
                            if(position == mAdapter.mCurrentPosition) {
                                setPosition(0);
                                if(mListener != null) {
                                    mListener.onTimeStampChanged(null, 0, true);
                                }
                            } else if(position < mAdapter.mCurrentPosition) {
                                // Example: deleting position 2 while position 4 is selected.
                                // getTimeStamp(4) is mTimeStamps[3] and selection moves to 3.
                                // After index 1 is removed, that same stamp sits at index 2, which
                                // is position 3.
                                int selected = mAdapter.mCurrentPosition;
                                setPosition(selected - 1);
                                if(mListener != null) {
                                    mListener.onTimeStampChanged(mAdapter.getTimeStamp(selected), selected - 1, true);
                                }
                            }
                            mTimeStamps.remove(ts);
                            TimeStampManager.storeTimeStampList(getContext(), mTimeStamps);
                            updateEditableButtons();
                            update();
                            mCurrentDate = new Date();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            }

            // The toggle is cleared straight after the tap, before the dialog is answered, so
            // remove mode covers a single tap. Tapping a cell that is not editable just leaves the
            // mode.
            mRemoveToggle.setChecked(false);
        } else if (mEditToggle.isChecked() || (ts != null && ts.needInputDate())) {
            if (ts != null && ts.isEditable()) {
                showTimeStampAddDialog(ts, position);
            }

            mEditToggle.setChecked(false);
        } else {
            // Tapping "none" sends the listener a null stamp with position 0.
            setPosition(position);
            update();

            if(mListener != null) {
                mListener.onTimeStampChanged(mAdapter.getTimeStamp(position), position, true);
            }
        }
    }

    private boolean isEditMode() {
        // Both toggles are null-checked because getView can run before onAttachedToWindow has
        // found them. Unlike updateEditableButtons, this ignores whether the toggles are visible.
        return ((mRemoveToggle != null && mRemoveToggle.isChecked()) || (mEditToggle != null && mEditToggle.isChecked()));
    }
}

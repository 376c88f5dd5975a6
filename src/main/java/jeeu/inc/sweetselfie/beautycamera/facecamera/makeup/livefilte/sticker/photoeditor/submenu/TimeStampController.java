/*
 * Connects the time-stamp button, a selection panel inflated on first use, and the
 * TimeStampRenderer that draws the chosen stamp. The constructor restores the saved selection from
 * AppSettings into the renderer; the panel's listener then pushes each choice to the renderer and
 * saves the position when told to notify. clear resets both panel and renderer, and onBackPressed
 * closes the coach overlay before the panel.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.TimeSelectionView;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.TimeStampRenderer;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.util.TimeTickHelper;

public class TimeStampController {
    private static final String TAG = "TimeStampController";

    private Activity mActivity;
    private ViewGroup mRootView;
    private TimeSelectionView mTimeSelectionView;
    private View mCoachTimeStampView;
    private View mTimeSelectionButton;
    private TimeStampRenderer mTimeStampRenderer;
    private TimeTickHelper mTimeTickHelper;

    /**
     * Saved selection read once in initUI and handed to the panel when it is first built; later
     * choices are not copied back here.
     */
    private int mPosition;

    public TimeStampController(Activity activity, ViewGroup rootView, TimeStampRenderer timeStampRenderer, TimeTickHelper timeTickHelper) {
        mActivity = activity;
        mRootView = rootView;
        mTimeStampRenderer = timeStampRenderer;
        mTimeTickHelper = timeTickHelper;
        initUI();
    }

    /**
     * Each camera start: the clock ticks PhotoUI.onPause dropped follow the shown stamp again.
     */
    public void initialize() {
        // Nothing happens when no stamp is set, so a cleared stamp stays cleared.
        if (mTimeStampRenderer != null && mTimeStampRenderer.getTimestamp() != null) {
            mTimeStampRenderer.setTimeStamp(mTimeStampRenderer.getTimestamp());
            mTimeStampRenderer.restoreDrawRectIfNeeded();
        }
    }

    /**
     * Runs from the constructor, so the root view must contain btn_time_selection or
     * setOnClickListener throws NullPointerException.
     */
    private void initUI() {
        mTimeSelectionButton = mRootView.findViewById(R.id.btn_time_selection);
        mTimeSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimeSelectionView == null) initTimeSelectionUI();

                mTimeSelectionView.setVisible(true);

                // The coach overlay shows only while the stored count is positive; writing 0
                // before inflating means later taps skip it.
                int count = AppSettings.readTimeStampNewIndicatorCountDown(mActivity);
                if (count > 0) {
                    AppSettings.writeTimeStampNewIndicatorCountDown(mActivity, 0);
                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    // With attachToRoot true, inflate returns mRootView itself, so the id lookup
                    // below searches the whole root.
                    final View view = inflater.inflate(R.layout.coach_timestamp_layout, mRootView, true);
                    if(view != null) {
                        mCoachTimeStampView = view.findViewById(R.id.coach_timestamp_container);
                        if(mCoachTimeStampView != null) {
                            mCoachTimeStampView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(mCoachTimeStampView != null) mCoachTimeStampView.setVisibility(View.GONE);
                                }
                            });

                        }
                    }
                }

                // Analytics events are sent on every tap, not only the first.
                FirebaseTracker.sendEvent(mActivity, "DdayMenu_Click");
                TandEvent.sendEvent(mActivity, "DdayMenu_Click");
            }
        });

        mPosition = AppSettings.readTimeStampSelected(mActivity);

        // the stored position is 1-based; 0 means no time stamp
        if (mPosition > 0 && mTimeStampRenderer != null) {
            int index = mPosition - 1;
            // For a stored value of 3 this reads list index 2 and applies it only when the list
            // has at least three entries; otherwise no stamp is shown.
            ArrayList<TimeStampManager.TimeStamp> list = TimeStampManager.loadTimeStampList(mActivity);
            if (list != null && index < list.size()) {
                mTimeStampRenderer.setTimeStamp(list.get(index));
                mTimeStampRenderer.restoreDrawRectIfNeeded();
                mTimeStampRenderer.setVisible(true);
            }
        }
    }

    /**
     * The null check makes repeated calls do nothing after the first; the listener is installed
     * before the saved position is applied.
     */
    public void initTimeSelectionUI() {
        if(mTimeSelectionView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            inflater.inflate(R.layout.time_selection_view, mRootView, true);
            mTimeSelectionView = (TimeSelectionView)mRootView.findViewById(R.id.time_selection_view);
            mTimeSelectionView.setTimeTickHelper(mTimeTickHelper);
            ArrayList<TimeStampManager.TimeStamp> list = TimeStampManager.loadTimeStampList(mActivity);
            mTimeSelectionView.setTimeStamps(list);
            mTimeSelectionView.setListener(new TimeSelectionView.OnTimeSelectionListener() {
                @Override
                public void onTimeStampChanged(TimeStampManager.TimeStamp timeStamp, int position, boolean notify) {
                    if (mTimeStampRenderer != null) {
                        mTimeStampRenderer.setTimeStamp(timeStamp);
                        // A null stamp hides the renderer.
                        mTimeStampRenderer.setVisible(timeStamp != null);
                        mTimeStampRenderer.updateDrawRect(null);
                    }
                    // When notify is false the choice is shown but not saved, so AppSettings keeps
                    // the earlier position.
                    if (notify) {
                        AppSettings.writeTimeStampSelected(mActivity, position);
                    }
                }
            });

            mTimeSelectionView.setPosition(mPosition);
        }
    }

    /**
     * Resets the panel to position 0 and the renderer to no stamp; this method itself writes
     * nothing to AppSettings.
     */
    public void clear() {
        if (mTimeSelectionView != null) {
            mTimeSelectionView.setPosition(0);
            mTimeSelectionView.update();
        }

        if (mTimeStampRenderer != null) {
            mTimeStampRenderer.setTimeStamp(null);
            mTimeStampRenderer.setVisible(false);
            mTimeStampRenderer.updateDrawRect(null);
        }
    }

    /**
     * Before the panel exists, the saved value stands in for its position.
     */
    public int getTimestampPosition() {
        if(mTimeSelectionView != null) return mTimeSelectionView.getPosition();
        else return AppSettings.readTimeStampSelected(mActivity);
    }

    /**
     * Closes the coach overlay first, then the panel; true means the back press was consumed.
     */
    public boolean onBackPressed() {
        if(mCoachTimeStampView != null && mCoachTimeStampView.getVisibility() == View.VISIBLE) {
            mCoachTimeStampView.setVisibility(View.GONE);
            return true;
        } else if(mTimeSelectionView != null && mTimeSelectionView.isVisible()) {
            mTimeSelectionView.setVisible(false);
            return true;
        }
        return false;
    }

    public void showTimeSelectionButton(boolean show) {
        if(show) mTimeSelectionButton.setVisibility(View.VISIBLE);
        else mTimeSelectionButton.setVisibility(View.GONE);
    }
}

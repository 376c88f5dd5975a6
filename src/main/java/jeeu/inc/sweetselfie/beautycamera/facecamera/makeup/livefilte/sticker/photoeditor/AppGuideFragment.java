/*
 * Presents a swipeable guide of six images with a page indicator and an optional bottom button,
 * and records the user's choice on leaving. The hosting activity sets mShowButtons through
 * showButtons before the view is built. onCreateView then builds the pager, the indicator and the
 * button. GuideAdapter serves the image views and, as the page listener, moves the indicator and
 * swaps the button image on the last page. The button, or hardware keys routed through onKeyDown,
 * opens a dialog whose two choices write true or false through AppSettings.writeAppGuideFirst and
 * then finish the activity.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.ViewPagerIndicator;

public class AppGuideFragment extends Fragment {
    private ViewPagerIndicator mIndicator;
    public static final String TAG = "AppGuideFragment";
    private ViewPager mPager;

    /**
     * Array order is page order. Its length sets the page count, the number of indicator entries
     * and the last page index, so six images give pages 0 to 5.
     */
    private int[] GUIDE_IMAGES = new int[] {
            R.drawable.app_guide_01, R.drawable.app_guide_02, R.drawable.app_guide_03,
            R.drawable.app_guide_04, R.drawable.app_guide_05, R.drawable.app_guide_06
    };

    public static AppGuideFragment newInstance() {
        AppGuideFragment fragment = new AppGuideFragment();
        return fragment;
    }

    /**
     * This flag is not saved with the fragment's state, so it must be set through showButtons on
     * every creation, before onCreateView runs. It is read there and on each page change.
     */
    boolean mShowButtons = false;

    public AppGuideFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built, and the fragment shows nothing.
        if (container == null) {
            Log.e(TAG, "container is null!");
            return null;
        }

        View v = inflater.inflate(R.layout.app_guide, container, false);


        mPager = (ViewPager)v.findViewById(R.id.pager);
        GuideAdapter adapter = new GuideAdapter(inflater);
        mPager.setAdapter(adapter);
        // The adapter also listens for page changes, so it can update the indicator and the
        // button.
        mPager.setOnPageChangeListener(adapter);

        LinearLayout page_indicator = (LinearLayout)v.findViewById(R.id.page_indicator);
        mIndicator = new ViewPagerIndicator();
        mIndicator.create(getActivity(), page_indicator, 0, GUIDE_IMAGES.length);

        final View btn = v.findViewById(R.id.btn_after_guide);
        // Visibility is set only once, here; later page changes only change the button's image.
        if (mShowButtons) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices finish the activity and differ only in the value written: "once
                // again" writes true and "don't remind" writes false. Dismissing the dialog
                // without a choice writes nothing and leaves the guide open.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.gotocam_title)
                        .setMessage(R.string.gotocam_message)
                        .setPositiveButton(R.string.once_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Activity activity = getActivity();
                                AppSettings.writeAppGuideFirst(activity, true);
                                activity.finish();
                            }
                        })
                        .setNegativeButton(R.string.dont_remind, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Activity activity = getActivity();
                                AppSettings.writeAppGuideFirst(activity, false);
                                activity.finish();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });

        return v;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // These hardware keys act as a press on the bottom button while it is shown. They are
            // consumed even when no button is found or shown, so the volume keys do not change the
            // volume here.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                View view = getView();
                // The layout's btn_after_guide must be an ImageView for this cast and for the one
                // in onPageSelected.
                ImageView btn = (ImageView)view.findViewById(R.id.btn_after_guide);
                if (btn != null && btn.getVisibility() == View.VISIBLE)
                    btn.callOnClick();
                return true;

            default:
                return false;
        }
    }

    public void showButtons(boolean show) {
        mShowButtons = show;
    }

    class GuideAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private LayoutInflater inflater;
        private View[] mViews;

        public GuideAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // All six views are built once and reused, so pages are never rebuilt. A view can have
            // only one parent, which is why destroyItem must remove it before it is added again.
            mViews = new ImageView[GUIDE_IMAGES.length];
            for (int i=0; i<GUIDE_IMAGES.length; ++i) {
                ImageView iv = new ImageView(getActivity());
                iv.setImageResource(GUIDE_IMAGES[i]);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mViews[i] = iv;
            }
        }

        @Override
        public int getCount() {
            return GUIDE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the view itself as the
            // page key.
            return (view == o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            View v = mViews[i];
            container.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            container.removeView((View)object);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            if (mIndicator != null)
                mIndicator.pageChanged(i);
            // This runs only while the button is shown. Pages 0 to 4 get the skip image, and page
            // 5, the last, gets the go-to-camera image because 5 < 6 - 1 is false.
            if (mShowButtons) {
                View v = getView();
                ImageView iv = (ImageView)v.findViewById(R.id.btn_after_guide);
                if (i < GUIDE_IMAGES.length-1)
                    iv.setImageResource(R.drawable.ic_skip);
                else
                    iv.setImageResource(R.drawable.btn_gotocam);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

}

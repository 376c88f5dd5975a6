/*
 * Shows the app guide screen by hosting one AppGuideFragment and passing it the intent's
 * show-buttons flag. Key presses go to that fragment before the default handling, and leaving with
 * Back records false through AppSettings.writeAppGuideFirst.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

public class AppGuideActivity extends Activity {
    /**
     * Intent extra read in onCreate; when it is absent the buttons stay hidden.
     */
    public static final String SHOW_GUIDE_BOTTOM_BUTTONS = "show_buttons";

    public static final int RESULT_OK = 0;
    public static final int RESULT_EXIT = 1;

    private boolean mShowButtons;

    public void setOnKeyBackPressedListener(onKeyBackPressedListener listener) {
        mOnKeyBackPressedListener = listener;
    }
    private onKeyBackPressedListener mOnKeyBackPressedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);

        mShowButtons = getIntent().getBooleanExtra(SHOW_GUIDE_BOTTOM_BUTTONS, false);

        // A recreated activity gets its guide fragment back from the fragment manager. It is given
        // the flag again, which it does not keep, before its view is created, and not added twice.
        AppGuideFragment restoredFragment = (AppGuideFragment)getFragmentManager().findFragmentByTag(AppGuideFragment.TAG);
        if (restoredFragment != null) {
            restoredFragment.showButtons(mShowButtons);
            return;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Add AppGuideFragment as guide app
        AppGuideFragment appGuideFragment = AppGuideFragment.newInstance();
        // The flag must be set before the commit, because the fragment reads it when it creates
        // its view.
        appGuideFragment.showButtons(mShowButtons);
        fragmentTransaction.add(R.id.app_guide_container, appGuideFragment, AppGuideFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The fragment consumes the keys it handles by returning true. Any other key, including
        // Back, falls through to the default Activity handling.
        AppGuideFragment appGuideFragment = (AppGuideFragment)getFragmentManager().findFragmentByTag(AppGuideFragment.TAG);
        if (appGuideFragment != null && appGuideFragment.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back writes the same false value as the fragment's "don't remind" dialog choice, then
        // finishes as usual.
        AppSettings.writeAppGuideFirst(this, false);
        super.onBackPressed();
    }

    public interface onKeyBackPressedListener {
        void onBackPressed();
    }
}

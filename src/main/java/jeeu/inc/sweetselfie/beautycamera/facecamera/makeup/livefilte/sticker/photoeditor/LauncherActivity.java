/*
 * Home screen that either sends the user straight to the camera or shows a menu of camera, video
 * or selfie, album, edit and settings buttons. onCreate chooses between the two. On the menu path,
 * a loading overlay is hidden after 2000 ms by mHideLoadingScreen. LauncherBannerListener, driven
 * by the banner fragment, can reschedule that hide and create mAdMixer through
 * LauncherBannerRunnable. Those helpers read mHandler, mHideLoadingScreen and mAdMixer directly,
 * so these fields are package-visible.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryActivity;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.AdMixerInterface;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads.BannerFragmentLarge;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.ApiHelper;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppContants;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

public class LauncherActivity extends FragmentActivity implements View.OnClickListener  {

    private static final String TAG = "LauncherActivity";
    Meri_Add_Wali_Class meraAD;
    /**
     * Stays null until LauncherBannerRunnable builds it after a banner callback, so onDestroy and
     * onBackPressed check it before use.
     */
    AdMixerInterface mAdMixer;


    public static final String SHOW_LOADING_SCREEN = "show_loading_screen";

    /**
     * Package-visible for LauncherBannerListener; onDestroy sets it to null, and the listener
     * treats null as the activity being gone.
     */
    Handler mHandler = new Handler();
    private AlertDialog mAlertDialog;
    private BannerFragmentLarge mBannerFragment;

    private boolean mIsActionMain = false;
    /**
     * Set only on the camera redirect, so the onDestroy that follows that finish() skips the
     * low-memory process kill.
     */
    private boolean mGuideProcessKill = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showLoadingScreen = getIntent().getBooleanExtra(SHOW_LOADING_SCREEN, true);
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_MAIN)) {
            mIsActionMain = true;
        }
        // Go straight to the camera when started from the launcher with "start with camera" set
        if (!(mIsActionMain && showLoadingScreen && AppSettings.checkAndRunAppGuide(this)
                || !mIsActionMain || !AppSettings.readStartWithCamera(this))) {
            // The test groups as !((main && loading && guide) || !main || !startWithCamera). The
            // redirect therefore needs a MAIN launch, start-with-camera set, and either the
            // loading screen off or checkAndRunAppGuide returning false. The guide check runs only
            // for MAIN launches with the loading screen on. Example: MAIN, loading on, guide true
            // keeps the menu.
            mGuideProcessKill = true;
            launchMacaronCam(true);
            finish();
            // Returning skips setContentView and all menu setup; onDestroy still runs after this
            // finish, and it touches no views.
            return;
        }

        setContentView(R.layout.activity_launcher);
        // The fragment lives in this layout, so the lookup must follow setContentView; its
        // listener shortens the overlay and triggers ad mixer creation.
        mBannerFragment = (BannerFragmentLarge) getSupportFragmentManager().findFragmentById(R.id.banner_fragment);
        mBannerFragment.setBannerFragmentListener(new LauncherBannerListener(this));
        
        meraAD = new Meri_Add_Wali_Class(LauncherActivity.this);

        findViewById(R.id.btn_macaron_cam).setOnClickListener(this);
        findViewById(R.id.btn_macaron_video).setOnClickListener(this);
        findViewById(R.id.btn_macaron_album).setOnClickListener(this);
        findViewById(R.id.btn_macaron_selfie).setOnClickListener(this);
        findViewById(R.id.btn_macaron_edit).setOnClickListener(this);
        findViewById(R.id.btn_macaron_ad).setOnClickListener(this);

        findViewById(R.id.btn_setting).setOnClickListener(this);

        Typeface titleFont = Typeface.createFromAsset(getAssets(), "hype.ttf");
        Typeface tf = Typeface.createFromAsset(getAssets(), "NanumSquareOTFExtraBold.otf");

        ((TextView) findViewById(R.id.launcher_title)).setTypeface(titleFont);

        ((TextView) findViewById(R.id.label_macaron_cam)).setTypeface(tf);
        ((TextView) findViewById(R.id.label_macaron_video)).setTypeface(tf);
        ((TextView) findViewById(R.id.label_macaron_album)).setTypeface(tf);
        ((TextView) findViewById(R.id.label_macaron_selfie)).setTypeface(tf);
        ((TextView) findViewById(R.id.label_macaron_edit)).setTypeface(tf);

        // Only one of the video and selfie buttons stays visible: video when recording is
        // supported, selfie otherwise.
        if (ApiHelper.SUPPORT_VIDEO_RECORDING) {
            findViewById(R.id.btn_macaron_selfie).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_macaron_video).setVisibility(View.GONE);
        }

        if (showLoadingScreen) {
            if (mHandler != null) {
                showLoadingScreen(true);
                // Fallback hide; LauncherBannerListener replaces it with a 500 ms hide if the
                // banner loads while the overlay is still visible.
                mHandler.postDelayed(mHideLoadingScreen, 2000);
            }
        } else {
            showLoadingScreen(false);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "destroy");

        if (mHandler != null) {
            // Removing the pending hide keeps it from calling findViewById after destruction, and
            // nulling the handler silences later banner callbacks.
            mHandler.removeCallbacks(mHideLoadingScreen);
            mHandler = null;
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        if (mAdMixer != null) {
            mAdMixer.onDestroy();
        }

        super.onDestroy();

        // Skipped on the camera-redirect path, where mGuideProcessKill was set before finish().
        if (!mGuideProcessKill)            // process kill.
            AppUtil.processKillLowMemory();
    }

    @Override
    public void onLowMemory() {
        AppContants.setWarningLowMemory(this, true);
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // When the mixer shows its exit dialog the back press is consumed; otherwise default
        // handling finishes the activity.
        if (mAdMixer != null && mAdMixer.showExitDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
                launchSettings();
                break;
            case R.id.btn_macaron_cam:
                launchMacaronCam(false);
                break;
            case R.id.btn_macaron_video:
                launchMacaronVideo();
                break;
            case R.id.btn_macaron_selfie:
                launchMacaronSelfie();
                break;
            case R.id.btn_macaron_edit:
                // Only the edit and album buttons ask meraAD for an interstitial, which shows only
                // if one is loaded and ads are enabled.
                launchMacaronEdit();
                meraAD.ADD_Chalao();
                break;
            case R.id.btn_macaron_album:
                launchMacaronAlbum();
                meraAD.ADD_Chalao();
                break;
        }
    }

    Runnable mHideLoadingScreen = new Runnable() {
        @Override
        public void run() {
            showLoadingScreen(false);
        }
    };

    private void showLoadingScreen(boolean show) {
        findViewById(R.id.loading_screen).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The redirect passes true, adding NEW_TASK so the camera starts in a fresh cleared task while
     * this launcher finishes; the menu button passes false.
     */
    private void launchMacaronCam(boolean isNewTaskFlag) {
        Intent i = new Intent(this, CameraActivity.class);
        if (isNewTaskFlag) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
    }

    private void launchMacaronVideo() {
        Intent i = new Intent(this, jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera2.CameraActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void launchMacaronSelfie() {
        Intent i = new Intent(this, CameraActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same camera class as the photo button, distinguished only by the CAMERA_SELFIE extra set
        // to true.
        i.putExtra(CameraActivity.CAMERA_SELFIE, true);
        startActivity(i);
    }

    private void launchMacaronEdit() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setClass(this, GalleryActivity.class);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir");

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("edit", true);
        startActivity(i);
    }

    private void launchMacaronAlbum() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setClass(this, GalleryActivity.class);
        i.setType("*.*");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void launchSettings() {
        Intent i = new Intent(this, AppSettings.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private boolean isKorea() {
        return AppUtil.isKorean(this);
    }
}

/*
 * Shows one captured or chosen photo full screen and lets the user save it to the gallery, delete
 * the saved copy, share it, change its frame style or logo, and leave. A ready bitmap comes in
 * through newInstance; otherwise LoadBitmapTask decodes the source URI off the main thread and
 * turns it upright. The result then goes through updateScreenBitmap, which draws frames and logo
 * in drawOverlay and hands it to setPhotoImage, which sizes the frame layout and posts the logo
 * view placement. One button serves as both save and delete, swapped by initSaveButton, and the
 * host's setSaveUri call ends a save by turning it into delete. The host activity must implement
 * OnFragmentListener, which performs the gallery save and is told when the fragment is finished.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.filtershow.FilterShowActivity;
import com.milevex.utils.DisplayUtil;

import java.io.File;
import java.io.IOException;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.CameraActivity;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.Storage;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif.ExifInterface;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.FilterController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.LogoController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.ScreenLayoutController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.SnsController;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.SubMenuListener;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.FixedAspectRatioFrameLayout;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.MultiToggleButton;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.RotateFrameLayout;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.RotateImageView;

public class PhotoViewFragment extends Fragment {
    public final static String TAG = "PhotoViewFragment";
    /**
     * Read by initPhotoFrame: FILTER shows a button that opens FilterShowActivity, MULTIFRAME
     * shows the frame-style toggle, and NONE shows neither.
     */
    public final static int EDIT_MODE_NONE = 0;
    public final static int EDIT_MODE_MULTIFRAME = 1;
    public final static int EDIT_MODE_FILTER = 2;

    public static final String VIEW_ACTION = "jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.action.VIEW";

    public static final String KEY_SOURCE_URI = "sourceUri";
    public static final String KEY_AUTO_SAVE = "autoSaveMode";
    public static final String KEY_GALLERY_MODE = "galleryMode";
    public static final String KEY_EDIT_MODE = "editMode";
    public static final String KEY_CAPTURE_COL_COUNT = "colCount";
    public static final String KEY_CAPTURE_ROW_COUNT = "rowCount";
    public final static String KEY_CLEAR_DEBUG_INFO_BACKGROUND = "debugInfoBackground";

    public static final int REQ_CODE_GALLERY_PICK = 1100;

    /**
     * Match the selected index of the btn_photo_frame toggle, which drawOverlay reads to pick the
     * frame colour.
     */
    private final int PHOTO_FRAME_NONE = 0;
    private final int PHOTO_FRAME_WHITE = 1;
    private final int PHOTO_FRAME_BLACK = 2;

    private Activity mActivity;
    private View mRootView;
    private ImageView mSaveDeleteButton;
    private RotateImageView mPhotoView;
    /**
     * Owned by this fragment: recycled when replaced in updateScreenBitmap and in onDestroy, so
     * callers must not keep using a bitmap passed to newInstance.
     */
    private Bitmap mScreenBitmap = null;
    private RectF mOriginalBounds = null;
    /**
     * Set from the EXIF rotation in doneLoadBitmap and subtracted from the source orientation when
     * the share copy is written.
     */
    private int mOriginalRotation = 0;
    private Uri mSourceUri = null;
    /**
     * Stays null until the host reports a finished save through setSaveUri; the delete listener
     * and the share choice both depend on it.
     */
    private Uri mSaveUri = null;
    private Uri mShareUri = null;
    /**
     * True while the button saves, meaning there are unsaved changes; done(boolean) asks for
     * confirmation only then, and the value survives recreation through onSaveInstanceState.
     */
    private boolean mIsSaveButton = false;
    private boolean mIsAutoSave = false;
    private boolean mIsGalleryMode = false;
    private int mEditMode = EDIT_MODE_NONE;
    /**
     * Grid counts handed to ScreenLayoutController.drawFrames when a frame style is on.
     */
    private int mRow = 1;
    private int mCol = 1;

    private LoadBitmapTask mLoadBitmapTask = null;
    private View mCloseButton;
    private LogoController mLogoController;
    private View mPhotoLogo;
    private RotateFrameLayout mPhotoContainer;
    private FixedAspectRatioFrameLayout mPhotoFrame;
    private TranslateAnimation mPhotoTranslateAnim;
    private FilterController mFilterController;
    private SnsController mSnsController;
    private GestureDetector mDetector;
    private OnFragmentListener mListener;
    /**
     * The posted logo runnable checks this, because it can run after the fragment has been
     * detached.
     */
    private boolean mIsAttached = false;
    /**
     * Kept so that a value set through setOrientation before the view exists is applied in
     * onCreateView.
     */
    private int mDeviceOrientation;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The host must implement the listener; any other host makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof OnFragmentListener) {
            mListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException	(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        mIsAttached = false;
        mListener = null;
        // Drops a pending logo placement so it does not run once the fragment is detached.
        if (mPhotoLogo != null) {
            mPhotoLogo.removeCallbacks(mPhotoLogoUpdate);
        }
        super.onDetach();
    }

    /**
     * Settings travel in the arguments bundle, but the bitmap lives only in a field, so a fragment
     * recreated from its arguments falls back to loading mSourceUri in onCreateView.
     */
    public static PhotoViewFragment newInstance(Activity activity, Uri uri, Bitmap bitmap, boolean autoSave, int editMode, int col, int row) {
        final PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SOURCE_URI, uri);
        args.putBoolean(KEY_AUTO_SAVE, autoSave);
        args.putInt(KEY_EDIT_MODE, editMode);
        args.putInt(KEY_CAPTURE_COL_COUNT, col);
        args.putInt(KEY_CAPTURE_ROW_COUNT, row);
        fragment.setArguments(args);
        // Scale the bitmap down to screen size and draw the logo on a mutable copy.
        if (bitmap != null) {
            Bitmap resize = BitmapUtils.resizeDownBySideLength(bitmap, getScreenImageSize(activity), false);
            // The same object coming back means no shrinking took place; copying it keeps the
            // caller's bitmap untouched, since this fragment later draws on mScreenBitmap and
            // recycles it.
            if (resize == bitmap) {
                resize = bitmap.copy(bitmap.getConfig(), true);
            }
            LogoController.drawLogo(activity, resize);
            fragment.mScreenBitmap = resize;
        }
        return fragment;
    }

    /**
     * Called by the host when a save ends; a non-null URI turns the button into delete, and null
     * keeps it as save. Before onCreateView, initSaveButton returns early, so only mSaveUri
     * changes.
     */
    public void setSaveUri(Uri uri) {
        mSaveUri = uri;
        showLoadingBar(false);
        initSaveButton(mSaveUri == null);
    }

    /**
     * Converts the given degrees to a device orientation and turns the container; it may be called
     * before the view exists.
     */
    public void setOrientation(int degrees) {
        mDeviceOrientation = DisplayUtil.getDeviceOrientation(degrees);
        if (mPhotoContainer != null) {
            mPhotoContainer.setOrientation(mDeviceOrientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Without arguments the field defaults stay. newInstance never puts KEY_GALLERY_MODE, so
        // on that path mIsGalleryMode stays false.
        Bundle args = getArguments();
        if (args != null) {
            mSourceUri =  args.getParcelable(KEY_SOURCE_URI);
            mIsAutoSave = args.getBoolean(KEY_AUTO_SAVE, mIsAutoSave);
            mIsGalleryMode = args.getBoolean(KEY_GALLERY_MODE, mIsGalleryMode);
            mEditMode = args.getInt(KEY_EDIT_MODE, mEditMode);
            mCol = args.getInt(KEY_CAPTURE_COL_COUNT, mCol);
            mRow = args.getInt(KEY_CAPTURE_ROW_COUNT, mRow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        mRootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
        // All touches on the root go to the gesture detector, where a horizontal fling acts like
        // back.
        mRootView.setOnTouchListener(mOnTouchListener);

        mPhotoContainer = (RotateFrameLayout) mRootView.findViewById(R.id.photo_container);
        mPhotoView = (RotateImageView) mRootView.findViewById(R.id.photoView);
        mPhotoFrame = (FixedAspectRatioFrameLayout) mRootView.findViewById(R.id.photoFrame);
        // Tapping the photo frame acts like the back key: it closes an open submenu first,
        // otherwise it exits.
        mPhotoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPhotoLogo = mRootView.findViewById(R.id.photo_logo);

        mCloseButton = mRootView.findViewById(R.id.btn_close);
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done(true);
                }
            });
        }

        mDetector = new GestureDetector(mActivity, mGestureListener);
        
        // On a fresh start, auto-save mode begins with the delete button because the photo is
        // already being saved, and other modes begin with save; after recreation the last state is
        // kept.
        if (savedInstanceState == null) {
            initSaveButton(!mIsAutoSave);
        } else {
            initSaveButton(savedInstanceState.getBoolean("isSaveButton", !mIsAutoSave));
        }

        // The button must be set up before showLoadingBar can hide it, and the logo controller
        // must exist before setPhotoImage so that the logo placement gets posted.
        initGalleryMode();

        initPhotoFrame();

        initLogoController();

        initSnsController();

        // Loading shows only while an auto save is still waiting for its saved URI.
        showLoadingBar(mIsAutoSave && mSaveUri == null);
        // A ready bitmap is shown at once; otherwise the source is decoded in the background, and
        // with neither nothing is shown.
        if (mScreenBitmap != null) {
            mPhotoContainer.setOrientation(mDeviceOrientation);
            setPhotoImage(mScreenBitmap);
        } else if (mSourceUri != null) {
            startLoadBitmap(mSourceUri);
        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key.
        outState.putBoolean("isSaveButton", mIsSaveButton);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy");
        // cancel(false) lets a running decode finish, and the task then frees its own result
        // instead of delivering it.
        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel(false);
            mLoadBitmapTask = null;
        }
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        if (mPhotoView != null) {
            mPhotoView.setImageBitmap(null);
        }
        if (mScreenBitmap != null) {
            if (!mScreenBitmap.isRecycled()) {
                mScreenBitmap.recycle();
            }
            mScreenBitmap = null;
        }
        super.onDestroy();
    }

    private void initGalleryMode() {
        if (mIsGalleryMode) {
        }
    }

    /**
     * Lifts the photo by offsetY, a negative number, so a submenu does not cover it. The frame
     * jumps at once through translationY while the animation starts at -offsetY, so the photo
     * seems to stay put, then after 300 ms it slides up over 100 ms. For example, offsetY -200
     * moves the frame up by 200 pixels.
     */
    private void startPhotoTranslateAnim(int offsetY) {
        if (mPhotoFrame == null) {
            return;
        }
        // A running slide is stopped first so that two do not stack.
        if (mPhotoTranslateAnim != null && mPhotoTranslateAnim.hasStarted()) {
            mPhotoTranslateAnim.cancel();
        }
        // Made again each time, as the offset may differ from the last one.
        mPhotoTranslateAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, -offsetY,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        int duration = 100;
        mPhotoTranslateAnim.setDuration(duration);
        mPhotoTranslateAnim.setStartOffset(300);
        mPhotoFrame.setTranslationY(offsetY);
        mPhotoFrame.startAnimation(mPhotoTranslateAnim);
    }

    private void initLogoController() {
        if (mPhotoLogo == null) {
            return;
        }
        // With the logo setting off, no controller is made, so drawOverlay also leaves the logo
        // off the bitmap.
        boolean showLogo = AppSettings.getBoolean(mActivity,
                "app_pref_settings_logo_key");
        if (!showLogo) {
            mPhotoLogo.setVisibility(View.GONE);
            return;
        }
        mLogoController = new LogoController(mActivity, mRootView);
        mLogoController.initialize();
        if (mIsGalleryMode) {
            mLogoController.hideCloseButton();
        }
        mLogoController.setLogoChangedListener(new SubMenuListener.OnLogoChangedListener() {
            @Override
            public void onLogoChanged(int value) {
                // The source is reloaded so that the new logo is drawn on a fresh bitmap rather
                // than over the old one, and the change counts as unsaved.
                startLoadBitmap(mSourceUri);
                initSaveButton(true);
                enableSave(true);
            }
        });
        mLogoController.setOnSubMenuListener(new SubMenuListener.OnSubMenuVisibilityChangedListener() {
            @Override
            public void OnSubMenuVisibilityChanged(View v, boolean visible) {
                // Measures how far the submenu's top overlaps the photo's bottom edge. For
                // example, photo bottom 900 plus a visible top bar of 100 gives 1000; a menu top
                // at 800 gives -200, and the photo slides up by 200.
                if(visible) {
                    int offsetY = getScreenBitmapBottom();
                    View topBarLayout = mRootView.findViewById(R.id.top_bar);
                    if (topBarLayout.getVisibility() == View.VISIBLE) {
                        offsetY += topBarLayout.getHeight();
                    }
                    offsetY = (int) v.getY() - offsetY;
                    if (offsetY < 0) {
                        startPhotoTranslateAnim(offsetY);
                    }
                } else {
                    // A hidden submenu puts the photo back at once, without animation.
                    mPhotoFrame.setTranslationY(0);
                }

            }
        });
    }

    /**
     * Gives the y of the displayed image's bottom edge within the photo view, with the image
     * fitted and centred. For example, a 1000x750 bitmap in a 1080x1000 view scales by 1.08 to 810
     * high; the top gap is 95 and the result is 905.
     */
    private int getScreenBitmapBottom() {
        if (mScreenBitmap == null) {
            return 0;
        }

        float scale = getScreenBitmapScale();
        int h_top = (mPhotoView.getHeight() - (int)(mScreenBitmap.getHeight()*scale))/2;
        return mPhotoView.getHeight() - h_top;
    }

    private void initSnsController() {
        mSnsController = new SnsController(mActivity, mRootView);
        mSnsController.initialize();
        if (mIsGalleryMode) {
            mSnsController.hideCloseButton();
        }
        mSnsController.setOnShareIntentListener(new SubMenuListener.OnShareIntentListener() {
            @Override
            public boolean onReadyToShare() {
                // Sharing is refused while the button is hidden, that is, while a load or save is
                // running.
                if (mSaveDeleteButton.getVisibility() == View.VISIBLE) {
                    // Because && binds tighter than ||, a temp copy is written when there are
                    // unsaved edits or nothing has been saved yet; otherwise the saved gallery
                    // item is shared directly.
                    if (mSaveDeleteButton.isEnabled() && mIsSaveButton || mSaveUri == null) {
                        // A fixed name in the external cache, so each share overwrites the last
                        // copy.
                        File outputFile = new File(mActivity.getExternalCacheDir(), sTempShareFilename);
                        // Save exif data as share-temp.jpg
                        ExifInterface exif = new ExifInterface();
                        try {
                            final File sourceFile = ImageUtil.getLocalFileFromUri(mActivity, mSourceUri);
                            exif.readExif(sourceFile.getAbsolutePath());
                            // A reloaded photo is already turned upright.
                            exif.setOrientation(exif.getOrientation() - mOriginalRotation);
                            exif.writeExif(mScreenBitmap, outputFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Any failure reports that the share is not ready, so no share goes
                            // ahead.
                            return false;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            return false;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            return false;
                        }
                        // The authority must match a FileProvider declared as the package name
                        // plus ".fileprovider", or this throws IllegalArgumentException.
                        mShareUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", outputFile);
                    } else {
                        mShareUri = mSaveUri;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public Uri getShareUri() {
                return mShareUri;
            }
        });
    }

    private void initPhotoFrame() {
        // The filter button sends the source URI with read permission and mirrors this window's
        // fullscreen flag. The result is requested with code 0, and onActivityResult here only
        // calls super.
        if (mEditMode == EDIT_MODE_FILTER) {
            View btn = mRootView.findViewById(R.id.btn_filter);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setClass(mActivity, FilterShowActivity.class);
                    intent.setDataAndType(mSourceUri, "image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("launch-fullscreen", (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                    intent.putExtra("edit_filter_mode", true);
                    intent.putExtra("edit_filter_default_id", 130);
                    mActivity.startActivityForResult(intent, 0);
                }
            });
        } else if (mEditMode == EDIT_MODE_MULTIFRAME) {
            MultiToggleButton button = (MultiToggleButton) mRootView.findViewById(R.id.btn_photo_frame);
            button.setVisibility(View.VISIBLE);
            button.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int index, boolean isUserInteraction) {
                    startLoadBitmap(mSourceUri);
                    initSaveButton(true);
                    enableSave(true);

                    switch (index) {
                        case PHOTO_FRAME_NONE:
                            break;
                        case PHOTO_FRAME_WHITE:
                            break;
                        case PHOTO_FRAME_BLACK:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Takes the long-to-short side ratio, at least 4:3, and a screen height capped at 16:9 of its
     * width. If less than the minimum bottom bar would remain below the photo, the frame height is
     * fixed. For example, width 1080 caps height at 1920; a 16:9 image needs 1920, leaving 0, so
     * the frame becomes 1920 minus the minimum bar.
     */
    private void updatePhotoFrameLayout(float imageRatioHeightWidth) {
        // Above 4 to 3 ratio, fix the layout to 4 to 3 frame
        float ratio = Math.max(imageRatioHeightWidth, 1 / imageRatioHeightWidth);
        ratio = Math.max(ratio, 4f/3f);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = Math.min(metrics.heightPixels, width*16/9);

        int minBottomBarHeight = getResources().getDimensionPixelSize(R.dimen.photo_view_bottom_bar_min_height);
        if (height - (int)(width*ratio) < minBottomBarHeight) {
            ViewGroup.LayoutParams params = mPhotoFrame.getLayoutParams();
            params.height = height - minBottomBarHeight;
            params.width = 0;
            mPhotoFrame.setLayoutParams(params);
        }
        mPhotoFrame.setAspectRatio(1/ratio);
    }

    private void initSaveButton(boolean isSaveButton) {
        if (mRootView == null) {
            return;
        }
        // Also decides whether done(boolean) asks for confirmation; an early return above leaves
        // the flag unchanged.
        mIsSaveButton = isSaveButton;
        mSaveDeleteButton = (ImageView) mRootView.findViewById(R.id.btn_delete_or_save);
        if (isSaveButton) {
            mSaveDeleteButton.setImageResource(R.drawable.btn_save);
            mSaveDeleteButton.setOnClickListener(mSaveClickListener);
        } else {
            mSaveDeleteButton.setImageResource(R.drawable.ic_delete);
            mSaveDeleteButton.setOnClickListener(mDeleteClickListener);
        }
    }

    private void enableSave(boolean enabled) {
        mSaveDeleteButton.setEnabled(enabled);
    }

    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button turns into delete as soon as the host accepts the request; the saved URI
            // itself comes later through setSaveUri.
            if (saveToGallery()) {
                initSaveButton(false);
            }
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // There is nothing to delete until the host has reported the saved URI.
            if (mSaveUri == null) return;
            // Only a successful delete shows the toast and closes the fragment, with no
            // confirmation; a failed one leaves everything as it was.
            if (Storage.deleteImageWithResult(mActivity.getContentResolver(), mSaveUri)) {
                String message = getString(R.string.deleted);

                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                done();
            }
        }
    };

    /**
     * Passes the source, the current save URI (possibly null) and the EXIF rotation to the host.
     * The loading bar stays until setSaveUri ends it. Without a listener or a source, a
     * CameraActivity host shows a save-failed alert.
     */
    private boolean saveToGallery() {
        if (mListener != null && mSourceUri != null) {
            showLoadingBar(true);
            return mListener.saveToGallery(mSourceUri, mSaveUri, ImageLoader.getMetadataRotation(mActivity, mSourceUri));
        }
        if (mActivity instanceof CameraActivity) {
            ((CameraActivity)mActivity).showAlertSaveFailed("Post_Gallery", 1001);
        }
        return false;
    }

    /**
     * Swallows the centre, volume and camera keys so they do nothing else here; the action happens
     * on key up.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA: {
                return true;
            }
            default:
                return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA: {
                // Only the first event acts, so holding a key does not fire back again and again.
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Each controller gets first claim and returns true when it has used the back press; only when
     * none does is the exit, with confirmation, run.
     */
    public void onBackPressed() {
        if (mLogoController != null && mLogoController.onBackPressed()) {
            return;
        }
        if (mSnsController != null && mSnsController.onBackPressed()) {
            return;
        }
        if (mFilterController != null && mFilterController.onBackPressed()) {
            return;
        }
        done(true);
    }

    /**
     * A pending load is cancelled so only the newest result is shown; a null URI just shows the
     * cannot-load toast.
     */
    private void startLoadBitmap(Uri uri) {
        if (uri != null) {
            showLoadingBar(true);
            if (mLoadBitmapTask != null) {
                mLoadBitmapTask.cancel(false);
            }
            mLoadBitmapTask = new LoadBitmapTask();
            mLoadBitmapTask.execute(uri);
        } else {
            cannotLoadImage();
        }
    }

    /**
     * The field initialisers run on the main thread when startLoadBitmap builds the task, so the
     * context and size limit are taken then.
     */
    private class LoadBitmapTask extends AsyncTask<Uri, Void, Bitmap> {
        Context mContext = mActivity;

        int mBitmapSize = getScreenImageSize(mActivity);
        Rect mOriginalBounds = new Rect();
        int mOrientation = 0;

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Uri uri = params[0];
            // The decode is limited by the screen's long side, and the full image bounds are
            // recorded in mOriginalBounds.
            Bitmap loadedBitmap = ImageLoader.loadConstrainedBitmap(uri, mContext, mBitmapSize, mOriginalBounds, false);
            mOrientation = ImageLoader.getMetadataRotation(mContext, uri);

            // Turns the pixels by the EXIF rotation so the photo shows upright; for 90 degrees a
            // 4000x3000 decode becomes 3000x4000.
            if (loadedBitmap != null && mOrientation != 0) {
                Matrix m = new Matrix();
                m.preRotate(mOrientation);
                Bitmap orientedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight(), m, false);
                loadedBitmap.recycle();
                loadedBitmap = orientedBitmap;
            }

            // A cancelled task's result goes to onCancelled rather than onPostExecute, so it is
            // freed here.
            if (isCancelled()) {
                if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                    loadedBitmap.recycle();
                    loadedBitmap = null;
                }
            }
            return loadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled()) {
                if (result != null && !result.isRecycled()) {
                    result.recycle();
                }
                return;
            }
            // The integer bounds are copied into a RectF for doneLoadBitmap.
            doneLoadBitmap(result, new RectF(mOriginalBounds), mOrientation);
        }
    }

    /**
     * A missing or zero-sized bitmap shows a toast, marks the activity result as cancelled and
     * closes the fragment; otherwise the bitmap replaces the screen bitmap.
     */
    private void doneLoadBitmap(Bitmap bitmap, RectF bounds, int orientation) {
        showLoadingBar(false);

        mOriginalBounds = bounds;
        mOriginalRotation = orientation;

        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            Log.w(TAG, "couldn't load");
            cannotLoadImage();
            getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
            done();
        } else {
            updateScreenBitmap(bitmap);
        }
    }

    /**
     * The button is made INVISIBLE rather than GONE while loading, so it keeps its space but
     * cannot be pressed mid-operation.
     */
    private void showLoadingBar(boolean show) {
        View root = mRootView;
        if (root == null) {
            return;
        }
        View loadingView = root.findViewById(R.id.loading);
        if (show) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
            if (mSaveDeleteButton != null) {
                mSaveDeleteButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (mSaveDeleteButton != null) {
                mSaveDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A recycled bitmap is replaced by null. The logo placement is posted so it runs after layout,
     * once the view sizes are known, and any earlier pending one is removed first.
     */
    private void setPhotoImage(Bitmap bitmap) {
        if (mPhotoView != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
            } else {
                bitmap = null;
            }
            mPhotoView.setImageBitmap(bitmap);
            if (mPhotoContainer != null) {
                mPhotoContainer.setDrawableSize(bitmap.getWidth(), bitmap.getHeight());
            }
            if (mLogoController != null && mPhotoLogo != null) {
                mPhotoLogo.removeCallbacks(mPhotoLogoUpdate);
                mPhotoLogo.post(mPhotoLogoUpdate);
            }
            updatePhotoFrameLayout((float)bitmap.getHeight() / bitmap.getWidth());
        }
    }

    /**
     * The old bitmap is recycled before the new one is set, and the overlay is drawn into the new
     * bitmap before it is shown.
     */
    private void updateScreenBitmap(Bitmap bitmap) {
        if (mScreenBitmap != null && !mScreenBitmap.isRecycled()) {
            mScreenBitmap.recycle();
        }
        mScreenBitmap = bitmap;

        drawOverlay(bitmap, mPhotoView.getWidth(), mPhotoView.getHeight(), true);

        setPhotoImage(bitmap);
    }

    private Bitmap getScreenBitmap() {
        return mScreenBitmap;
    }

    /**
     * Fits the bitmap inside the view by scaling on whichever side limits it. For example, bitmap
     * 1000x750 (ratio 1.33) in view 1080x1500 (ratio 0.72) fits by width, giving 1080/1000 = 1.08.
     */
    private float getScreenBitmapScale() {
        float scale;
        float bitmapRatio = (float)mScreenBitmap.getWidth() / mScreenBitmap.getHeight();
        float previewRatio = (float)mPhotoView.getWidth() / mPhotoView.getHeight();
        if (bitmapRatio < previewRatio) {
            scale = (float)mPhotoView.getHeight() / mScreenBitmap.getHeight();
        } else {
            scale = (float)mPhotoView.getWidth() / mScreenBitmap.getWidth();
        }
        return scale;
    }

    /**
     * Draws onto a caller's bitmap using the current view size.
     */
    public void drawOverlay(Bitmap bitmap) {
        drawOverlay(bitmap, mPhotoView.getWidth(), mPhotoView.getHeight(), false);
    }

    private void drawOverlay(Bitmap bitmap, int viewWidth, int viewHeight, boolean includeLogo) {
        // 0.5 is used until the view has been measured. The scale turns the view-pixel stroke into
        // bitmap pixels: a short side of 1500 against a view short side of 1080 gives 1.389, so a
        // 10 px stroke becomes a margin of about 13.9.
        float scale = 0.5f;
        if(viewWidth > 0 && viewHeight >0) {
            scale = (float)Math.min(bitmap.getWidth(), bitmap.getHeight()) / Math.min(viewWidth, viewHeight);
        }

        // The toggle is looked up in every mode, so the layout must always contain it even when it
        // is not shown.
        MultiToggleButton button = (MultiToggleButton) mRootView.findViewById(R.id.btn_photo_frame);
        int selectedColor = button.getSelectIndex();
        if (selectedColor != PHOTO_FRAME_NONE) {
            // -1 is 0xFFFFFFFF, opaque white, which is used for the white style.
            int color = -1;
            if (selectedColor == PHOTO_FRAME_BLACK) {
                color = Color.BLACK;
            }
            float margin = getResources().getDimension(R.dimen.photo_frame_stroke_size) * scale;
            ScreenLayoutController.drawFrames(bitmap, mCol, mRow, color, margin);
        }

        // The logo is drawn only when the logo setting made a controller.
        if (mLogoController != null) {
            LogoController.drawLogo(mActivity, bitmap);
        }
    }

    /**
     * Places the logo view over the bottom-right part of the displayed image. It works out the
     * fitted, centred image rectangle inside the photo view, asks LogoController for the logo
     * rectangle in it, then sets the view's size and its right and bottom margins. For example, a
     * 1000x750 image in a 1080x1500 view shows 1080x810, with 345 above and below.
     */
    private Runnable mPhotoLogoUpdate = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted, so it may run after detach or before the views exist, and
            // then it does nothing.
            if (!mIsAttached || mPhotoView == null ||
                    mPhotoLogo == null) {
                Log.e(TAG, "failed to update photo logo");
                return;
            }
            final View logoView = mPhotoLogo;
            Resources res = getResources();
            final Drawable logoDrawable = res.getDrawable(R.drawable.macaron_logo_0);
            final Drawable imageDrawable = mPhotoView.getDrawable();
            if (imageDrawable != null) {
                final Rect frame = new Rect(0, 0, mPhotoView.getWidth(), mPhotoView.getHeight());
                final float frameRatio = (float)frame.width() / frame.height();

                int imageWidth;
                int imageHeight;
                float imageRatio = (float)imageDrawable.getIntrinsicWidth() / imageDrawable.getIntrinsicHeight();
                if (imageRatio < frameRatio) {
                    imageWidth = imageDrawable.getIntrinsicWidth()*frame.height()/imageDrawable.getIntrinsicHeight();
                    imageHeight = frame.height();
                } else {
                    imageWidth = frame.width();
                    imageHeight = imageDrawable.getIntrinsicHeight()*frame.width()/imageDrawable.getIntrinsicWidth();
                }
                int w_left = (frame.width() - imageWidth) / 2;
                int w_right = w_left;
                int h_top = (frame.height() - imageHeight) / 2;
                int h_bottom = h_top;
                frame.left = w_left;
                frame.right = frame.right - w_right;
                frame.top = h_top;
                frame.bottom = frame.bottom - h_bottom;

                final Rect logoRect = LogoController.getLogoRect(frame,
                        logoDrawable.getIntrinsicWidth(),
                        logoDrawable.getIntrinsicHeight());
                // The right margin is the side gap plus the logo's gap from the image's right
                // edge, and that same gap is used for the bottom margin along with the top gap.
                w_right = frame.right - logoRect.right;
                h_bottom = w_right;
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) logoView.getLayoutParams();
                layout.width = logoRect.width();
                layout.height = logoRect.height();
                layout.setMargins(0, 0, w_left + w_right, h_top + h_bottom);
                logoView.setLayoutParams(layout);
            }
        }
    };

    /**
     * Gives the display's long side in pixels, for example 1920 for 1080x1920, and bitmaps here
     * are limited to that side length.
     */
    private static int getScreenImageSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    private void cannotLoadImage() {
        String text = getString(R.string.cannot_load_image);
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the finish to the host; the fragment itself does nothing else.
     */
    private void done() {
        if (mListener != null) {
            mListener.onFragmentFinished(this);
        }
    }

    /**
     * Asks only when confirmation is wanted and changes are unsaved. "Save and exit" starts the
     * save and exits without waiting for its result, and cancelling the dialog also exits.
     */
    private void done(boolean confirm) {
        if (confirm && mIsSaveButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.unsaved).setTitle(R.string.save_before_exit);

            builder.setPositiveButton(R.string.save_and_exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveToGallery();
                            done();
                        }
                    });
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    done();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    done();
                }
            });
            builder.show();
        } else {
            done();
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            return mDetector.onTouchEvent(e);
        }
    };

    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        // The down is taken, or the view gets none of the gesture's later events and no fling.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Exits only when both the speed and the distance are more horizontal than vertical; for
        // example, dx 300 and dy 50 with a mostly horizontal speed counts.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            float absX = Math.abs(e1.getX() - e2.getX());
            float absY = Math.abs(e1.getY() - e2.getY());
            float absVX = Math.abs(velocityX);
            float absVY = Math.abs(velocityY);
            if (absVX > absVY && absX > absY) {
                onBackPressed();
                return true;
            }
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        // The tap is consumed and causes nothing more.
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private static final String sTempShareFilename = "share-temp.jpg";
}

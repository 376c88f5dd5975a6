/*
 * Screen for creating a hashtag, or editing the one passed in the intent, with its text, a box
 * style picked from a grid of circular swatches and a position picked from arrow icons. onCreate
 * reads the hashtag, fills the text field and the position icons, and posts the style-grid fill
 * until after layout so the grid width is known. Two click listeners keep one selected view per
 * group in mSelectedStyleView and mSelectedPositionView, and each view's tag carries its enum
 * value. Saving reads the stored list, updates the entry with the same id or inserts a new one at
 * the front, writes the list back and finishes.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.utils.DisplayUtil;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu.HashTagManager;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.ShapeUtil;

public class HashTagInputActivity extends AppCompatActivity {

    /**
     * Intent extra key for the serializable hashtag to edit; without it the screen creates a new
     * hashtag.
     */
    public static final String KEY_HASHTAG_INPUT_EDIT = "hashtag_input_edit";
    /**
     * Base offset in dp that moves the position icons away from the centre of their container.
     */
    private static final int OUTSIDE_POSITION = 50;

    private DisplayMetrics mMetrics;
    private AlertDialog mAlertDialog;
    private EditText mEditText;
    /**
     * Hashtag being edited, or null in create mode; it drives the title, the prefilled text and
     * the initial selections.
     */
    private HashTagManager.HashTag mHashtag;
    /**
     * Currently highlighted style swatch; its tag is the HashtagStyle that gets saved.
     */
    private View mSelectedStyleView;
    /**
     * Currently highlighted position icon; its tag is the HashTagPosition that gets saved.
     */
    private View mSelectedPositionView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMetrics = new DisplayMetrics();
        (getWindowManager().getDefaultDisplay()).getMetrics(mMetrics);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.hashtag_input_action_bar);

        setContentView(R.layout.activity_hashtag_input);

        // A missing extra yields null, which puts the screen in create mode.
        mHashtag = (HashTagManager.HashTag) getIntent().getSerializableExtra(KEY_HASHTAG_INPUT_EDIT);

        TextView title = (TextView) findViewById(R.id.hashtag_input_title);
        if (title == null || mHashtag == null) {
            title.setText(R.string.hashtag_input_title_new);
        } else {
            title.setText(R.string.hashtag_input_title_edit);
        }

        View save = findViewById(R.id.btn_ok);
        if (save != null) {
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputText = "";
                    if (mEditText != null) {
                        inputText = mEditText.getText().toString();
                    }

                    // An empty field shows a dialog instead of saving; after OK the field is
                    // refocused and sent a centre-key release.
                    if (inputText == null || inputText.length() <= 0) {
                        // Text is empty
                        mAlertDialog = new android.app.AlertDialog.Builder(HashTagInputActivity.this)
                                .setMessage(R.string.dialog_message_empty_title)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mEditText.requestFocus();
                                        mEditText.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                                    }
                                })
                                .show();
                        return;
                    }

                    HashTagManager.HashtagStyle style = HashTagManager.HashtagStyle.getDefault();
                    HashTagManager.HashTagPosition position = HashTagManager.HashTagPosition.getDefault();

                    // Defaults apply only before the posted style grid has been filled; after that
                    // both values come from the tags of the selected views.
                    if (mSelectedStyleView != null) {
                        style = (HashTagManager.HashtagStyle) mSelectedStyleView.getTag();
                        position = (HashTagManager.HashTagPosition) mSelectedPositionView.getTag();
                    }

                    ArrayList<HashTagManager.HashTag> hashTagList = CameraPreferences.readHashTagList(HashTagInputActivity.this);
                    // If the stored list reads as null, nothing is written and the screen stays
                    // open.
                    if (hashTagList != null) {
                        if (mHashtag != null) {
                            // Modify current hashtag
                            for (HashTagManager.HashTag hashtag : hashTagList) {
                                // Matching is by id only, so the edited entry keeps its place in
                                // the list.
                                if (hashtag.mId == mHashtag.mId) {
                                    hashtag.mText = inputText;
                                    hashtag.mStyle = style;
                                    hashtag.mPosition = position;
                                    break;
                                }
                            }
                        } else {
                            // Add new hashtag
                            int newId = HashTagManager.generateHashTagId(hashTagList);
                            // New hashtags go to index 0, so the newest appears first in the
                            // stored list.
                            hashTagList.add(0, new HashTagManager.HashTag(newId, inputText, style, position));
                            CameraPreferences.addNewHashtag(HashTagInputActivity.this, newId);
                        }
                        // The whole list is rewritten in both cases, then the screen closes.
                        CameraPreferences.writeHashTagList(HashTagInputActivity.this, hashTagList);
                        finish();
                    }
                }
            });
        }

        View back = findViewById(R.id.btn_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmExit();
                }
            });
        }

        // This runs after the listeners are set, but the listeners read mEditText only when
        // clicked.
        mEditText = (EditText) findViewById(R.id.hashtagInputText);
        if (mHashtag != null && mEditText != null) {
            mEditText.setText(mHashtag.mText);
        }

        // Position icons need no measured size, so they are filled at once, unlike the style grid.
        fillPositions();

        GridLayout boxLayout = (GridLayout) findViewById(R.id.hashtagBoxStyle);
        if (boxLayout != null) {
            // Before layout the grid width is 0; posting runs fillBoxStyles after the first layout
            // pass so getWidth returns the real width.
            boxLayout.post(new Runnable() {
                @Override
                public void run() {
                    fillBoxStyles();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling on pause keeps the empty-text dialog from staying attached while the activity
        // is not in the foreground.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
        }
    }


    @Override
    public void onBackPressed() {
        // confirmExit always finishes and returns true, so back closes the screen through finish
        // and skips the default handler.
        if (!confirmExit()) {
            super.onBackPressed();
        }
    }

    private boolean confirmExit() {
        finish();
        return true;
    }

    //---------------- Box Style --------------

    private View.OnClickListener mOnStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the previous view first keeps a single swatch selected at any time.
            if (mSelectedStyleView != null) {
                mSelectedStyleView.setSelected(false);
            }
            mSelectedStyleView = v;
            mSelectedStyleView.setSelected(true);
        }
    };

    private void fillBoxStyles () {
        GridLayout grid = (GridLayout) findViewById(R.id.hashtagBoxStyle);
        if (grid == null) {
            return;
        }

        // Cells fill the grid width evenly; for example a 700 px grid with 7 columns gives 100 px
        // cells.
        int cellSize = grid.getWidth() / grid.getColumnCount();
        if (cellSize <= 0) {
            // Fallback when the grid still has no width: one seventh of the screen width.
            cellSize = mMetrics.widthPixels / 7;
        }

        // With a 100 px cell the circle is 50 px, inset by 16 px of padding on every side, and
        // outlines are 2 px wide.
        int circleSize = cellSize / 2;
        int circleMargin = circleSize / 3;

        int strokeWidth = cellSize / 50;

        Bitmap bitmapShape;
        for (HashTagManager.HashtagStyle style : HashTagManager.HashtagStyle.values()) {
            ImageView imageView = new ImageView(this);
            imageView.setTag(style);

            if (style == HashTagManager.HashtagStyle.Style_None) {
                // The no-box choice is a transparent circle with a grey outline, rendered to a
                // bitmap so a label can be drawn on it.
                Drawable drawable = ShapeUtil.getCircleDrawable(Color.TRANSPARENT, strokeWidth, 0xFF8F8F8F, 10, 10);
                bitmapShape = ShapeUtil.drawableToBitmap(drawable, circleSize, circleSize);
                if (bitmapShape != null) {
                    final Canvas canvas = new Canvas(bitmapShape);
                    final float textSize = circleSize / 4.0f;

                    Paint textPaint = new Paint();
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    textPaint.setTextSize(textSize);
                    // The text is centred horizontally by the paint alignment; the baseline at
                    // (height + textSize) / 2 roughly centres it vertically, e.g. 31.25 px for a
                    // 50 px bitmap with 12.5 px text.
                    canvas.drawText("NO", (bitmapShape.getWidth()) / 2, (bitmapShape.getHeight() + textSize) / 2, textPaint);

                    imageView.setImageBitmap(bitmapShape);
                }
            } else if (style.isPattern()) {
                Drawable drawable = ShapeUtil.getCircleDrawable(style.getColor());
                bitmapShape = ShapeUtil.drawableToBitmap(drawable, circleSize, circleSize);
                if (bitmapShape != null) {
                    // Pattern styles get their pattern drawn into the colored circle bitmap, tiled
                    // or not as the style says.
                    ShapeUtil.drawPattern(this, bitmapShape, style.getPatternId(), style.isPatternRepeat());
                    imageView.setImageBitmap(bitmapShape);
                }
            } else {
                Drawable drawable;
                // Style_1 gets a grey outline in addition to its fill color; other plain styles
                // are a flat fill.
                if (style == HashTagManager.HashtagStyle.Style_1) {
                    drawable = ShapeUtil.getCircleDrawable(style.getColor(), strokeWidth, 0xFF8F8F8F);
                } else {
                    drawable = ShapeUtil.getCircleDrawable(style.getColor());
                }
                imageView.setImageDrawable(drawable);
            }

            addStyleToContainer(imageView, cellSize, cellSize, circleMargin);

            // In edit mode the saved style is preselected; in create mode Style_1 is.
            boolean isSelected = false;
            if (mHashtag != null) {
                isSelected = (mHashtag.mStyle == style);
            } else { // Default Box
                isSelected = (style == HashTagManager.HashtagStyle.Style_1);
            }

            if (isSelected) {
                mSelectedStyleView = imageView;
                mSelectedStyleView.setSelected(true);
            }
        }

        // If no swatch matched, the first child is selected so saving always has a style view to
        // read.
        if (mSelectedStyleView == null && grid.getChildCount() > 0) {
            mSelectedStyleView = grid.getChildAt(0);
            mSelectedStyleView.setSelected(true);
        }
    }

    private void addStyleToContainer (ImageView imageView, int width, int height, int margin) {
        GridLayout grid = (GridLayout) findViewById(R.id.hashtagBoxStyle);
        if (grid == null) {
            return;
        }

        // Padding insets the circle inside its full-cell view, leaving room for the background
        // around it.
        imageView.setPadding(margin, margin, margin, margin);
        imageView.setBackgroundResource(R.drawable.bg_selected_fill);
        imageView.setOnClickListener(mOnStyleClickListener);

        grid.addView(imageView, new ViewGroup.LayoutParams(width, height));
    }

    //---------------- Box Position --------------

    private View.OnClickListener mOnPositionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same single-selection rule as the style swatches.
            if (mSelectedPositionView != null) {
                mSelectedPositionView.setSelected(false);
            }
            mSelectedPositionView = v;
            mSelectedPositionView.setSelected(true);
        }
    };

    private void fillPositions () {
        ViewGroup container = (ViewGroup) findViewById(R.id.hashtagPosition);
        if (container == null) {
            return;
        }

        for (HashTagManager.HashTagPosition position : HashTagManager.HashTagPosition.values()) {
            // Each icon is a 60 dp square centred in the container before margins shift it.
            int iconSize = DisplayUtil.dpToPixel(60);

            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
            layoutParams.gravity = Gravity.CENTER;

            int drawable = R.drawable.hashtag_up;
            int drawableSelected = R.drawable.hashtag_up_selected;
            // Left and right icons are pushed 55 dp away, top and bottom ones 50 dp; a margin on
            // the opposite side moves a centred icon toward its own side, e.g. a right margin
            // moves the left arrow left.
            int positionIn = DisplayUtil.dpToPixel(OUTSIDE_POSITION);
            int positionOut = DisplayUtil.dpToPixel(OUTSIDE_POSITION + 5);
            Rect margins = new Rect(0, 0, 0, 0);
            if (position == HashTagManager.HashTagPosition.OutsideLeft) {
                margins.right = positionOut;
                drawable = R.drawable.hashtag_left;
                drawableSelected = R.drawable.hashtag_left_selected;
            } else if (position == HashTagManager.HashTagPosition.OutsideTop) {
                margins.bottom = positionIn;
                drawable = R.drawable.hashtag_up;
                drawableSelected = R.drawable.hashtag_up_selected;
            } else if (position == HashTagManager.HashTagPosition.OutsideRight) {
                margins.left = positionOut;
                drawable = R.drawable.hashtag_right;
                drawableSelected = R.drawable.hashtag_right_selected;
            } else if (position == HashTagManager.HashTagPosition.OutsideBottom) {
                margins.top = positionIn;
                drawable = R.drawable.hashtag_down;
                drawableSelected = R.drawable.hashtag_down_selected;
            }

            StateListDrawable states = new StateListDrawable();
            // The selected state swaps the icon for its highlighted version, so setSelected in the
            // listener is enough to show the choice.
            states.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(drawableSelected));
            states.addState(new int[] {-android.R.attr.state_selected}, getResources().getDrawable(drawable));
            img.setImageDrawable(states);

            layoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);

            container.addView(img, layoutParams);

            // The tag is what the save handler casts back to a HashTagPosition.
            img.setTag(position);
            img.setOnClickListener(mOnPositionClickListener);

            boolean isSelected = false;
            if (mHashtag != null) {
                isSelected = (mHashtag.mPosition == position);
            } else { // Default Box
                // New hashtags start with OutsideTop selected.
                isSelected = (position == HashTagManager.HashTagPosition.OutsideTop);
            }

            if (isSelected) {
                mSelectedPositionView = img;
                mSelectedPositionView.setSelected(true);
            }
        }

        // Falls back to the first icon when no position matched, mirroring the style grid.
        if (mSelectedPositionView == null && container.getChildCount() > 0) {
            mSelectedPositionView = container.getChildAt(0);
            mSelectedPositionView.setSelected(true);
        }
    }
}

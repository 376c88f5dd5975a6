/*
 * Builds a dialog with a transparent window and no title bar, laid out from a fixed layout with a
 * main image, a body container, an optional title with a divider, and left and right buttons.
 * Callers fill it through setters after construction. When it is shown, an on-show listener
 * resizes the main image's height to fit its drawable's aspect ratio, or to a default ratio.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class NativeDialog extends Dialog {
    public NativeDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        // The transparent background leaves the layout to draw the dialog's visible frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_native_layout);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView image = (ImageView) findViewById(R.id.dialog_main_image);
                if (image != null) {
                    int width = image.getWidth();
                    // A zero width means the image has not been laid out yet, and its height is
                    // then left unchanged.
                    if (width <= 0) {
                        return;
                    }

                    // Fallback ratio: a 500 px wide image gets 300 px. A 1000×800 drawable gives
                    // 500 × 800 / 1000 = 400 px instead.
                    float ratio = 0.6f;
                    int height = (int)(width * ratio);
                    Drawable drawable = image.getDrawable();
                    if (drawable != null) {
                        int drawableWidth = drawable.getIntrinsicWidth();
                        int drawableHeight = drawable.getIntrinsicHeight();
                        if (drawableWidth > 0 && drawableHeight > 0) {
                            // Integer arithmetic, so the height is rounded down; the float ratio
                            // is only logged.
                            height = (width * drawableHeight) / drawableWidth;
                            ratio = (float)drawableHeight/drawableWidth;
                            Log.e("NativeDialog", "new ratio = "+ratio);
                        }
                    }

                    // Changes the height in the existing layout params so that width and the other
                    // settings from the layout are kept.
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.height = height;
                    image.setLayoutParams(params);
                }
            }
        });
    }

    public void setMainImage(int resourceId, View.OnClickListener listener) {
        ImageView image = (ImageView) findViewById(R.id.dialog_main_image);
        if (image != null) {
            // The click listener is set on the image itself, making the whole image the tap
            // target.
            image.setImageResource(resourceId);
            image.setOnClickListener(listener);
        }
    }

    public View setView(int resourceId) {
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.dialog_body);
        LayoutInflater inflater = getLayoutInflater();
        // With a non-null root, this inflate overload attaches the content to dialog_body and
        // returns dialog_body, not the inflated child.
        View view = inflater.inflate(resourceId, mainLayout);
        return view;
    }

    public View setView(View view) {
        // The added view fills the body's width and wraps its height; the returned view is the one
        // passed in.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.dialog_body);
        mainLayout.addView(view, params);
        return view;
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = (TextView) findViewById(R.id.dialog_title);
        // Setting a title also shows its divider line.
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        View view = findViewById(R.id.dialog_title_line);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the string resource.
        setTitle(getContext().getText(titleId));
    }

    /**
     * Replaces only the click handler and keeps the button text from the layout; the overloads
     * below also set the text.
     */
    public void setOnButtonLeftClickListener(View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_left);
        button.setOnClickListener(listener);
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_right);
        button.setOnClickListener(listener);
    }

    public void setOnButtonLeftClickListener(int textId, View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_left);
        button.setText(textId);
        button.setOnClickListener(listener);
    }

    public void setOnButtonRightClickListener(int textId, View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_right);
        button.setText(textId);
        button.setOnClickListener(listener);
    }
}

/*
 * Shows a native-ad style dialog built from a layout resource, with setters that fill its icon,
 * title, body, main image and call-to-action by view id. The constructor strips the title and
 * window background, wires an optional close button to cancel(), and installs a show listener that
 * resizes the main image once the view has been measured. Content setters work before show(),
 * because the views exist as soon as setContentView runs in the constructor.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class AdDefaultDialog extends Dialog
{
    public AdDefaultDialog(Context context)
    {
        // Defaults to the native_ad_unit layout, which must contain the ids the content setters
        // look up, since they cast without null checks.
        this(context, R.layout.native_ad_unit);
    }

    public AdDefaultDialog(Context context, int layoutResId)
    {
        super(context, android.R.style.Theme_Dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);

        // The close button is optional; when present it cancels rather than dismisses, so any
        // OnCancelListener, such as the one AdBalanceMixer sets, fires.
        View closeButton = findViewById(R.id.dialog_close);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AdDefaultDialog.this.cancel();
                }
            });
        }

        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Fit the image height to the view's measured width.
                ImageView imageView = (ImageView) findViewById(R.id.native_ad_image);
                if (imageView != null)
                {
                    // getWidth is only nonzero after layout, which is why this runs on show; a
                    // zero width leaves the layout height untouched.
                    int physicalWidth = imageView.getWidth();
                    if (physicalWidth > 0)
                    {
                        // Calculate the new height by default 16/9 or intrinsic drawable size ratio
                        int calculatedHeight = (int) (physicalWidth * (9 / 16f));
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null)
                        {
                            int intrinsicWidth = drawable.getIntrinsicWidth();
                            int intrinsicHeight = drawable.getIntrinsicHeight();
                            if (intrinsicWidth > 0 && intrinsicHeight > 0)
                            {
                                // Multiplying before dividing keeps integer precision. Example:
                                // width 1080 gives 607 by the 16:9 default, or 720 for a 600x400
                                // drawable (1080*400/600).
                                calculatedHeight = physicalWidth * intrinsicHeight / intrinsicWidth;
                            }
                        }
                        ViewGroup.LayoutParams param = imageView.getLayoutParams();
                        param.height = calculatedHeight;
                        imageView.setLayoutParams(param);
                    }
                }
            }
        });
    }

    public void setIcon(int resId)
    {
        ((ImageView) findViewById(R.id.native_ad_icon)).setImageResource(resId);
    }

    /**
     * Unlike setIcon(int), this also forces the icon visible.
     */
    public void setIcon(Bitmap bitmap)
    {
        ImageView imageView = ((ImageView) findViewById(R.id.native_ad_icon));
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setTitle(int resId)
    {
        ((TextView) findViewById(R.id.native_ad_title)).setText(resId);
    }

    public void setTitle(String title)
    {
        ((TextView) findViewById(R.id.native_ad_title)).setText(title);
    }

    public void setDescription(int resId)
    {
        ((TextView) findViewById(R.id.native_ad_body)).setText(resId);
    }

    public void setDescription(String body)
    {
        ((TextView) findViewById(R.id.native_ad_body)).setText(body);
    }

    public void setMainImage(int resId)
    {
        ((ImageView) findViewById(R.id.native_ad_image)).setImageResource(resId);
    }

    public void setMainImage(Bitmap bitmap)
    {
        ((ImageView) findViewById(R.id.native_ad_image)).setImageBitmap(bitmap);
    }

    public void setCallToActionButton(String text, View.OnClickListener clickListener)
    {
        // The button is made visible and labelled, but the listener goes on the whole ad_unit
        // layout, so a tap anywhere in the ad triggers it.
        Button cta = (Button) findViewById(R.id.native_ad_call_to_action);
        cta.setVisibility(View.VISIBLE);
        cta.setText(text);
        getLayout().setOnClickListener(clickListener);
    }

    public void showAdIndicator(boolean shown)
    {
        // Hides with GONE, so the indicator takes no space when off.
        findViewById(R.id.ad_bg).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public ViewGroup getLayout()
    {
        return (ViewGroup) findViewById(R.id.ad_unit);
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener)
    {
        // A missing button is ignored, unlike the content setters, which assume their views exist.
        View button = findViewById(R.id.dialog_button_right);
        if (button != null)
        {
            button.setOnClickListener(listener);
        }
    }
}

package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.onnuridmc.exelbid.ExelBidNative;
import com.onnuridmc.exelbid.common.NativeViewBinder;
import com.onnuridmc.exelbid.common.OnAdNativeListener;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * Dialog that hosts an ExelBid native ad plus a left and a right button, built from the
 * native_ad_unit layout. The left button is the layout's close button.
 */
public class AdExelBidDialog extends Dialog {
    private final String mUnitId;
    private OnAdNativeListener mAdNativeListener;
    private ExelBidNative mExelBidNative;
    private boolean mIsReady;

    public AdExelBidDialog(Activity activity, String unitId) {
        super(activity, android.R.style.Theme_Dialog);
        mUnitId = unitId;

        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stays false only if inflating the layout throws; then no ad is ever ready.
        mIsReady = true;

        try {
            setContentView(R.layout.native_ad_unit);
        } catch (Exception e) {
            e.printStackTrace();
            mIsReady = false;
        }
    }

    /**
     * The window has no title bar, so the title goes into the layout's title line.
     */
    public void setTitle(String title) {
        TextView view = findViewById(R.id.dialog_title);
        if (view != null) {
            view.setText(title);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setAdNativeListener(OnAdNativeListener listener) {
        mAdNativeListener = listener;
    }

    public void setOnButtonLeftClickListener(View.OnClickListener listener) {
        View view = findViewById(R.id.dialog_close);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        View view = findViewById(R.id.dialog_button_right);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Each load asks for a fresh ad; the listener hears the outcome.
     */
    public void loadAd() {
        mExelBidNative = new ExelBidNative(getContext(), mUnitId, mAdNativeListener);
        mExelBidNative.loadAd();
    }

    public boolean isReady() {
        return mIsReady && mExelBidNative != null && mExelBidNative.isReady();
    }

    /**
     * The ad is bound to the layout's views before the dialog shows.
     */
    @Override
    public void show() {
        if (isReady()) {
            mExelBidNative.setNativeViewBinder(new NativeViewBinder.Builder(findViewById(R.id.ad_unit))
                    .mainImageId(R.id.native_ad_image)
                    .callToActionButtonId(R.id.native_ad_call_to_action)
                    .titleTextViewId(R.id.native_ad_title)
                    .textTextViewId(R.id.native_ad_body)
                    .iconImageId(R.id.native_ad_icon)
                    .build());
            mExelBidNative.show();
        }
        super.show();
    }
}

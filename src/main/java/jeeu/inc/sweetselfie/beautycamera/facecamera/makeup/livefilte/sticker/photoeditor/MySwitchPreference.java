/*
 * Switch settings row styled like MyPreference on each bind: minimum height, the settings font
 * size and an optional color on text views, plus sizing of the switch itself. setTextColor only
 * records the color, which is applied on the next bind, so a row already shown keeps its old color
 * until it is rebound.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.milevex.utils.DisplayUtil;

public class MySwitchPreference extends SwitchPreference {

    private boolean mChangeTextColor = false;
    private int mTextColor;

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int color) {
        mChangeTextColor = true;
        mTextColor = color;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (view instanceof ViewGroup) {
            view.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.setting_min_height));
            setLayout((ViewGroup)view);
        }
    }

    @SuppressLint("NewApi")
    private void setLayout(ViewGroup parent) {
        Resources r = getContext().getResources();
        int count = parent.getChildCount();
        for (int i=0;i<count;i++) {
            View v = parent.getChildAt(i);
            // The Switch test must come before the TextView test because Switch is a TextView;
            // after the first Switch the loop stops, so later siblings in that same group are not
            // styled.
            if (v instanceof Switch) {
                Switch s = (Switch)v;

                // The gate means API 16 and up, which is why the NewApi lint warning is
                // suppressed.
                if (Build.VERSION.SDK_INT > 15) {
                    s.setSwitchMinWidth(DisplayUtil.dpToPixel(20));
                    s.setThumbTextPadding(DisplayUtil.dpToPixel(5));
                    s.setSwitchTextAppearance(getContext(), R.style.SwitchTextAppearance);
                }
                break;
            } else if (v instanceof TextView) {
                TextView tv = (TextView)v;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.setting_title_font_size));
                if (mChangeTextColor) {
                    tv.setTextColor(mTextColor);
                }
            } else if (v instanceof ViewGroup) {
                setLayout((ViewGroup) v);
            }
        }

    }
}

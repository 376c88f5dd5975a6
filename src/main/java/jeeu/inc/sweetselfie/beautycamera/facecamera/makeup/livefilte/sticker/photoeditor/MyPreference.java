/*
 * Settings row that, on each bind, enforces a minimum height and applies one font size to every
 * TextView in its row, walking nested groups recursively.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyPreference extends Preference {

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            if (v instanceof TextView) {
                ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.setting_title_font_size));
            } else if (v instanceof ViewGroup) {
                setLayout((ViewGroup) v);
            }
        }

    }

}

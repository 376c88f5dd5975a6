/*
 * A tab label view that inflates the tap_button layout, which holds a title text and an under-bar,
 * and adds it to itself. The title comes from a string resource or from the first TabButton
 * styleable attribute. setSelected recolours the tab: violet text and bar when selected, gray text
 * and a transparent bar otherwise. setMinimumWidth is passed on to the text.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class TabButton extends LinearLayout{

    /**
     * These stay null if the inflated layout lacks the ids, so every use checks them.
     */
    TextView mTextView;
    View mUnderBar;

    public TabButton(Context context, int resId) {
        super(context);
        init(context, context.getResources().getString(resId));
    }

    public TabButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The title stays empty when no attributes are given; index 0 is the first attribute of
        // the TabButton styleable.
        String title = "";
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
            if (a != null) {
                title = a.getString(0);
                a.recycle();
            }
        }
        init(context,title);
    }

    private void init(Context context, String title) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added explicitly so it fills this view at match-parent
        // size.
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.tap_button, this, false);
        if (layout != null) {
            mUnderBar = layout.findViewById(R.id.tab_underbar);
            mTextView = (TextView)layout.findViewById(R.id.tab_title);
            if(mTextView != null) {
                mTextView.setText(title);
            }
            addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public String getTitle() {
        return mTextView != null ? mTextView.getText().toString() : "";
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int violetColor = getResources().getColor(R.color.j_violet);
        int grayColor = getResources().getColor(R.color.j_gray);
        if(selected) {
            if(mTextView != null) mTextView.setTextColor(violetColor);
            if(mUnderBar != null) mUnderBar.setBackgroundColor(violetColor);
        } else {
            if(mTextView != null) mTextView.setTextColor(grayColor);
            // 0 is a fully transparent colour, which hides the bar when the tab is not selected.
            if(mUnderBar != null) mUnderBar.setBackgroundColor(0);// 투명색, alpha
        }
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(minWidth);
        // Passed on so the title text itself is at least this wide.
        if (mTextView != null)
            mTextView.setMinimumWidth(minWidth);
    }
}

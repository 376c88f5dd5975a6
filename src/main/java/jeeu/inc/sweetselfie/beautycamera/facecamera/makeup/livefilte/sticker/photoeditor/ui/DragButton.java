/*
 * Turns an image view into a button that can be either tapped or dragged within a rectangle set by
 * setBoundary. onTouchEvent records the touch point on down and treats movement beyond a distance
 * threshold as a drag. During a drag it moves the view with setX/setY, keeps it clamped to the
 * boundary and clears the pressed state. On release, the pressed state decides which listener
 * callback runs: onClick for a tap, or onDragFinished after a drag.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.milevex.utils.DisplayUtil;

public class DragButton extends ImageView
{
    private static final String TAG = "DragButton";
    /**
     * Distance along either axis that a move must exceed before it counts as a drag; smaller moves
     * leave the touch a tap.
     */
    private static final int MOVE_THRESHOLD = DisplayUtil.dpToPixel(10);

    private OnDragButtonListener mListener;
    private boolean mStartMove = false;
    private float mPressedX, mPressedY;
    private boolean mPressed = false;
    /**
     * Allowed area, compared against positions in the same space as getX and getY.
     */
    private Rect mBoundary = new Rect();

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragButtonListener(OnDragButtonListener listener)
    {
        mListener = listener;
    }

    public void setBoundary(int l, int t, int r, int b)
    {
        mBoundary.set(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // The down point is in the view's own coordinates. The view moves under the finger, so
            // later deltas measured against this point keep the same spot of the button under the
            // finger.
            mPressedX = (int)event.getX();
            mPressedY = (int)event.getY();
            mStartMove = false;
        }
        else if (action == MotionEvent.ACTION_UP) {
            // This runs before super.onTouchEvent handles the up event. A drag has already cleared
            // the pressed state, so only an undragged press reaches onClick.
            if (isPressed()) {
                mListener.onClick(this);
            }
            else {
                mListener.onDragFinished(this);
            }

            mStartMove = false;
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            float dX = event.getX() - mPressedX;
            float dY = event.getY() - mPressedY;
            float newX = getX() + dX;
            float newY = getY() + dY;

            if (!mStartMove)
            {
                if (Math.abs(dX) > MOVE_THRESHOLD || Math.abs(dY) > MOVE_THRESHOLD)
                {
                    mStartMove = true;
                }
            }

            if (mStartMove) {
                // keep the button inside the boundary
                RectF r = new RectF(newX, newY, newX + getWidth(), newY + getHeight());
                // Each edge is pushed back inside in turn; for example, with boundary left 0 and
                // newX -12, the rect shifts right by 12. If the view is wider than the boundary,
                // the right-edge check runs last and wins.
                if (r.left < mBoundary.left) r.offset(mBoundary.left - r.left, 0);
                if (r.top < mBoundary.top) r.offset(0, mBoundary.top - r.top);
                if (r.right > mBoundary.right) r.offset(mBoundary.right - r.right, 0);
                if (r.bottom > mBoundary.bottom) r.offset(0, mBoundary.bottom - r.bottom);

                setX(r.left);
                setY(r.top);

                setPressed(false);
            }
        }

        return super.onTouchEvent(event);
    }

    public interface OnDragButtonListener
    {
        void onClick(View v);
        void onDragFinished(View v);
    }
}

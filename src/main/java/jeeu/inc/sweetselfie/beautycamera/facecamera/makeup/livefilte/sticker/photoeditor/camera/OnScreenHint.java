/*
 * A TextView and its window layout params are built once in the constructor. show, cancel and
 * setText only post work to the main thread, so they can be called from any thread and take effect
 * in the order they were posted. mShown, read and written only on the main thread, keeps the view
 * from being added or removed twice.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A message that stays over the activity's window until cancelled, unlike a toast.
 */
public class OnScreenHint {
    private final WindowManager mWindowManager;
    private final TextView mView;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    /**
     * All work on the view goes through this handler, since views are touched only on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShown;

    private OnScreenHint(Context context, CharSequence text) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = new TextView(context);
        mView.setText(text);
        // ARGB colors: opaque white text on a partly transparent black background.
        mView.setTextColor(0xFFFFFFFF);
        mView.setBackgroundColor(0xCC000000);
        // 12 dp turned into pixels, for example 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);

        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER;
        mParams.format = PixelFormat.TRANSLUCENT;
        // A panel type attaches to the activity's window, which is why makeText needs an activity
        // context.
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Touches and key focus pass through to the activity underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    /**
     * The context must be an activity: the hint is a panel over its window.
     */
    public static OnScreenHint makeText(Context context, CharSequence text) {
        return new OnScreenHint(context, text);
    }

    public void setText(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.setText(text);
            }
        });
    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // WindowManager rejects adding a view that is already attached, so repeated show
                // calls are no-ops.
                if (!mShown) {
                    mWindowManager.addView(mView, mParams);
                    mShown = true;
                }
            }
        });
    }

    public void cancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShown) {
                    mWindowManager.removeView(mView);
                    mShown = false;
                }
            }
        });
    }
}

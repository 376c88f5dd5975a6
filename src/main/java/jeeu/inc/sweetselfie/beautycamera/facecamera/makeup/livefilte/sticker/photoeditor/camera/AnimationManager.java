package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The camera screen's short animations: the capture flash and the sub-menu slide.
 */
public class AnimationManager {
    private static final int FLASH_DURATION = 300;
    private static final int MENU_DURATION = 300;

    /**
     * Shows the flash overlay at full opacity and fades it out.
     */
    public void startFlashAnimation(final View flashOverlay) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(FLASH_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flashOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flashOverlay.startAnimation(anim);
    }

    /**
     * Slides a sub-menu up from one own-height below into place, or back down when hiding.
     */
    public void startFilterMenuAnimation(View view, boolean show) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, show ? 1f : 0f, Animation.RELATIVE_TO_SELF, show ? 0f : 1f);
        anim.setDuration(MENU_DURATION);
        view.startAnimation(anim);
    }
}

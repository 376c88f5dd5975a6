package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the controller's fading view when an animation starts. Hides it when the animation ends,
 * keeping its layout space because it uses INVISIBLE.
 */
class FilterAnimationListener implements Animation.AnimationListener {

	final FilterController controller;

	FilterAnimationListener(FilterController controller) {
		this.controller = controller;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		FilterController.accessFadingView(controller).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		FilterController.accessFadingView(controller).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

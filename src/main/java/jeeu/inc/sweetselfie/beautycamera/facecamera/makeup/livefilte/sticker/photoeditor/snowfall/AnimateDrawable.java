/*
 * Wraps another drawable and, when an Animation is set, applies that animation's current
 * transformation matrix to the canvas before drawing the target. The canvas is saved and restored
 * around each draw, so the matrix does not affect later drawing; with no animation the target is
 * drawn untransformed.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.snowfall;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimateDrawable extends ProxyDrawable {

	private Transformation mTransformation = new Transformation();
	private Animation mAnimation;

	public AnimateDrawable(Drawable target) {
		super(target);
	}

	public AnimateDrawable(Drawable target, Animation animation) {
		super(target);
		mAnimation = animation;
	}

	public Animation getAnimation() {
		return mAnimation;
	}

	public void setAnimation(Animation anim) {
		mAnimation = anim;
	}

	/**
	 * With no animation it never counts as started and always counts as ended.
	 */
	public boolean hasStarted() {
		return mAnimation != null && mAnimation.hasStarted();
	}

	public boolean hasEnded() {
		return mAnimation == null || mAnimation.hasEnded();
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable d = getProxy();
		if (d != null) {
			int sc = canvas.save();
			if (mAnimation != null) {
				// Samples the transformation at the shared animation clock, so each draw shows the
				// position for that moment.
				mAnimation.getTransformation(
						AnimationUtils.currentAnimationTimeMillis(),
						mTransformation);
				canvas.concat(mTransformation.getMatrix());
			}

			d.draw(canvas);
			canvas.restoreToCount(sc);
		}
	}
}

/*
 * Forwards drawing, opacity, alpha and colour filter to a wrapped Drawable; when it wraps null it
 * draws nothing and reports itself transparent.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.snowfall;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that draws another one; subclasses change how (see AnimateDrawable).
 */
public class ProxyDrawable extends Drawable {

	/**
	 * May be null, so each forwarding method checks it.
	 */
	private Drawable mProxy;

	public ProxyDrawable(Drawable target) {
		mProxy = target;
	}

	public Drawable getProxy() {
		return mProxy;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mProxy != null) {
			mProxy.draw(canvas);
		}
	}

	@Override
	public int getOpacity() {
		// With nothing to draw, the drawable reports itself fully transparent.
		return mProxy != null ? mProxy.getOpacity() : PixelFormat.TRANSPARENT;
	}

	@Override
	public void setAlpha(int alpha) {
		if (mProxy != null) {
			mProxy.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (mProxy != null) {
			mProxy.setColorFilter(colorFilter);
		}
	}
}

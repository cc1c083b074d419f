/*
 * Builds rotation animations that turn from the previously requested heading to the new one. Each
 * call pivots at the horizontal centre and about 57% down, lasts two seconds, and keeps the final
 * angle.
 */
package biz.talronix.qibla.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class CompassAnimation {

	private float from  = 0.0f;

	private float to    = 0.0f;

	public RotateAnimation get(float heading) {

		RotateAnimation animation;

		// The first call starts from 0; each later call starts where the previous one ended.
		this.from = this.to;
		this.to  = heading;

		animation = new RotateAnimation( 
									this.from, 
									this.to, 
									Animation.RELATIVE_TO_SELF, 
									0.5f, 
									Animation.RELATIVE_TO_SELF, 
									0.567474f);

		animation.setDuration(2000);
		animation.setFillAfter(true);

		return animation;
	}
}

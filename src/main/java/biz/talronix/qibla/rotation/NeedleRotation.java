/*
 * Returns rotate animations that each start at the previous target, e.g. rotateTo(90) then
 * rotateTo(45) animates 90 to 45, pivoting at half width and 0.567474 of height.
 */
package biz.talronix.qibla.rotation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class NeedleRotation {

	private float lastAngle = 0.0f;
	private float currentAngle = 0.0f;

	public RotateAnimation rotateTo(final float toAngle) {
		
		lastAngle = currentAngle;
		currentAngle = toAngle;
		
		final RotateAnimation animation = new RotateAnimation(lastAngle, currentAngle, 
				Animation.RELATIVE_TO_SELF,
				0.5f, 
				Animation.RELATIVE_TO_SELF, 
				0.567474f);
		
		animation.setDuration(2000);
		animation.setFillAfter(true);
		
		return animation;
	}
}

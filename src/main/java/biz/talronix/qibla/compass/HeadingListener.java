/*
 * Callback that receives each new compass heading from CompassSensor.
 */
package biz.talronix.qibla.compass;

public interface HeadingListener {
	public void onHeadingChanged(float newHeading);
}

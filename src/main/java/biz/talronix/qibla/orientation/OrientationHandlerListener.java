/*
 * Receives the magnetic azimuth in degrees from each orientation sensor event.
 */
package biz.talronix.qibla.orientation;

public interface OrientationHandlerListener {

	void updateBearing(float magneticAzimuth);
	
}

package biz.talronix.qibla.util;

import android.hardware.GeomagneticField;
import android.location.Location;

public class MagneticDeclination {

	/**
	 * @param location
	 *
	 * @return declination of the magnetic field from true north in degrees
	 *         at the location's position, altitude and fix time (east is
	 *         positive)
	 */
	public static float getDeclination(Location location) {
		GeomagneticField field = new GeomagneticField(
			(float) location.getLatitude(),
			(float) location.getLongitude(),
			(float) location.getAltitude(),
			location.getTime()
		);

		return field.getDeclination();
	}

}

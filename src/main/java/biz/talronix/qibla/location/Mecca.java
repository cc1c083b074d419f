package biz.talronix.qibla.location;

import android.location.Location;

public class Mecca {

	private static final MeccaLocation meccaLocation;

	static {
		meccaLocation = new MeccaLocation();
	}

	/**
	 * Get the distance from a given location to Mecca (Kaaba) in
	 * kilometers, or 0 if the location is null.
	 *
	 * @param location
	 *
	 * @return straight distance to Mecca in km, or 0
	 */
	public static float distanceToMecca(Location location) {
		if (location == null) {
			return 0;
		}

		// distanceTo returns meters; dividing by 1000 gives kilometers, e.g. 1500000 m is 1500 km.
		return location.distanceTo(meccaLocation) / 1000.0f;
	}

	/**
	 * Get the angle, corrected by azimuth,
	 * in degrees from a given location to Mecca (Kaaba),
	 * or 0 if the location is null.
	 *
	 * @param location
	 * @param azimuth
	 *
	 * @return angle from the  location to Mecca  (Kaaba)
	 */
	public static float qiblaAngle(Location location, float azimuth) {
		if (location == null) {
			return 0;
		}

		// The result is not normalized, so it may fall outside 0 to 360, e.g. a bearing of 10 with
		// an azimuth of 350 gives -340.
		return location.bearingTo(meccaLocation) - azimuth;
	}

	private static class MeccaLocation extends Location {

		public MeccaLocation() {
			super("");

			// Altitude is in meters.
			setAltitude(277);
			setLatitude(21.4225);
			setLongitude(39.826111);
		}

	}
}

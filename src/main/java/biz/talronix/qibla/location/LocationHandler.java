package biz.talronix.qibla.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import biz.talronix.qibla.Main;
import biz.talronix.qibla.R;
import biz.talronix.qibla.util.LocationListenerAdapter;
import biz.talronix.qibla.util.MagneticDeclination;

/**
 * This class calculates the bearing depending on the current location and the
 * location of Mecca.
 */
public class LocationHandler extends LocationListenerAdapter {
	// minimum time to keep between notifications (10 minutes)
	private static final long MIN_TIME = 1000 * 60 * 10;
	// minimum distance to keep between notifications (1000 meters)
	private static final float MIN_DISTANCE = 1000;

	// Location provider currently being used
	private String provider;

	// Android location manager
	private LocationManager locationManager;
	// current location
	private Location currentLocation;
	// location of Mecca
	private Location mecca = MeccaLocation.getInstance();

	// caller activity
	private Main activity;

	/**
	 * Constructor
	 * 
	 * @param a
	 *            Reference to the caller activity
	 * @param lm
	 *            Android location manager
	 */
	public LocationHandler(Main a, LocationManager lm) {
		activity = a;
		locationManager = lm;
	}

	/**
	 * Returns the distance from current location to Mecca (in km).
	 * 
	 * @return The distance from current location to Mecca (in km).
	 */
	private float getDistance(Location location) {
		// A null location yields 0 km rather than failing.
		float result = 0;
		if (location != null) {
			float t = location.distanceTo(mecca); // in m
			result = t / 1000;
		}
		return result;
	}

	/**
	 * Updates the bearing (distance and prayer times) based on the new location
	 * information provided by the location services when the telephone changed
	 * its location.
	 * 
	 * @param location
	 *            New location information provided by the location services
	 */
	public void onLocationChanged(Location location) {
		// Null updates are ignored so the previous location and displayed values stay in place.
		if (location == null) {
			return;
		}

		// The progress dialog is shown only when no last known location existed, so it is hidden
		// only on the first real fix.
		if (currentLocation == null) {
			activity.hideProgressDialog();
		}
		// Stored before the updates so that getBearing and getAzimuth use the newest location.
		currentLocation = location;

		// update current distance
		activity.updateDistance(getDistance(location));
		// update prayer times
		activity.updatePrayerTimes(location);
	}

	/**
	 * Sets the Android location provider to the highest accuracy provider
	 * currently available.
	 * 
	 * Returns true if a provider could be found or false if no provider was
	 * found.
	 * 
	 * @return true if a provider could be found or false if no provider was
	 *         found.
	 */
	public boolean hasProvider() {

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Only enabled providers are considered; null means none is enabled and requestUpdates
		// must not be called.
		provider = locationManager.getBestProvider(criteria, true);

		return provider != null;
	}

	/**
	 * Requests location updates. Uses the last know location if available.
	 */
	public void requestUpdates() {

		// Requires hasProvider to have returned true first, since provider is null otherwise.
		currentLocation = locationManager.getLastKnownLocation(provider);

		// prayer times depend on current location
		if (currentLocation != null) {
			activity.showToast(R.string.UsingLastKnownLocation);
			activity.updateDistance(getDistance(currentLocation));
			activity.updatePrayerTimes(currentLocation);
		} else {
			activity.showProgressDialog();
		}

		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
	}

	/**
	 * Removes location update requests.
	 */
	public void removeUpdates() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Returns the degree from current location to Mecca pointing to the north.
	 * North is 0 degrees. Degrees are positive given in a clockwise direction.
	 * The subtracted azimuth takes the heading of the phone into account.
	 * 
	 * @param azimuth
	 *            Heading of the phone
	 * @return Degree from current location to Mecca
	 */
	public float getBearing(float azimuth) {
		// Without a location the bearing is 0, which points the display straight ahead.
		float result = 0;
		if (currentLocation != null) {
			result = currentLocation.bearingTo(mecca);
			// The result is not normalized and may be negative or exceed 360.
			result = result - azimuth;
		}
		return result;
	}

	/**
	 * Adds the magnetic declination to the given azimuth. This is done so that
	 * the outcome is independent of the position of the phone on earth.
	 * 
	 * @param magneticAzimuth
	 *            Magnetic azimuth
	 * @return Magnetic azimuth relative to the declination at current location
	 */
	public float getAzimuth( float magneticAzimuth ) {
		// Without a location no declination is known, and 0 is returned instead of the raw
		// magnetic azimuth.
		float result = 0;
		if( currentLocation != null ) {
			float t = MagneticDeclination.getDeclination(currentLocation); 
			// Adding the local declination turns the magnetic heading into a heading relative to
			// true north, which matches bearingTo.
			result = magneticAzimuth + t;
		}
		return result;
	}
	
	public Location getCurrentLocation() {
		return currentLocation;
	}
}

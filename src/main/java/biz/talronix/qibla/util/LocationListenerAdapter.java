package biz.talronix.qibla.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * All methods are empty so that subclasses override only what they need.
 */
public class LocationListenerAdapter implements LocationListener {

	public void onLocationChanged(Location location) {}

	public void onProviderDisabled(String provider) {}

	public void onProviderEnabled(String provider) {}

	public void onStatusChanged(String provider, int status, Bundle extras) {}

}

/*
 * Picks the most recent location fix for an activity. It asks the system for the last known fix
 * from the best enabled fine provider and the best enabled coarse provider, and keeps the newer
 * one. That result is compared with the location stored in AppSettings, and the winner is stored
 * again and returned.
 */
package biz.talronix.qibla.location;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import biz.talronix.qibla.util.AppSettings;
import biz.talronix.qibla.util.LocationUtil;

public class LocationFinder {

	/**
	 * The fix with the larger time wins, and on equal times location2 is returned. If one argument
	 * is null the other is returned, so the result is null only when both are null.
	 */
	private static Location newerLocation(Location location1,
	                                      Location location2) {
		if (location1 == null || location2 == null) {
			if (location1 == null) {
				return location2;
			}
			else {
				return location1;
			}
		}

		if (location1.getTime() > location2.getTime()) {
			return location1;
		}
		else {
			return location2;
		}
	}

	private static Location getLastKnown(LocationManager locationManager,
	                                     String          provider) {
		// getBestProvider returns null when no enabled provider matches, and then no lookup is
		// made.
		if (provider != null) {
			return locationManager.getLastKnownLocation(provider);
		}
		else {
			return null;
		}
	}

	private static Location getFineLocation(LocationManager locationManager) {
		String provider;

		provider = LocationUtil.getProvider(
			locationManager, Criteria.ACCURACY_FINE
		);

		return getLastKnown(locationManager, provider);
	}

	private static Location getCoarseLocation(LocationManager locationManager) {
		String provider;

		provider = LocationUtil.getProvider(
			locationManager, Criteria.ACCURACY_COARSE
		);

		return getLastKnown(locationManager, provider);
	}

	private static Location getBestLocation(Activity activity) {
		LocationManager locationManager;
		Location        fineLocation, coarseLocation;

		locationManager = LocationUtil.getLocationManager(activity);
		fineLocation    = getFineLocation(locationManager);
		coarseLocation  = getCoarseLocation(locationManager);

		return newerLocation(fineLocation, coarseLocation);
	}

	public static Location getCurrentLocation(Activity activity) {
		Location location, savedLocation;

		location = getBestLocation(activity);
		savedLocation = AppSettings.getLocation(activity);

		// AppSettings.getLocation never returns null; with nothing stored it gives 0,0 with fix
		// time 0. So any live fix with a later time replaces it, and the result is never null.
		location = newerLocation(location, savedLocation);

		// Storing the winner lets a later call fall back to it when no provider has a last known
		// fix.
		AppSettings.saveLocation(activity, location);

		return location;
	}

}

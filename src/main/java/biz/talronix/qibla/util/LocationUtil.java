/*
 * Chooses the best location provider for a Criteria accuracy level, and gets the system
 * LocationManager from an activity.
 */
package biz.talronix.qibla.util;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

public class LocationUtil {

	public static String getProvider(LocationManager locationManager,
	                                 int accuracy) {
		Criteria criteria = new Criteria();

		criteria.setAccuracy(accuracy);

		// With enabledOnly set to true, disabled providers are skipped, and the result is null
		// when none matches.
		return locationManager.getBestProvider(criteria, true);
	}

	public static LocationManager getLocationManager(Activity activity) {
		return (LocationManager) activity.getSystemService(
			Context.LOCATION_SERVICE
		);
	}

}

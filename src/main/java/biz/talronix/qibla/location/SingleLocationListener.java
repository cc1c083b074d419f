/*
 * Gets one location fix from the best enabled provider for a given Criteria accuracy.
 * requestUpdate shows dialog 0, registers this listener with App and asks for a single update.
 * When the fix arrives, the listener unregisters, stores the location through AppSettings and
 * dismisses the dialog. Call isProviderAvailable before requestUpdate, because the provider can be
 * null.
 */
package biz.talronix.qibla.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import biz.talronix.android.common.DialogHelper;
import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.App;
import biz.talronix.qibla.util.AppSettings;
import biz.talronix.qibla.util.LocationListenerAdapter;
import biz.talronix.qibla.util.LocationUtil;

public class SingleLocationListener
extends LocationListenerAdapter {

	private Activity        activity;
	private LocationManager locationManager;
	private String          provider;

	public SingleLocationListener(Activity activity,
	                              int      accuracy) {
		this.activity = activity;
		locationManager = LocationUtil.getLocationManager(activity);
		// The provider is chosen once, here, and is null when no enabled provider matches the
		// accuracy.
		provider = LocationUtil.getProvider(locationManager, accuracy);
	}

	public boolean isProviderAvailable() {
		return StringUtil.isValid(provider);
	}

	public void requestUpdate() {
		DialogHelper.show(activity, 0);

		// stopUpdates sets this back to null, so App holds this listener only while a request is
		// open.
		App.getInstance().setLocationSource(this);

		// A null Looper delivers the callback on the calling thread's looper.
		locationManager.requestSingleUpdate(provider, this, null);
	}

	public void stopUpdates() {
		locationManager.removeUpdates(this);

		App.getInstance().setLocationSource(null);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Clears both the system request and the App registration before saving the fix.
		stopUpdates();

		AppSettings.saveLocation(activity, location);

		DialogHelper.dismiss(activity, 0);
	}

}

/*
 * Callbacks that receive a distance value and a new Location used for prayer times.
 */
package biz.talronix.qibla.location;

import android.location.Location;

public interface LocationHandlerListener {

	public void updateDistance(float distance);

	public void updatePrayerTimes(Location location);

}

/*
 * Supplies device behaviour through Robolectric's shadows: the system sensor and location
 * managers, an orientation sensor to send headings through, and location fixes, either sent by
 * tests or installed as the GPS provider's last known location.
 */
package biz.talronix.qibla;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The device's part that Robolectric leaves out: an orientation sensor and location fixes. */
public final class Phone {
    public static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void addOrientationSensor() {
        // Must be called before turnTo, whose getDefaultSensor lookup finds only a sensor added
        // here.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /** Sends a heading (degrees from magnetic north) to every listener of the orientation sensor. */
    public static void turnTo(float heading) {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Only values[0] carries the heading; pitch and roll are left at 0.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {heading, 0f, 0f}).build());
    }

    public static Location fix(String provider, double latitude, double longitude, double altitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        // Stamped with both the wall clock and the elapsed-realtime clock at creation, so the
        // fix's time is the present on either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** An enabled GPS provider whose last known location is the given place. */
    public static Location gpsAt(double latitude, double longitude, double altitude) {
        Location fix = fix(LocationManager.GPS_PROVIDER, latitude, longitude, altitude);
        // The provider is enabled before the last known location is set, so asking for enabled
        // providers finds GPS together with this fix.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }
}

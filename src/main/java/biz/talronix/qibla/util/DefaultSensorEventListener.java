/*
 * Implements both SensorEventListener callbacks as empty methods, so subclasses override only the
 * ones they need.
 */
package biz.talronix.qibla.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class DefaultSensorEventListener implements SensorEventListener {

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void onSensorChanged(SensorEvent event) {}

}

/*
 * Implements both SensorEventListener callbacks with empty bodies, so any sensor reading or
 * accuracy change sent to it is ignored.
 */
package biz.talronix.qibla.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class NoOpSensorListener
implements SensorEventListener {
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}
}

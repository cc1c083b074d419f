/*
 * Forwards the orientation sensor's azimuth (values[0], in degrees) to a HeadingListener. start
 * registers at SENSOR_DELAY_GAME rate and stop unregisters, so headings arrive only between those
 * two calls. The listener passed in is called for every orientation event.
 */
package biz.talronix.qibla.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import biz.talronix.qibla.util.DefaultSensorEventListener;

public class CompassSensor {

	private SensorEventListener sensorListener;

	private Sensor sensor;
	private SensorManager sensorManager;

	private HeadingListener listener;

	public CompassSensor(HeadingListener listener, SensorManager sensorManager) {
		sensorListener = new DefaultSensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				// Events of other sensor types are ignored, so only orientation readings reach the
				// heading callback.
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					float heading = event.values[0];
					CompassSensor.this.listener.onHeadingChanged(heading);
				}
			}
		};

		this.listener = listener;

		this.sensorManager = sensorManager;

		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public void start() {
		sensorManager.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(sensorListener);
	}

}

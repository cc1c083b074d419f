/*
 * Passes the device heading from the orientation sensor on to a listener. The constructor looks up
 * the default orientation sensor. After requestUpdates registers the inner listener, each
 * orientation event's first value, the magnetic azimuth, goes to updateBearing. Updates stop when
 * removeUpdates unregisters that same listener instance.
 */
package biz.talronix.qibla.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import biz.talronix.qibla.util.DefaultSensorEventListener;

public class OrientationHandler {
	private OrientationHandlerListener orientationHandlerListener;
    private SensorEventListener sensorEventListener = new DefaultSensorEventListener() {

        /**
         * Updates the current heading of the device.
         *
         * @param event Sensor event holding the heading of the device.
         */
		public void onSensorChanged(SensorEvent event) {
	        // Events from any other sensor type are ignored.
	        if( event.sensor.getType() == Sensor.TYPE_ORIENTATION ) {
	        	final float magneticAzimuth = event.values[0];
                orientationHandlerListener.updateBearing( magneticAzimuth );
	        } 				
		}
		
	};
    private Sensor sensor;
    private SensorManager sensorManager;
    
    public OrientationHandler( OrientationHandlerListener listener, SensorManager sm ) {
    	orientationHandlerListener = listener;
    	sensorManager = sm;
    	sensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
    }

    /**
     * Registers the sensor listener.
     */
    public void requestUpdates() {
        sensorManager.registerListener(
        	sensorEventListener,
            sensor,
            SensorManager.SENSOR_DELAY_GAME // 20,000 microseconds
        );
    }

    /**
     * Unregisters the sensor listener.
     */
    public void removeUpdates() {
        // Unregistering without naming a sensor removes this listener from every sensor it was
        // registered for.
        sensorManager.unregisterListener(sensorEventListener);
    }
}

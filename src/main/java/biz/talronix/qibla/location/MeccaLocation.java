package biz.talronix.qibla.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * This class represents the location of Mecca
 */
public class MeccaLocation extends Location {
	
    private static final double LATITUDE = 21.4225;
    private static final double LONGITUDE = 39.826111;
    private static final double ALTITUDE = 277;

    /**
     * used for thread-safe singleton model
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, and class initialization
         * makes that single creation thread safe.
         */
        public static final MeccaLocation INSTANCE = new MeccaLocation();
    }

    /**
     * Constructor
     */
    private MeccaLocation() {
        super(LocationManager.GPS_PROVIDER);
        setAltitude(ALTITUDE);
        setLatitude(LATITUDE);
        setLongitude(LONGITUDE);
        // The time is fixed when the instance is created and never updated afterwards.
        setTime( System.currentTimeMillis() );
    }

    /**
     * Returns an instance of this class.
     *
     * @return A MeccaLocation instance.
     */
    public static MeccaLocation getInstance() {
        return SingletonHolder.INSTANCE;
    }
}

/*
 * Turns raw location numbers into display strings: coordinates get four decimals and a compass
 * letter, while altitude and speed get two decimals and a unit suffix. Callers pass metres and
 * metres per second. The feet, km/h and mph variants multiply by a fixed factor before formatting.
 * All methods share the two static DecimalFormat instances.
 */
package biz.talronix.qibla.location;

import java.text.DecimalFormat;

/**
 * This class formats latitude, longitude, altitude and speed values.
 */
public class LocationFormatter {

	private static final double MS_TO_MPH = 2.2369362920544;
	private static final double MS_TO_KMH = 3.6;
	public static final double	M_TO_FT		= 3.2808399;
	
	/**
	 * coordinateFormat keeps four decimals for coordinates, so 21.4225 prints as "21.4225";
	 * valueFormat keeps two decimals for altitude and speed.
	 */
	private static final DecimalFormat coordinateFormat = new DecimalFormat("##0.0000");
	private static final DecimalFormat valueFormat = new DecimalFormat("##0.00");

	
	public static String getFormattedLatitude( double latitude ) {		
		
		StringBuffer sb = new StringBuffer();

		// A negative latitude is printed as its absolute value with S, so -33.8688 becomes
		// "33.8688°S". Exactly zero counts as north.
		if( latitude < 0 ) {
			sb.append( coordinateFormat.format(Math.abs(latitude)) );
			sb.append( "°S" );
		} else {
			sb.append( coordinateFormat.format(latitude) );
			sb.append( "°N" );
		}

		return sb.toString();
	}

	public static String getFormattedLongitude( double longitude ) {
		
		StringBuffer sb = new StringBuffer();

		// West is chosen only for negative values, so 0 prints as "0.0000°E".
		if( longitude < 0 ) {
			sb.append( coordinateFormat.format(Math.abs(longitude)) );
			sb.append( "°W" );
		} else {
			sb.append( coordinateFormat.format(longitude) );
			sb.append( "°E" );
		}

		return sb.toString();
	}
	
	public static String getFormattedAltitudeM( double altitude ) {
		
		StringBuffer sb = new StringBuffer();
		sb.append( valueFormat.format(altitude) );
		sb.append( " m");
		
		return sb.toString();
	}
	
	public static String getFormattedAltitudeFT( double altitude ) {
		
		StringBuffer sb = new StringBuffer();
		// The metre value is converted first, so 100 m gives 328.08399 and prints "328.08 ft".
		sb.append( valueFormat.format(altitude * M_TO_FT) );
		sb.append( " ft");
		
		return sb.toString();
	}
	
	public static String getFormattedSpeedMS( float speed ) {
		
		StringBuffer sb = new StringBuffer();
		sb.append( valueFormat.format(speed) );
		sb.append( " m/s");
		
		return sb.toString();
	}
	
	public static String getFormattedSpeedKMH( float speed ) {
		
		StringBuffer sb = new StringBuffer();
		// 10 m/s times 3.6 gives 36 and prints "36.00 km/h".
		sb.append( valueFormat.format(speed * MS_TO_KMH) );
		sb.append( " km/h");
		
		return sb.toString();
	}
	
	public static String getFormattedSpeedMPH( float speed ) {
		
		StringBuffer sb = new StringBuffer();
		sb.append( valueFormat.format(speed * MS_TO_MPH) );
		sb.append( " mph");
		
		return sb.toString();
	}
}

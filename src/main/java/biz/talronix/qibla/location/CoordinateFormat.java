/*
 * Turns latitude and longitude in degrees into text with four decimals and a hemisphere letter,
 * using one shared DecimalFormat. A negative value is printed as its absolute value followed by S
 * or W, while zero and positive values get N or E. DecimalFormat built from a pattern uses the
 * default locale's symbols, so the decimal separator may be a comma.
 */
package biz.talronix.qibla.location;

import java.text.DecimalFormat;

public class CoordinateFormat {

	private static final DecimalFormat preciseFormat;
	private static final DecimalFormat roundedFormat;

	static {
		// The pattern keeps the leading zero, so 0.5 becomes "0.5000".
		preciseFormat = new DecimalFormat("##0.0000");
		roundedFormat = new DecimalFormat("##0.00");
	}

	public static String formatLatitude(double latitude) {
		StringBuffer buf = new StringBuffer();

		// Zero counts as north, so 0.0 prints "0.0000°N", and -12.34567 prints "12.3457°S".
		if (latitude < 0) {
			buf.append(preciseFormat.format(Math.abs(latitude)));
			buf.append("\u00B0S");
		}
		else {
			buf.append(preciseFormat.format(latitude));
			buf.append("\u00B0N");
		}

		return buf.toString();
	}

	public static String formatLongitude(double longitude) {
		StringBuffer buf = new StringBuffer();

		if (longitude < 0) {
			buf.append(preciseFormat.format(Math.abs(longitude)));
			buf.append("\u00B0W");
		}
		else {
			buf.append(preciseFormat.format(longitude));
			buf.append("\u00B0E");
		}

		return buf.toString();
	}

}

package biz.talronix.qibla.astronomy;

import java.util.Calendar;
import java.util.TimeZone;

public class SunCalculator {

	public static double timeZoneOffsetDegrees(final Calendar c) {

		final TimeZone timeZone = TimeZone.getDefault();

		final int timeZoneMillis = timeZone.getOffset(c.getTimeInMillis());
		// Despite the name this is hours: e.g. +7,200,000 ms gives 2.0, then 30 degrees.
		final double timeZoneSeconds = timeZoneMillis / 3600000.0;

		// multiplied by 360 degrees/24 hours or 15 degrees/hour
		return timeZoneSeconds * 15;
	}

	public static double solarDeclination(final Calendar c) {

		// Zero-based day of year, so 1 January gives an angle of 0.
		final int doi = c.get(Calendar.DAY_OF_YEAR) - 1;
		final double ddRa = (2 * Math.PI * doi) / 365.0;

		double ddDelta = 0.006918 - 0.399912 * Math.cos(ddRa);
		ddDelta += 0.070257 * Math.sin(ddRa) - 0.006758 * Math.cos(2 * ddRa);
		ddDelta += 0.000907 * Math.sin(2 * ddRa) - 0.002697 * Math.cos(3 * ddRa);
		ddDelta += 0.00148 * Math.sin(3 * ddRa);
		// The series yields radians; converted to degrees here.
		ddDelta *= 180 / Math.PI;

		return ddDelta;
	}
}

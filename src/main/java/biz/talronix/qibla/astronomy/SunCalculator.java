/*
 * Converts the default time zone's offset at a given instant into degrees of longitude and
 * estimates the sun's declination in degrees from the day of the year.
 */
package biz.talronix.qibla.astronomy;

import java.util.Calendar;
import java.util.TimeZone;

public class SunCalculator {

	public static double timeZoneOffsetDegrees(final Calendar c) {

		final TimeZone timeZone = TimeZone.getDefault();

		final int timeZoneMillis = timeZone.getOffset(c.getTimeInMillis());
		// e.g. +7,200,000 ms gives 2.0 hours, then 30 degrees.
		final double timeZoneHours = timeZoneMillis / 3600000.0;

		// multiplied by 360 degrees/24 hours or 15 degrees/hour
		return timeZoneHours * 15;
	}

	public static double solarDeclination(final Calendar c) {

		// January 1 is day 0, so the day angle runs from 0 towards 2π over a 365-day year; the
		// series gives radians, converted to degrees at the end.
		final int doi = c.get(Calendar.DAY_OF_YEAR) - 1;
		final double dayAngle = (2 * Math.PI * doi) / 365.0;

		double declination = 0.006918 - 0.399912 * Math.cos(dayAngle);
		declination += 0.070257 * Math.sin(dayAngle) - 0.006758 * Math.cos(2 * dayAngle);
		declination += 0.000907 * Math.sin(2 * dayAngle) - 0.002697 * Math.cos(3 * dayAngle);
		declination += 0.00148 * Math.sin(3 * dayAngle);
		declination *= 180 / Math.PI;

		return declination;
	}
}

/*
 * Computes a time correction for a calendar's date from the mean anomaly: fractional days since
 * noon on 1 January 2000 in the default time zone give an angle, which two sine terms turn into
 * the result.
 */
package biz.talronix.qibla.astronomy;

import java.util.Calendar;

public class EquationOfTime {

	private static double daysSince2000(final Calendar c) {

		final Calendar c20 = Calendar.getInstance();

		c20.set(Calendar.YEAR, 2000);
		c20.set(Calendar.MONTH, Calendar.JANUARY);
		c20.set(Calendar.DAY_OF_MONTH, 1);
		c20.set(Calendar.HOUR_OF_DAY, 12);
		c20.set(Calendar.MINUTE, 0);
		c20.set(Calendar.SECOND, 0);
		c20.set(Calendar.MILLISECOND, 0);

		final long msSince2000 = c.getTimeInMillis() - c20.getTimeInMillis();
		final long msADay = 86400000;

		return msSince2000 / (double) msADay;
	}

	private static double meanAnomaly(final Calendar c) {

		final double m = 0.01720197 * daysSince2000(c) + 6.240040770;

		return normalize(m);
	}

	public static double equationOfTime(final Calendar c) {

		final double m = meanAnomaly(c);

		double n = -7.659 * Math.sin(m);
		n += 9.863 * Math.sin(2 * m + 3.5932);

		return -n;
	}

	/**
	 * Brings an angle in radians into 0 to 2π; e.g. 6.24004077 at day zero is left as is, while -1
	 * becomes about 5.283.
	 */
	private static double normalize(double r) {

		while (r > 2 * Math.PI) {
			
			r -= 2 * Math.PI;
		}
		
		while (r < 0) {
			
			r += 2 * Math.PI;
		}

		return r;
	}
}

/*
 * Approximates the equation of time from the whole days since Earth's most recent periapsis, using
 * a mean anomaly over a 365.242-day year and two sine terms.
 */
package biz.talronix.qibla.astronomical;

public class EquationOfTime {

	private static double get(double daysPastPeriapsis) {

		double meanAnomaly = 2.0d * Math.PI * daysPastPeriapsis / 365.242d;

		return -7.655d * Math.sin(meanAnomaly) + 9.873d * Math.sin(2.0d * meanAnomaly + 3.588d);
	}

	public static double get() {
		return get(Periapsis.getIntDaysPastPeriapsis());
	}
}

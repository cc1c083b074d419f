package biz.talronix.qibla.prayertimes;

/**
 * Represents the twilight angles of the sun for Fajr and Isha.
 */
public class PrayerAngles {
	private double fajr;
	private double isha;
	
	/**
	 * Both angles are in degrees below the horizon, given as positive values.
	 */
	public PrayerAngles(double fajr, double isha) {
		this.fajr = fajr;
		this.isha = isha;
	}

	/**
	 * PrayerTimesCalculator negates this angle before use.
	 */
	public double getFajr() {
		return fajr;
	}

	public double getIsha() {
		return isha;
	}
}

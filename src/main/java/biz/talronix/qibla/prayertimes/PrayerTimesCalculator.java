package biz.talronix.qibla.prayertimes;

import android.location.Location;

import biz.talronix.qibla.astronomy.EquationOfTime;
import biz.talronix.qibla.astronomy.SunCalculator;

import java.util.Calendar;

/**
 * This class calculates the prayers times for a specific location of the earth,
 * according to the twilight angles supplied and the given time-zone.
 */
public class PrayerTimesCalculator {
	// indicates if the prayer times are for a Hanafi user or not
	private boolean isHanafi = false;
	// calculated values
	private double zuhr, sunriseOffsetHours, v_Fajr, v_Isha, asrShafi, asrHanafi;

	/**
	 * constructor
	 * 
	 * @param location
	 *            Location to calculate the prayer times for
	 * @param hanafi
	 *            indicating if/which Asr prayer times are calculated
	 * @param twilightAngles
	 *            Beginning of and end of twilight for Fajr and Isha respectively
	 */
	public PrayerTimesCalculator(Location location, boolean hanafi, PrayerAngles twilightAngles) {
		isHanafi = hanafi;

		Calendar today = Calendar.getInstance();
		// longitude
		double L = location.getLongitude();
		// reference longitude
		double L_r = SunCalculator.timeZoneOffsetDegrees(today);

		double E_O_T = EquationOfTime.equationOfTime(today);

		// Solar noon in hours: 15 degrees of longitude equal one hour and the equation of time is
		// given in minutes. For example, 15 degrees east of the reference longitude moves noon one
		// hour earlier.
		zuhr = 12 + (L_r - L) / 15 + E_O_T / 60;
		// real (i.e. not rounded at this time) sunrise offset from noon
		double T_r;

		// calculate sunrise, Fajr, etc.

		// latitude
		double Q = location.getLatitude();
		// Altitude in meters; it lowers the horizon angle used for sunrise and sunset.
		double H = location.getAltitude();
		double alpha_Fajr = twilightAngles.getFajr();
		double alpha_Isha = twilightAngles.getIsha();

		// convert latitude and Angles from degrees to radians
		double p = SunCalculator.solarDeclination(today);
		p = Math.toRadians(p);
		Q = Math.toRadians(Q);
		alpha_Fajr = Math.toRadians(alpha_Fajr);
		alpha_Isha = Math.toRadians(alpha_Isha);

		// pre-calculate common terms
		double zz = Math.cos(p) * Math.cos(Q);
		double z1 = Math.sin(p) * Math.sin(Q);
		double z2;

		// fix poles; the noon shadow is tan|latitude - declination|, also where the sun passes
		// beyond the zenith (tropics)
		if (Q > p) {
			z2 = Math.tan(Q - p);
		} else {
			z2 = Math.tan(p - Q);
		}

		// The sun's apparent horizon is -0.8333 degrees, and it drops further with the square root
		// of the observer height. At 100 m this gives about -1.18 degrees; below sea level, none.
		double alpha_r = -0.8333 - 0.0347 * Math.sqrt(Math.max(H, 0));
		alpha_r = Math.toRadians(alpha_r);

		// This is the hour angle in radians divided by 15 and only becomes hours after toDegrees
		// below. acos returns NaN when the sun never reaches the angle, as at high latitudes.
		T_r = Math.acos((Math.sin(alpha_r) - z1) / zz) / 15;
		v_Fajr = Math.acos((-Math.sin(alpha_Fajr) - z1) / zz) / 15;
		v_Isha = Math.acos((-Math.sin(alpha_Isha) - z1) / zz) / 15;

		// asr time for each school
		asrShafi = Math.acos((Math.sin(acot(1 + z2)) - z1) / zz) / 15;
		asrHanafi = Math.acos((Math.sin(acot(2 + z2)) - z1) / zz) / 15;

		// convert from radians to degrees
		T_r = Math.toDegrees(T_r);
		v_Fajr = Math.toDegrees(v_Fajr);
		v_Isha = Math.toDegrees(v_Isha);
		asrShafi = Math.toDegrees(asrShafi);
		asrHanafi = Math.toDegrees(asrHanafi);

		sunriseOffsetHours = T_r;
	}

	/**
	 * Calculates the arc cotangent.
	 * 
	 * @param t
	 *            Value to calculate the arc cotangent for
	 * @return arc cotangent value
	 */
	private double acot(double t) {
		return Math.atan((1 / t));
	}

	public TimeOfDay getFajr() {
		return new TimeOfDay(zuhr - v_Fajr);
	}

	public TimeOfDay getSunrise() {
		return new TimeOfDay(zuhr - sunriseOffsetHours);
	}

	public TimeOfDay getZuhr() {
		return new TimeOfDay(zuhr);
	}

	public TimeOfDay getAsr() {
		if( isHanafi ) {
			return new TimeOfDay(zuhr + asrHanafi);
		} else {
			return new TimeOfDay(zuhr + asrShafi);
		}
	}
	public TimeOfDay getMaghrib() {
		return new TimeOfDay(zuhr + sunriseOffsetHours);
	}
	
	public TimeOfDay getIsha() {
		return new TimeOfDay(zuhr + v_Isha);
	}
}

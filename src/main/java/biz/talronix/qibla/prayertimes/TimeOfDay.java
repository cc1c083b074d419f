package biz.talronix.qibla.prayertimes;

/**
 * A time of day rounded to the minute, as PrayerTimesCalculator gives it.
 */
public class TimeOfDay {
	private int hours;
	private int minutes;

	/**
	 * @param decimalHours
	 *            hours since midnight, e.g. 13.5 for 13:30; wrapped into one day.
	 */
	public TimeOfDay(double decimalHours) {
		int total = (int) Math.round(decimalHours * 60);

		total = ((total % 1440) + 1440) % 1440;
		hours = total / 60;
		minutes = total % 60;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	/**
	 * @return e.g. "13:05" in 24-hour form, "1:05 PM" in 12-hour form
	 */
	public String format(boolean use24Hours) {
		if (use24Hours) {
			return String.format("%02d:%02d", hours, minutes);
		}

		int hours12 = hours % 12;
		if (hours12 == 0) {
			hours12 = 12;
		}

		return String.format("%d:%02d %s", hours12, minutes, hours < 12 ? "AM" : "PM");
	}
}

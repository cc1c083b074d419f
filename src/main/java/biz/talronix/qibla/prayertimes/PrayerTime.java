package biz.talronix.qibla.prayertimes;

/**
 * The six times of the day that the prayer times screen shows.
 */
public enum PrayerTime {
	FAJR, SUNRISE, ZUHR, ASR, MAGHRIB, ISHA
}

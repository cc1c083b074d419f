package biz.talronix.qibla.prayertimes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Keeps the reminder choice of each prayer and sets an alarm at the next time of each enabled
 * prayer; PrayerAlarmReceiver posts the reminder when the alarm goes off.
 */
public class PrayerTimesManager {

	private Context context;

	private PrayerTimesCalculator prayerTimes;

	public PrayerTimesManager(Context context) {
		this.context = context;
	}

	private static String getKey(PrayerTime prayer) {
		return "reminder_" + prayer.name();
	}

	private static TimeOfDay getTime(PrayerTimesCalculator times, PrayerTime prayer) {
		switch (prayer) {
			case FAJR:
				return times.getFajr();
			case SUNRISE:
				return times.getSunrise();
			case ZUHR:
				return times.getZuhr();
			case ASR:
				return times.getAsr();
			case MAGHRIB:
				return times.getMaghrib();
			default:
				return times.getIsha();
		}
	}

	private PendingIntent getAlarmIntent(PrayerTime prayer) {
		Intent intent = new Intent(context, PrayerAlarmReceiver.class);
		intent.putExtra(PrayerAlarmReceiver.EXTRA_PRAYER, prayer.name());

		// One request code per prayer, so each prayer has its own alarm.
		return PendingIntent.getBroadcast(context, prayer.ordinal(), intent, 0);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Today's time if it is still ahead, else tomorrow's.
	 */
	private static long nextOccurrence(TimeOfDay time) {
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();

		next.set(Calendar.HOUR_OF_DAY, time.getHours());
		next.set(Calendar.MINUTE, time.getMinutes());
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);

		if (!next.after(now)) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}

		return next.getTimeInMillis();
	}

	private void schedule(PrayerTime prayer) {
		long time = nextOccurrence(getTime(prayerTimes, prayer));

		getAlarmManager().set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(prayer));
	}

	public boolean isEnabled(PrayerTime prayer) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		return preferences.getBoolean(getKey(prayer), false);
	}

	public void setEnabled(boolean enabled, PrayerTime prayer) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		preferences.edit().putBoolean(getKey(prayer), enabled).commit();

		if (!enabled) {
			getAlarmManager().cancel(getAlarmIntent(prayer));
		} else if (prayerTimes != null) {
			schedule(prayer);
		}
	}

	/**
	 * Sets an alarm for each enabled prayer at its next time.
	 */
	public void setPrayerTimes(PrayerTimesCalculator prayerTimes) {
		this.prayerTimes = prayerTimes;

		for (PrayerTime prayer : PrayerTime.values()) {
			if (isEnabled(prayer)) {
				schedule(prayer);
			}
		}
	}
}

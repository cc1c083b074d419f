/*
 * Turns the alarm broadcast for one prayer into a reminder notification, titled with the app name
 * and showing the prayer's name, that opens Main when tapped.
 */
package biz.talronix.qibla.prayertimes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import biz.talronix.qibla.Main;
import biz.talronix.qibla.R;

/**
 * Posts the reminder for the prayer whose alarm PrayerTimesManager set.
 */
public class PrayerAlarmReceiver extends BroadcastReceiver {

	static final String EXTRA_PRAYER = "prayer";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra must hold the exact name of a PrayerTime constant, as PrayerTimesManager
		// writes it; valueOf throws for any other value.
		PrayerTime prayer = PrayerTime.valueOf(intent.getStringExtra(EXTRA_PRAYER));
		// e.g. FAJR is shown as "Fajr"
		String name = prayer.name().charAt(0) + prayer.name().substring(1).toLowerCase();

		PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, Main.class), 0);

		Notification notification = new Notification(
			android.R.drawable.ic_popup_reminder,
			name,
			System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, context.getText(R.string.app_name), name, openApp);

		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the ordinal as the notification id gives each prayer one slot, so a later reminder
		// for the same prayer replaces the earlier one while different prayers stay side by side.
		notificationManager.notify(prayer.ordinal(), notification);
	}
}

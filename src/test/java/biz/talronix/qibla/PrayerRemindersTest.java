/*
 * Checks the reminder check boxes on Main's second tab. Ticking one schedules an RTC_WAKEUP alarm
 * at the minute shown beside the prayer, and its firing posts a notification named for that
 * prayer. The ticks are kept and rebuild lost alarms on a new screen, and unticking cancels. Each
 * test picks a time zone and GPS place from the current UTC time so that the local hour, and with
 * it which prayers are past, is fixed. The machine's zone is saved before each test and restored
 * after it.
 */
package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The check box beside each prayer turns an alarm and its notification on or off. */
@RunWith(HttpRunner.class)
public class PrayerRemindersTest {
    private TimeZone machineZone;

    @Before
    public void setUp() throws Exception {
        machineZone = TimeZone.getDefault();
        StandIn.start();
        Phone.addOrientationSensor();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(machineZone);
    }

    /**
     * Sets a zone whose clock now reads about the given hour and puts the phone at 21.4 N on that
     * zone's reference meridian, so noon there falls near 12:00 whatever the machine's clock says.
     */
    private static Main startAtLocalHour(int hour) {
        long now = System.currentTimeMillis();
        long utcMinuteOfDay = (now / 60000) % 1440;
        // The offset moves UTC to the asked hour and is folded into -720..719 minutes. At 14:30
        // UTC, hour 1 gives 60 - 870 = -810, then -810 + 1440 + 720 = 1350, and 1350 % 1440 - 720
        // = 630. That is UTC+10:30, whose clock reads 1:00.
        long offsetMinutes = ((hour * 60 - utcMinuteOfDay) % 1440 + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) offsetMinutes * 60000, "Test"));
        // Four minutes of time per degree of longitude: 630 / 4 = 157.5 degrees east, where mean
        // solar time matches the zone's clock.
        Phone.gpsAt(21.4, offsetMinutes / 4.0, 300);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getTabHost().setCurrentTab(1);
        return main;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static CheckBox box(Main main, int id) {
        return (CheckBox) main.findViewById(id);
    }

    /** The time shown beside the prayer ("4:52 AM"), today or days later, in the default zone. */
    private static long shownTime(Main main, int textViewId, int daysLater) {
        String shown = ((TextView) main.findViewById(textViewId)).getText().toString();
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d\\d) ([AP])M").matcher(shown);
        assertTrue(shown, m.matches());
        Calendar c = Calendar.getInstance();
        // Turns 12-hour text back into 24 hours: "12:05 AM" gives 12 % 12 + 0 = 0, and "4:52 PM"
        // gives 4 + 12 = 16. Seconds and milliseconds are zeroed because the alarm is expected at
        // exactly that minute.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)) % 12 + (m.group(3).equals("P") ? 12 : 0));
        c.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, daysLater);
        return c.getTimeInMillis();
    }

    private static long alarmAt(List<ScheduledAlarm> scheduled, String prayer) {
        for (ScheduledAlarm alarm : scheduled) {
            // Alarms are matched by the "prayer" extra of the intent inside their PendingIntent,
            // so their order in the list does not matter; a missing prayer fails with the number
            // of alarms found.
            if (prayer.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("prayer"))) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
                return alarm.getTriggerAtMs();
            }
        }
        throw new AssertionError("no alarm for " + prayer + " in " + scheduled.size());
    }

    @Test
    public void tickingFajrSetsAnAlarmAtItsTimeThatPostsAFajrNotification() {
        // At 1:00, Fajr is still ahead today, so its alarm is expected with daysLater 0.
        Main main = startAtLocalHour(1);
        CheckBox fajr = box(main, R.id.checkBoxFajr);
        assertFalse(fajr.isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        fajr.performClick();

        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(shownTime(main, R.id.TextViewFajrHour, 0), alarmAt(scheduled, "FAJR"));

        // The alarm goes off: the system sends its PendingIntent to the manifest's receiver.
        alarms().fireAlarm(scheduled.get(0));
        // Idling lets the receiver that the fired PendingIntent targets run and post its
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Fajr", shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void boxesComeBackAfterRestartAPastPrayerGoesToTomorrowAndUntickingCancels() {
        // 15:00: Fajr is past, Isha still ahead.
        Main first = startAtLocalHour(15);
        box(first, R.id.checkBoxFajr).performClick();
        box(first, R.id.checkBoxIsha).performClick();
        // The alarms are lost (as after a reboot); the ticks are kept.
        AlarmManager alarmManager = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);
        // Cancelling each scheduled PendingIntent clears the alarms while the stored ticks remain.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The new Main restores both ticks and sets alarms from its own times: Fajr for tomorrow,
        // since 15:00 is past it, and Isha for today.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(box(again, R.id.checkBoxFajr).isChecked());
        assertTrue(box(again, R.id.checkBoxIsha).isChecked());
        assertFalse(box(again, R.id.checkBoxZuhr).isChecked());

        // The new screen's prayer times alone set one alarm for each ticked prayer.
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(shownTime(again, R.id.TextViewFajrHour, 1), alarmAt(scheduled, "FAJR"));
        assertEquals(shownTime(again, R.id.TextViewIshaHour, 0), alarmAt(scheduled, "ISHA"));

        // Unticking Isha cancels only its alarm; Fajr's stays scheduled.
        box(again, R.id.checkBoxIsha).performClick();
        scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        alarmAt(scheduled, "FAJR");
    }
}

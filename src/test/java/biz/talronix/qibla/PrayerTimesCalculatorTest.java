/*
 * Checks the app's prayer times against an independent sun model. sun() gives today's solar noon
 * and declination for a longitude in the default zone, hours() turns a sun altitude into hours
 * from that noon, and asr() finds the Asr altitude from the shadow rule. near() compares a shown
 * TimeOfDay with the expected hours within a tolerance in minutes. Tests change the default time
 * zone and one writes the Fajr/Isha preference, so the @After method restores the zone and clears
 * the cached angles before the next test.
 */
package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import biz.talronix.qibla.prayertimes.PrayerAngles;
import biz.talronix.qibla.prayertimes.PrayerTimesCalculator;
import biz.talronix.qibla.prayertimes.TimeOfDay;
import biz.talronix.qibla.util.AppSettings;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpRunner.class)
public class PrayerTimesCalculatorTest {
    /**
     * Read when JUnit builds the instance for a test, so it holds the zone in force before that
     * test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZoneAndAngles() {
        TimeZone.setDefault(zone);
        // Drops AppSettings' cached Fajr/Isha choice, so the next read goes back to the stored
        // preference rather than a value cached during this test.
        AppSettings.onFajrAndIshaChanged();
    }

    /**
     * Today's sun in the default zone by the USNO low-precision formulas (not the app's): {solar noon
     * in hours = 12 + zone offset - longitude/15 - equation of time, declination in degrees}.
     */
    static double[] sun(double lng) {
        long now = System.currentTimeMillis();
        // Offset in hours at this instant, daylight saving included; Asia/Kabul gives 4.5.
        double offset = TimeZone.getDefault().getOffset(now) / 3600000.0;
        // Flooring the local fractional day count picks the local calendar date, so a run just
        // after local midnight already uses the new day.
        double d = Math.floor(now / 86400000.0 + offset / 24) - 10957 - offset / 24; // days from J2000 to local noon
        // g is the sun's mean anomaly in radians and q its mean longitude in degrees.
        double g = Math.toRadians(357.529 + 0.98560028 * d), q = 280.459 + 0.98564736 * d;
        // Ecliptic longitude of the sun, in radians.
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        // Obliquity of the ecliptic, in radians.
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        // Equation of time in hours: mean longitude minus right ascension, each divided by 15
        // degrees per hour.
        double eqt = q / 15 - Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        // q grows by about 0.9856 degrees a day, so eqt can be off by whole days; this wraps it
        // into about -12 to 12 hours, e.g. 24.1 becomes 0.1 (6 minutes).
        eqt -= 24 * Math.round(eqt / 24);
        // For Kabul (offset 4.5, longitude 69.21) noon is 12 + 4.5 - 4.614 = 11.886 hours, minus
        // the equation of time.
        return new double[] {12 + offset - lng / 15 - eqt, Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l)))};
    }

    /** Hours from noon until the sun stands at the given altitude (degrees). */
    static double hours(double lat, double decl, double altitude) {
        // Hour angle from cos H = (sin altitude - sin lat sin decl) / (cos lat cos decl), in
        // degrees and then divided by 15 to give hours; negative altitudes mean below the horizon.
        // When the sun never reaches the altitude, acos gets an argument beyond ±1 and returns
        // NaN, which fails the check in near().
        double p = Math.toRadians(lat), s = Math.toRadians(decl);
        return Math.toDegrees(Math.acos((Math.sin(Math.toRadians(altitude)) - Math.sin(p) * Math.sin(s))
                / (Math.cos(p) * Math.cos(s)))) / 15;
    }

    /** Hours from noon to Asr: the shadow is `factor` times the object plus its noon shadow. */
    static double asr(double lat, double decl, int factor) {
        // Shadow of a unit-height object at noon, the tangent of the noon zenith angle |lat -
        // decl|.
        double noonShadow = Math.tan(Math.toRadians(Math.abs(lat - decl)));
        // Asr comes when the shadow is factor + noonShadow, i.e. at altitude atan(1 / (factor +
        // noonShadow)); with lat equal to decl and factor 1 that is 45 degrees.
        return hours(lat, decl, Math.toDegrees(Math.atan(1 / (factor + noonShadow))));
    }

    /** Asserts a shown time is within `minutes` of the expected hours (wrapping at midnight). */
    static void near(String what, double hours, TimeOfDay shown, double minutes) {
        // Difference in minutes, shown minus expected.
        double diff = shown.getHours() * 60 + shown.getMinutes() - hours * 60;
        // Wraps into ±720 minutes: shown 00:05 against 23.95 h (1437 min) gives -1432,
        // round(-0.994) = -1, so diff becomes 8.
        diff -= 1440 * Math.round(diff / 1440);
        assertTrue(what + " off by " + diff + " min", Math.abs(diff) <= minutes);
    }

    @Test
    public void asrFollowsTheShadowRuleOfEachSchoolEitherSideOfTheEquatorAndSun() {
        // UTC makes the zone offset zero, so expected and shown times stay in the same hours of
        // the day.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PrayerAngles angles = new PrayerAngles(18, 17);
        // Quito and Singapore: each half of the year the sun stands beyond the latitude, where the
        // noon shadow is still tan|latitude - declination|.
        for (double[] at : new double[][] {{-0.18, -78.47}, {1.35, 103.82}}) {
            double[] sun = sun(at[1]);
            // The boolean picks the school: false here is checked against the one-shadow rule,
            // true against the two-shadow rule.
            TimeOfDay shafi = new PrayerTimesCalculator(Phone.fix("gps", at[0], at[1], 0), false, angles).getAsr();
            TimeOfDay hanafi = new PrayerTimesCalculator(Phone.fix("gps", at[0], at[1], 0), true, angles).getAsr();
            near("Shafi Asr at " + at[0], sun[0] + asr(at[0], sun[1], 1), shafi, 3);
            near("Hanafi Asr at " + at[0], sun[0] + asr(at[0], sun[1], 2), hanafi, 3);
            // Compares raw minutes since midnight, which works because in UTC neither city's Asr
            // crosses midnight.
            assertTrue(hanafi.getHours() * 60 + hanafi.getMinutes() > shafi.getHours() * 60 + shafi.getMinutes() + 20);
        }
    }

    @Test
    public void sunriseAndMaghribBelowSeaLevelAreThoseAtSeaLevel() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        double[] sun = sun(35.5);
        // Altitude -430 m; the expected times below use the same -0.8333 degree sun altitude as at
        // sea level, so the calculator must make no altitude correction for a place below sea
        // level.
        PrayerTimesCalculator times = new PrayerTimesCalculator(Phone.fix("gps", 31.5, 35.5, -430), false,
                new PrayerAngles(18, 17));
        near("Sunrise at the Dead Sea", sun[0] - hours(31.5, sun[1], -0.8333), times.getSunrise(), 3);
        near("Maghrib at the Dead Sea", sun[0] + hours(31.5, sun[1], -0.8333), times.getMaghrib(), 3);
    }

    @Test
    public void eachAngleSettingGivesItsFajrAndIsha() {
        // Kabul's half-hour offset also exercises the fractional-hour path of the zone handling.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kabul"));
        Context context = RuntimeEnvironment.getApplication();
        // Row i holds {Fajr, Isha} depression in degrees expected for preference value i.
        double[][] expected = {{18, 18}, {15, 15}, {18, 17}, {19.5, 17.5}};
        double[] sun = sun(69.21);
        for (int value = 0; value < 4; value++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.preferences_fajr_and_isha_key), "" + value).commit();
            // Without this the cached angles from the previous pass would be returned and the new
            // value never read.
            AppSettings.onFajrAndIshaChanged();
            PrayerTimesCalculator times = new PrayerTimesCalculator(Phone.fix("gps", 34.56, 69.21, 0), true,
                    AppSettings.getPrayerAngles(context));
            // The depression is passed as a negative altitude, and Fajr lies that many hours
            // before noon.
            near("Fajr " + value, sun[0] - hours(34.56, sun[1], -expected[value][0]), times.getFajr(), 3);
            near("Isha " + value, sun[0] + hours(34.56, sun[1], -expected[value][1]), times.getIsha(), 3);
        }
    }

    @Test
    public void timesShowIn24Or12HourForm() {
        // 23.999 h rounds to 24:00 and rolls over to 00:00; midnight shows as 12:00 AM in 12-hour
        // form.
        assertEquals("00:00 12:00 AM", new TimeOfDay(23.999).format(true) + " " + new TimeOfDay(0).format(false));
        assertEquals("12:00 12:00 PM", new TimeOfDay(12).format(true) + " " + new TimeOfDay(12).format(false));
        // 13.0834 h is 13 h 5.004 min, so it rounds to 1:05 PM, with no leading zero on a 12-hour
        // hour.
        assertEquals("13:05 1:05 PM", new TimeOfDay(13 + 5 / 60.0).format(true) + " " + new TimeOfDay(13.0834).format(false));
    }
}

/*
 * Checks what Main shows for a place given as the GPS provider's last known location: the two
 * tabs, the distance to Mecca, six prayer times, the compass needle and rose, the ad banner and
 * the menu. Expected values are computed here from the coordinates and compared within tolerances
 * rather than as fixed text. Great-circle formulas give bearing and distance, and the sun helpers
 * from PrayerTimesCalculatorTest give the times. Settings are changed by writing shared
 * preferences and resetting AppSettings caches while Main is stopped, then resuming it. Those
 * caches and the default time zone are static, so both are reset around every test.
 */
package biz.talronix.qibla;

import static biz.talronix.qibla.PrayerTimesCalculatorTest.asr;
import static biz.talronix.qibla.PrayerTimesCalculatorTest.hours;
import static biz.talronix.qibla.PrayerTimesCalculatorTest.near;
import static biz.talronix.qibla.PrayerTimesCalculatorTest.sun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import biz.talronix.qibla.prayertimes.TimeOfDay;
import biz.talronix.qibla.util.AppSettings;
import com.calldorado.android.ui.SettingsActivity;
import com.facebook.ads.AdView;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(HttpRunner.class)
public class MainTest {
    private final TimeZone zone = TimeZone.getDefault();

    /** The cached settings outlive each test's preferences: cleared before and after. */
    @Before
    @After
    public void clearCachedSettingsAndZone() {
        AppSettings.onAsrChanged();
        AppSettings.onFajrAndIshaChanged();
        AppSettings.onHourFormatChanged();
        AppSettings.onDistanceUnitChanged();
        AppSettings.onAdsChanged();
        // Without this, a test that sets Asia/Kabul would leave it as the default for later tests
        // in the same JVM.
        TimeZone.setDefault(zone);
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static ActivityController<Main> mainAt(double lat, double lng, double alt) throws Exception {
        // The orientation sensor and the GPS last known location are in place before Main is
        // built, since setup() runs its whole start-up against them. Callers that use set() keep
        // the controller; the others call get().
        StandIn.start();
        Phone.addOrientationSensor();
        Phone.gpsAt(lat, lng, alt);
        return Robolectric.buildActivity(Main.class).setup();
    }

    /** Stores a setting and resets its cache, as Preferences does, then returns to Main. */
    private static void set(ActivityController<Main> main, int key, String value, Runnable changed) {
        Context context = RuntimeEnvironment.getApplication();
        // Main is paused and stopped first, so the resume below goes back through the path that
        // reads settings again, as on return from Preferences.
        main.pause().stop();
        // commit() writes synchronously, so the value is stored before the cache is reset and Main
        // resumes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
        changed.run();
        main.restart().start().resume();
    }

    /** {from, to} angles of the view's current rotation, read through its transformation. */
    private static float[] turn(View view) {
        // With start time 0, getTransformation at time 0 and at the duration yields the start and
        // end of the rotation. For a rotation by θ, the matrix holds cos θ at MSCALE_X and sin θ
        // at MSKEW_Y, so atan2 recovers θ in -180..180 degrees whatever the pivot. The view must
        // have an animation set.
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        float[] m = new float[9], angles = new float[2];
        animation.setStartTime(0);
        for (int i = 0; i < 2; i++) {
            animation.getTransformation(i * animation.getDuration(), t);
            t.getMatrix().getValues(m);
            angles[i] = (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        }
        return angles;
    }

    private static void angle(String what, double expected, float actual) {
        // The difference is folded to the nearest whole turn before the half-degree comparison.
        // Expected -350 and actual 10 give diff 360 and round(1) = 1, so 360 - 360 = 0 and the two
        // count as equal.
        double diff = actual - expected;
        assertEquals(what, 0, diff - 360 * Math.round(diff / 360), 0.5);
    }

    /** A shown time, either form, read back. */
    private static TimeOfDay shown(Main main, int id) {
        String t = text(main, id);
        // Split on colon and space: "4:52 PM" gives 4, 52 and PM, while "16:52" gives 16 and 52.
        // The hour is taken modulo 12 when the text ends in M, so "12:30 PM" becomes 0 + 12 = 12.5
        // hours and "12:10 AM" about 0.17.
        String[] s = t.split("[: ]");
        int h = Integer.parseInt(s[0]) % (t.endsWith("M") ? 12 : 24) + (t.endsWith("PM") ? 12 : 0);
        return new TimeOfDay(h + Integer.parseInt(s[1]) / 60.0);
    }

    @Test
    public void startShowsTabsDistanceAndPrayerTimes() throws Exception {
        Main main = mainAt(51.5074, -0.1278, 11).get();

        // The App instance is set by the time the activity is up. London is 4,79x km from Mecca by
        // the pattern, and Zuhr is in 12-hour form by default.
        assertNotNull(App.getInstance());
        assertEquals(2, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(text(main, R.id.TextViewDistanceValue), text(main, R.id.TextViewDistanceValue).matches(" 4,79\\d\\.\\d\\d km"));
        assertTrue(text(main, R.id.TextViewZuhrHour).matches("\\d{1,2}:\\d\\d [AP]M"));
    }

    @Test
    public void sensorReadingsTurnNeedleToQiblaAndRoseToNorth() throws Exception {
        double lat = 55.7558, lng = 37.6173; // Moscow: declination about 12 degrees east
        Main main = mainAt(lat, lng, 144).get();
        // The headings sent by Phone.turnTo are magnetic, so angles from true north subtract the
        // declination for this place and moment.
        float declination = new GeomagneticField((float) lat, (float) lng, 144, System.currentTimeMillis()).getDeclination();
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(21.4225), dl = Math.toRadians(39.826111 - lng);
        // Initial great-circle bearing from the place to Mecca (21.4225 N, 39.826111 E), in
        // degrees clockwise from true north.
        double qibla = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));

        Phone.turnTo(100);
        Phone.turnTo(250); // each turn starts where the last one ended
        float[] needle = turn(main.findViewById(R.id.ImageViewArrow));
        float[] rose = turn(main.findViewById(R.id.ImageViewRosetta));
        // The needle's angle is the bearing less heading and declination; the rose's is minus
        // both. Each view's from angle follows the first heading, 100, and its to angle the
        // second, 250, checked modulo 360.
        angle("needle from", qibla - 100 - declination, needle[0]);
        angle("needle to", qibla - 250 - declination, needle[1]);
        angle("rose from", -100 - declination, rose[0]);
        angle("rose to", -250 - declination, rose[1]);
    }

    @Test
    public void distanceToMeccaInKmThenMilesOnReturn() throws Exception {
        double lat = 34.5553, lng = 69.2075; // Kabul
        ActivityController<Main> main = mainAt(lat, lng, 1791);
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(21.4225);
        // Haversine distance on a sphere of radius 6371 km. The shown figure need only be within
        // 0.5%, about 16 km at Kabul's roughly 3,200 km.
        double haversine = 2 * 6371.0 * Math.asin(Math.sqrt(Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(39.826111 - lng) / 2), 2)));

        String km = text(main.get(), R.id.TextViewDistanceValue);
        assertTrue(km, km.matches(" \\d,\\d{3}\\.\\d\\d km"));
        // Stripping spaces, commas and letters leaves the number: " 3,234.56 km" becomes
        // "3234.56".
        double kilometres = Double.parseDouble(km.replaceAll("[ ,a-z]", ""));
        assertEquals(haversine, kilometres, haversine * 0.005);

        set(main, R.string.preferences_distance_unit_key, "0", AppSettings::onDistanceUnitChanged);
        String mi = text(main.get(), R.id.TextViewDistanceValue);
        assertTrue(mi, mi.matches(" \\d,\\d{3}\\.\\d\\d mi"));
        assertEquals(kilometres * 0.621371192, Double.parseDouble(mi.replaceAll("[ ,a-z]", "")), 0.01);
    }

    @Test
    public void sixPrayerTimesRightForPlaceAndDate() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kabul"));
        // The horizon used for sunrise and sunset dips with altitude: -0.8333 - 0.0347 × √1791 ≈
        // -0.8333 - 1.4685 ≈ -2.30 degrees for Kabul at 1791 m.
        double lat = 34.5553, horizon = -0.8333 - 0.0347 * Math.sqrt(1791);
        Main main = mainAt(lat, 69.2075, 1791).get();
        // sun[0] serves as the Zuhr time, and the other five are offsets from it, computed with
        // PrayerTimesCalculatorTest's helpers.
        double[] sun = sun(69.2075);

        // Defaults: Hanafi Asr, Fajr 18 and Isha 17 degrees, 12-hour form.
        assertTrue(text(main, R.id.TextViewFajrHour).matches("\\d{1,2}:\\d\\d AM"));
        near("Zuhr", sun[0], shown(main, R.id.TextViewZuhrHour), 2);
        near("Sunrise", sun[0] - hours(lat, sun[1], horizon), shown(main, R.id.TextViewSunriseHour), 3);
        near("Maghrib", sun[0] + hours(lat, sun[1], horizon), shown(main, R.id.TextViewMaghribHour), 3);
        near("Fajr", sun[0] - hours(lat, sun[1], -18), shown(main, R.id.TextViewFajrHour), 3);
        near("Isha", sun[0] + hours(lat, sun[1], -17), shown(main, R.id.TextViewIshaHour), 3);
        // A shadow factor of 2 for Asr goes with the Hanafi default; the next test expects factor
        // 1 once the setting is "0".
        near("Asr", sun[0] + asr(lat, sun[1], 2), shown(main, R.id.TextViewAsrHour), 3);
    }

    @Test
    public void settingsChangeFormAndTimesOnReturn() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kabul"));
        double lat = 34.5553;
        ActivityController<Main> main = mainAt(lat, 69.2075, 1791);
        double[] sun = sun(69.2075);

        set(main, R.string.preferences_hour_format_key, "0", AppSettings::onHourFormatChanged);
        set(main, R.string.preferences_asr_key, "0", AppSettings::onAsrChanged);
        set(main, R.string.preferences_fajr_and_isha_key, "1", AppSettings::onFajrAndIshaChanged);

        // After the three changes, times are in 24-hour form, so Kabul's Maghrib reads 1x:xx. Asr
        // uses factor 1, and Fajr and Isha both use 15 degrees below the horizon.
        assertTrue(text(main.get(), R.id.TextViewMaghribHour).matches("1\\d:\\d\\d"));
        near("Shafi Asr", sun[0] + asr(lat, sun[1], 1), shown(main.get(), R.id.TextViewAsrHour), 3);
        near("Fajr 15", sun[0] - hours(lat, sun[1], -15), shown(main.get(), R.id.TextViewFajrHour), 3);
        near("Isha 15", sun[0] + hours(lat, sun[1], -15), shown(main.get(), R.id.TextViewIshaHour), 3);
    }

    @Test
    public void bannerShownUntilAdsAreTurnedOff() throws Exception {
        ActivityController<Main> main = mainAt(51.5074, -0.1278, 11);
        View banner = main.get().findViewById(R.id.frameLayoutAd01);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner frame is visible and an AdView is the first child of the activity layout; ads
        // value "1" hides that same frame on return.
        assertTrue(((android.view.ViewGroup) main.get().findViewById(R.id.activityLayout)).getChildAt(0) instanceof AdView);

        set(main, R.string.preferences_ads_key, "1", AppSettings::onAdsChanged);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void menuOpensSettingsCallerSettingsAndTerms() throws Exception {
        Main main = mainAt(51.5074, -0.1278, 11).get();
        ShadowActivity phone = shadowOf((Activity) main);

        phone.clickMenuItem(R.id.menuItemSettings);
        assertEquals(Preferences.class.getName(), phone.getNextStartedActivity().getComponent().getClassName());
        // The caller settings screen must be started with FLAG_ACTIVITY_NEW_TASK. The terms item
        // opens an ACTION_VIEW on a web address.
        phone.clickMenuItem(R.id.caller);
        Intent caller = phone.getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), caller.getComponent().getClassName());
        assertTrue((caller.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        phone.clickMenuItem(R.id.terms);
        Intent terms = phone.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://publisher.example/terms-conditions/", terms.getDataString());
    }

    @Test
    public void withoutLocationNeedleAndRoseStayAtZero() throws Exception {
        StandIn.start();
        // Built with create() only and with no GPS location set, so Main has no place. Calling
        // onHeadingChanged directly then leaves both rotations ending at 0.
        Main main = Robolectric.buildActivity(Main.class).create().get();

        main.onHeadingChanged(100);
        assertEquals(0, turn(main.findViewById(R.id.ImageViewArrow))[1], 0.01);
        assertEquals(0, turn(main.findViewById(R.id.ImageViewRosetta))[1], 0.01);
    }
}

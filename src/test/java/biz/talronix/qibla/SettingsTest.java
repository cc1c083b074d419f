/*
 * Checks both settings screens, Preferences and the older ApplicationSettings, against AppSettings
 * and Main. The shared checkSummariesAndAdsChoice asserts the default summaries on a fresh sandbox
 * and that choosing to remove ads opens Donate until ads are marked removed. Other tests change
 * list values and check that AppSettings' cached values follow at once, or that a paused Main
 * shows the new unit and hour format after it resumes. @Before clears every AppSettings cache,
 * since they are static.
 */
package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.TextView;
import biz.talronix.android.lib.about.AboutActivity;
import biz.talronix.qibla.util.AppSettings;
import java.text.DateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HttpRunner.class)
public class SettingsTest {
    @Before
    public void clearCachedSettings() {
        // AppSettings' static caches outlive a test in a reused sandbox.
        AppSettings.onAsrChanged();
        AppSettings.onFajrAndIshaChanged();
        AppSettings.onHourFormatChanged();
        AppSettings.onDistanceUnitChanged();
        AppSettings.onAdsChanged();
    }

    /**
     * Looks a preference up by the string its key resource holds; list() also casts it to a
     * ListPreference.
     */
    static ListPreference list(PreferenceActivity screen, int key) {
        return (ListPreference) screen.findPreference(screen.getString(key));
    }

    /**
     * Null when the preference has no summary, so callers can compare with assertNull.
     */
    static String summary(PreferenceActivity screen, int key) {
        CharSequence summary = screen.findPreference(screen.getString(key)).getSummary();
        return summary == null ? null : summary.toString();
    }

    static void click(PreferenceActivity screen, int key) {
        screen.findPreference(screen.getString(key)).performClick(screen.getPreferenceScreen());
    }

    /** Every list shows its chosen entry; the ads choice opens Donate unless ads are removed. */
    static void checkSummariesAndAdsChoice(PreferenceActivity screen) {
        // Defaults on a fresh sandbox: Hanafi Asr, Fajr 18° and Isha 17°, 12-hour times,
        // kilometres, ads shown.
        assertEquals("Hanafi", summary(screen, R.string.preferences_asr_key));
        assertEquals("Fajr 18°, Isha 17°", summary(screen, R.string.preferences_fajr_and_isha_key));
        assertEquals("12-hour", summary(screen, R.string.preferences_hour_format_key));
        assertEquals("Kilometres", summary(screen, R.string.preferences_distance_unit_key));
        assertEquals("Shown", summary(screen, R.string.preferences_ads_key));

        // Asking for "1" while ads are not removed starts Donate instead, and the stored value
        // stays "0".
        list(screen, R.string.preferences_ads_key).setValue("1");
        assertEquals(Donate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", list(screen, R.string.preferences_ads_key).getValue());
        assertEquals("Shown", summary(screen, R.string.preferences_ads_key));

        // Once ads are marked removed, the same choice starts nothing and the summary reads
        // Removed.
        App.getInstance().setAdsRemoved(true);
        list(screen, R.string.preferences_ads_key).setValue("1");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Removed", summary(screen, R.string.preferences_ads_key));
        App.getInstance().setAdsRemoved(false);
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void unitAndHourFormatChosenInSettingsShowOnMainOnReturn() throws Exception {
        // Main in London (51.5074, -0.1278, 11 m), showing the distance to Mecca in kilometres by
        // default.
        ActivityController<Main> main = MainTest.mainAt(51.5074, -0.1278, 11);
        assertTrue(text(main.get(), R.id.TextViewDistanceValue).endsWith(" km"));
        // Paused so that the resume below is what makes Main read the changed settings.
        main.pause();

        ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class).setup();
        // "0" selects miles for distance and 24-hour for the hour format, as the summaries below
        // confirm.
        list(settings.get(), R.string.preferences_distance_unit_key).setValue("0");
        list(settings.get(), R.string.preferences_hour_format_key).setValue("0");
        assertEquals("Miles", summary(settings.get(), R.string.preferences_distance_unit_key));
        assertEquals("24-hour", summary(settings.get(), R.string.preferences_hour_format_key));
        settings.pause().stop();

        main.resume();
        // Miles with a leading space, a grouping comma and two decimals: London to Mecca is 2,9xx
        // miles. The first argument puts the actual text in the failure message.
        assertTrue(text(main.get(), R.id.TextViewDistanceValue), text(main.get(), R.id.TextViewDistanceValue).matches(" 2,9\\d\\d\\.\\d\\d mi"));
        // 24-hour times show two-digit hours and minutes with no AM/PM.
        assertTrue(text(main.get(), R.id.TextViewZuhrHour).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void preferencesListsShowChoicesAndResetCachedSettings() {
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        checkSummariesAndAdsChoice(screen);
        assertFalse(AppSettings.isShowAds(screen));

        assertTrue(AppSettings.isHanafiMode(screen));
        // The change shows in isHanafiMode at once, so the list's change handling must clear the
        // cached Asr setting.
        list(screen, R.string.preferences_asr_key).setValue("0");
        assertEquals("Shafi", summary(screen, R.string.preferences_asr_key));
        assertFalse(AppSettings.isHanafiMode(screen));

        assertEquals(17.0, AppSettings.getPrayerAngles(screen).getIsha(), 0);
        // "1" gives 15° for both Fajr and Isha, again read fresh through the cache.
        list(screen, R.string.preferences_fajr_and_isha_key).setValue("1");
        assertEquals("Fajr 15°, Isha 15°", summary(screen, R.string.preferences_fajr_and_isha_key));
        assertEquals(15.0, AppSettings.getPrayerAngles(screen).getIsha(), 0);
    }

    @Test
    public void locationEntryRefreshesLocationAndSummaryFollowsFixAboutOpensAbout() {
        // A GPS fix at Mecca, 277 m up.
        Phone.gpsAt(21.4225, 39.8262, 277);
        ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
        Preferences screen = controller.get();
        controller.windowFocusChanged(true);
        DateFormat format = DateFormat.getDateTimeInstance();
        // The location summary is the fix time in the default date-time format; before a new fix
        // it is time 0.
        assertEquals(format.format(new Date(0)), summary(screen, R.string.preferences_key_location));

        click(screen, R.string.preferences_key_location);
        AlertDialog refresh = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.RefreshLocation), shadowOf(refresh).getTitle().toString());
        // The positive button of the RefreshLocation dialog starts a new location request, which
        // the looper idle lets run.
        refresh.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.location.Location fix = Phone.fix(LocationManager.GPS_PROVIDER, 21.4225, 39.8262, 277);
        // A distinct fix time makes the summary change visible.
        fix.setTime(1700000000000L);
        shadowOf(Phone.locations()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The summary is refreshed when the window regains focus, so focus is dropped and given
        // back.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(format.format(new Date(1700000000000L)), summary(screen, R.string.preferences_key_location));

        click(screen, R.string.preferences_key_about);
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    }

    @Test
    public void olderSettingsScreenShowsSummariesAndLeadsToDonate() throws Exception {
        ActivityController<Main> main = MainTest.mainAt(51.5074, -0.1278, 11);
        assertTrue(text(main.get(), R.id.TextViewDistanceValue).endsWith(" km"));
        main.pause();

        // The older screen must show the same summaries and ads behaviour as Preferences.
        ActivityController<ApplicationSettings> controller = Robolectric.buildActivity(ApplicationSettings.class).setup();
        ApplicationSettings screen = controller.get();
        checkSummariesAndAdsChoice(screen);
        list(screen, R.string.preferences_distance_unit_key).setValue("0");
        assertEquals("Miles", summary(screen, R.string.preferences_distance_unit_key));
        controller.pause().stop();

        main.resume();
        // After resuming, Main shows miles because the older screen writes the same preference
        // key.
        assertTrue(text(main.get(), R.id.TextViewDistanceValue).endsWith(" mi"));
    }
}

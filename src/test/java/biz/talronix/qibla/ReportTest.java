package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HttpRunner.class)
public class ReportTest {

    private static String text(ReportPrayerTimes report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void typedReportIsShownSentAndClosed() throws Exception {
        StandIn.start();
        String prefix = RuntimeEnvironment.getApplication().getPackageName();
        // Extra keys are the package name followed by a dot and the field name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportPrayerTimes.class)
                .putExtra(prefix + ".latitude", -21.4225)
                .putExtra(prefix + ".longitude", 39.8262)
                .putExtra(prefix + ".versionCode", 1);
        ReportPrayerTimes report = Robolectric.buildActivity(ReportPrayerTimes.class, intent).setup().get();

        // The sign becomes a hemisphere letter: -21.4225 shows as 21.4225°S.
        assertEquals("21.4225\u00B0S", text(report, R.id.LatitudeValue));
        assertEquals("39.8262\u00B0E", text(report, R.id.LongitudeValue));
        assertEquals("1", text(report, R.id.VersionCodeValue));

        // & and = must come through the form encoding as text; the nonce finds this run's line.
        String description = "Isha 5 min late & Fajr=early " + System.nanoTime();
        ((EditText) report.findViewById(R.id.EditTextDescription)).setText(description);
        ((EditText) report.findViewById(R.id.EditTextEmail)).setText("user@mail.example");
        report.findViewById(R.id.ButtonSendReport).performClick();

        // await idles the main looper until a dialog exists, since the send finishes off the main
        // thread.
        AlertDialog sent = UpdatesTest.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(report.getString(R.string.ReportSent), shadowOf(sent).getMessage().toString());

        // Every value arrives as a JSON string, version code included, and the coordinates in
        // their shown form.
        String expected = "{\"versionCode\":\"1\",\"latitude\":\"21.4225\u00B0S\",\"longitude\":\"39.8262\u00B0E\","
                + "\"description\":\"" + description + "\",\"email\":\"user@mail.example\"}";
        Path log = Paths.get("target/reports.log");
        String line = null;
        // Polls every 20 ms for up to 10 s, since the server process writes the log on its own
        // schedule; if no line matches, line stays null and the assertion below fails.
        for (long end = System.currentTimeMillis() + 10_000; line == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (Files.exists(log)) {
                line = Files.readAllLines(log, StandardCharsets.UTF_8).stream()
                        .filter(l -> l.contains(description)).findFirst().orElse(null);
            }
        }
        assertEquals(expected, line);

        // OK on the success dialog finishes the activity once the main looper runs the posted
        // work.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());
    }

    @Test
    public void reportThatCannotBeSentKeepsTheFormAndOffersTheWirelessSettings() throws Exception {
        String hosts = StandIn.moveHosts("reports.example");
        try {
            // Built with no extras, so the form is sent without an intent's coordinates.
            ReportPrayerTimes report = Robolectric.buildActivity(ReportPrayerTimes.class).setup().get();
            report.findViewById(R.id.ButtonSendReport).performClick();
            AlertDialog error = UpdatesTest.await(ShadowAlertDialog::getLatestAlertDialog);
            assertEquals(report.getString(R.string.ErrorConnecting), shadowOf(error).getMessage().toString());
            assertFalse(report.isFinishing());
        } finally {
            StandIn.writeHosts(hosts);
        }
    }
}

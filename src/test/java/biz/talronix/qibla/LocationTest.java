/*
 * Drives the location flow under Robolectric: the refresh dialog in Preferences with its GPS,
 * Wi-Fi and manual options, the place search in LocationSelection, and the history in
 * PreviousLocationSelection. Each test acts through real views, such as list item clicks, buttons
 * and dialog buttons. It then reads the result back through AppSettings.getLocation, so the stored
 * location is the state every check goes through. Fixes come from the shadow LocationManager via
 * Phone. Place searches need StandIn.start() first, and their results are polled for with waitFor
 * rather than produced by idling the main looper.
 */
package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import biz.talronix.qibla.location.ManualLocation;
import biz.talronix.qibla.location.ManualLocationList;
import biz.talronix.qibla.util.AppSettings;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HttpRunner.class)
public class LocationTest {
    /**
     * done::getAsBoolean adapts the BooleanSupplier to the functional type UpdatesTest.await
     * expects, so every wait in this class goes through that one method.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        UpdatesTest.await(done::getAsBoolean);
    }

    /**
     * Read afresh on each call rather than kept, so an assertion made after an action sees what
     * that action stored.
     */
    private static Location current() {
        return AppSettings.getLocation(RuntimeEnvironment.getApplication());
    }

    /** Opens Settings, taps the location entry (dialog 9), picks the option and presses Refresh. */
    private static Preferences refresh(int option) {
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        // Idled once so that work posted while the activity was set up has run before the
        // preference list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Preference entry = prefs.getPreferenceScreen().findPreference(prefs.getString(R.string.preferences_key_location));
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        // The location row is found by identity with its Preference, not by a fixed position, so
        // adding or reordering entries on the screen does not change which row is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == entry) list.performItemClick(null, i, adapter.getItemId(i));
        }
        // The click shows the location dialog at once, so it is the latest dialog; option is the
        // id of a radio button inside it, such as R.id.radioButtonGPS.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so on return the waiting dialog, the
        // no-provider dialog or the next activity is already in place.
        shadowOf(Looper.getMainLooper()).idle();
        return prefs;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Rows of these lists are Maps from a column key, such as "name" or "coordinates", to a value;
     * toString makes either comparable as text.
     */
    private static String row(ListView list, int position, String key) {
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key).toString();
    }

    /** Types the name in the place search, presses Search and waits for the stand-in's places. */
    private static LocationSelection search(String name) throws InterruptedException {
        LocationSelection selection = Robolectric.buildActivity(LocationSelection.class).setup().get();
        ((EditText) selection.findViewById(R.id.editTextLocationName)).setText(name);
        selection.findViewById(R.id.buttonDelete).performClick();
        // Clicking buttonDelete starts the search for the typed name. The list gets an adapter
        // only when results arrive, so the test waits on the adapter rather than idling the
        // looper.
        waitFor(() -> list(selection, R.id.listViewLocations).getAdapter() != null);
        return selection;
    }

    @Test
    public void gpsFixFromRefreshDialogBecomesCurrentLocation() {
        LocationManager locations = Phone.locations();
        // Both providers are on, and the count below checks that choosing GPS registers exactly
        // one listener on the GPS provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Preferences prefs = refresh(R.id.radioButtonGPS);
        // Until a fix arrives, the activity shows its dialog 0, the waiting dialog, with that
        // single GPS listener registered.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(waiting, shadowOf(prefs).getDialogById(0));
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // The simulated fix reaches that listener. Idling then runs what it posts: latitude,
        // longitude and altitude are all stored from this one fix, and the listeners on every
        // provider are removed.
        shadowOf(locations).simulateLocation(Phone.fix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 35));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(48.8566, current().getLatitude(), 1e-4);
        assertEquals(2.3522, current().getLongitude(), 1e-4);
        assertEquals(35, current().getAltitude(), 1e-4);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // removeDialog(0) took the waiting dialog down (Robolectric's removeDialog forgets it without dismissing).
        assertNull(shadowOf(prefs).getDialogById(0));
    }

    @Test
    public void refreshDialogCancelNoProviderAndManual() {
        LocationManager locations = Phone.locations();
        // With GPS off and network on, the Wi-Fi option registers its single listener on the
        // network provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Wi-Fi with only the network provider on: cancelling the wait stops the request.
        refresh(R.id.radioButtonWifi);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // A fix sent after the cancel finds no listener, so the stored latitude stays at 0 and the
        // cancelled request left nothing stored.
        shadowOf(locations).simulateLocation(Phone.fix(LocationManager.NETWORK_PROVIDER, 10, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, current().getLatitude(), 0);

        // Location off: the no-provider dialog, whose button opens the location settings.
        shadowOf(locations).setLocationEnabled(false);
        // With location off altogether, the GPS option shows a message dialog instead of waiting.
        // Its positive button starts the system location-source settings screen.
        Preferences prefs = refresh(R.id.radioButtonGPS);
        AlertDialog noProvider = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(prefs.getString(R.string.NoProvider), shadowOf(noProvider).getMessage().toString());
        noProvider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(prefs).getNextStartedActivity().getAction());

        // The manual option hands over to LocationSelection, where a place is picked by name.
        prefs = refresh(R.id.radioButtonManual);
        assertEquals(LocationSelection.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenPlaceIsStoredWithAltitudeAndMainFollowsIt() throws Exception {
        StandIn.start();
        TimeZone zone = TimeZone.getDefault();
        // America/Chicago gives Zuhr a known range. Noon at longitude -95.5555 is 95.5555 / 15 ≈
        // 6.37 hours, about 6h22m, behind UTC. That is near 12:22 in standard time or 1:22 in
        // daylight time, moved by up to about a quarter hour with the season, hence the 12 or 1 in
        // the pattern below.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            LocationSelection selection = search("pari");
            ListView places = list(selection, R.id.listViewLocations);

            // The partial name "pari" brings back both places in this order; the coordinates
            // column is latitude and longitude joined by a comma and a space.
            assertEquals(2, places.getAdapter().getCount());
            assertEquals("Paris, Ile-de-France, France", row(places, 0, "name"));
            assertEquals("Paris, Texas, United States", row(places, 1, "name"));
            assertEquals("33.6609, -95.5555", row(places, 1, "coordinates"));

            // Choosing row 1 stores Paris, Texas and finishes the activity; isFinishing is polled
            // since the finish comes after the click returns.
            places.performItemClick(null, 1, 1);
            waitFor(selection::isFinishing);

            // The place is saved twice: as the single history entry, whose toString is its name,
            // and as the current location. Both carry altitude 183, although the row showed only
            // name and coordinates.
            ManualLocationList history = AppSettings.getPreviousLocations(selection);
            assertEquals(1, history.size());
            assertEquals("Paris, Texas, United States", history.get(0).toString());
            assertEquals(183, history.get(0).getAltitude(), 0);
            assertEquals(33.6609, current().getLatitude(), 1e-4);
            assertEquals(-95.5555, current().getLongitude(), 1e-4);
            assertEquals(183, current().getAltitude(), 0);

            Phone.addOrientationSensor();
            // Main is built after the choice, with an orientation sensor added, and shows the
            // stored place: Paris, Texas lies 12,2xx to 12,3xx km from Mecca by the distance
            // pattern.
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            String distance = ((TextView) main.findViewById(R.id.TextViewDistanceValue)).getText().toString();
            String zuhr = ((TextView) main.findViewById(R.id.TextViewZuhrHour)).getText().toString();
            assertTrue(distance, distance.matches(" 12,[23]\\d\\d\\.\\d\\d km"));
            assertTrue(zuhr, zuhr.matches("(12|1):\\d\\d PM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void altitudeAnswerThatIsNoNumberLeavesThePlaceWithoutAltitude() throws Exception {
        StandIn.start();
        LocationSelection selection = search("pari");
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        busy.createContext("/", ex -> {
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        busy.start();
        // The value returned by StandIn.moveHosts is passed to StandIn.writeHosts in the finally
        // block, so that change is undone and the server stopped even when an assertion fails.
        String hosts = StandIn.moveHosts("geo.example");
        try {
            list(selection, R.id.listViewLocations).performItemClick(null, 1, 1);
            waitFor(selection::isFinishing);
            // The chosen place is still stored with its longitude, but its altitude stays 0, and
            // the activity still finishes.
            assertEquals(-95.5555, current().getLongitude(), 1e-4);
            assertEquals(0, current().getAltitude(), 0);
        } finally {
            StandIn.writeHosts(hosts);
            busy.stop(0);
        }
    }

    @Test
    public void searchWithEmptyNameOrNoMatchAndPreviousButton() throws Exception {
        StandIn.start();
        LocationSelection selection = Robolectric.buildActivity(LocationSelection.class).setup().get();
        ListView places = list(selection, R.id.listViewLocations);

        // With the name field empty, the search button does nothing: no dialog is shown and the
        // list never gets an adapter.
        selection.findViewById(R.id.buttonDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(places.getAdapter());

        ((EditText) selection.findViewById(R.id.editTextLocationName)).setText("Atlantis");
        selection.findViewById(R.id.buttonDelete).performClick();
        waitFor(() -> places.getAdapter() != null);
        assertEquals(0, places.getAdapter().getCount());
        assertFalse(selection.isFinishing());

        // The previous-locations button both starts PreviousLocationSelection and closes this
        // activity.
        selection.findViewById(R.id.buttonPreviousLocation).performClick();
        assertEquals(PreviousLocationSelection.class.getName(),
                shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void previousLocationBecomesCurrentAndClearingEmptiesHistory() {
        Context app = RuntimeEnvironment.getApplication();
        // Saved with times 1000 and 2000 in that order; the history list then has Oslo at row 1.
        AppSettings.saveManualLocation(app, new ManualLocation("Mecca, Makkah Region, Saudi Arabia", 21.4225, 39.8262, 277, 1000));
        AppSettings.saveManualLocation(app, new ManualLocation("Oslo, Oslo, Norway", 59.9139, 10.7522, 23, 2000));

        PreviousLocationSelection previous = Robolectric.buildActivity(PreviousLocationSelection.class).setup().get();
        ListView history = list(previous, R.id.listViewPreviousLocations);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Oslo, Oslo, Norway", row(history, 1, "name"));
        // Taken just before the click. Choosing from history stamps the current location with the
        // time of the choice rather than the saved 2000, so its time must be at least this.
        long before = System.currentTimeMillis();
        history.performItemClick(null, 1, 1);
        assertTrue(previous.isFinishing());
        assertEquals(59.9139, current().getLatitude(), 1e-4);
        assertEquals(23, current().getAltitude(), 0);
        assertTrue(current().getTime() >= before);

        previous = Robolectric.buildActivity(PreviousLocationSelection.class).setup().get();
        // On a fresh activity, buttonDelete clears both the shown list and the stored history.
        previous.findViewById(R.id.buttonDelete).performClick();
        assertEquals(0, list(previous, R.id.listViewPreviousLocations).getAdapter().getCount());
        assertTrue(AppSettings.getPreviousLocations(previous).isEmpty());
    }
}

package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HttpRunner.class)
public class MainTest {
    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTabsDistanceAndPrayerTimes() throws Exception {
        StandIn.start();
        Phone.addOrientationSensor();
        Phone.gpsAt(51.5074, -0.1278, 11);

        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertNotNull(App.getInstance());
        assertEquals(2, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(text(main, R.id.TextViewDistanceValue), text(main, R.id.TextViewDistanceValue).matches(" 4,79\\d\\.\\d\\d km"));
        assertTrue(text(main, R.id.TextViewZuhrHour).matches("\\d{1,2}:\\d\\d [AP]M"));
    }
}

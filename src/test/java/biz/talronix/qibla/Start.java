package biz.talronix.qibla;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (./start): App then Main, as a phone runs them, at the place the command names.
 * It does the host's part only: an orientation sensor, a location fix, the screen's size.
 */
@RunWith(HttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StandIn.start();
        Phone.addOrientationSensor();
        double latitude = Double.parseDouble(System.getProperty("start.latitude", "21.4225"));
        double longitude = Double.parseDouble(System.getProperty("start.longitude", "39.8262"));
        Phone.gpsAt(latitude, longitude, Double.parseDouble(System.getProperty("start.altitude", "0")));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Phone.turnTo(90f);

        System.out.println("Place:    " + System.getProperty("start.place", "Mecca") + " (" + latitude + ", " + longitude + ")");
        System.out.println("Distance to Mecca:" + text(main, R.id.TextViewDistanceValue));
        System.out.println("Fajr:     " + text(main, R.id.TextViewFajrHour));
        System.out.println("Sunrise:  " + text(main, R.id.TextViewSunriseHour));
        System.out.println("Zuhr:     " + text(main, R.id.TextViewZuhrHour));
        System.out.println("Asr:      " + text(main, R.id.TextViewAsrHour));
        System.out.println("Maghrib:  " + text(main, R.id.TextViewMaghribHour));
        System.out.println("Isha:     " + text(main, R.id.TextViewIshaHour));

        picture(main, "target/start.png");
        main.getTabHost().setCurrentTab(1);
        picture(main, "target/start-prayer-times.png");
    }

    private static void picture(Main main, String file) throws Exception {
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File(file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:   " + png.getAbsolutePath());
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

package biz.talronix.qibla;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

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
        // The needle's turn runs as on a phone: two seconds of frames on the main looper.
        for (int frame = 0; frame < 125; frame++) {
            draw(main);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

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

    private static Bitmap draw(Main main) {
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // On a phone the window sets the drawing time of each frame, which animations run by; the
        // host's window has no surface to draw on, so the frame's time is set here.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        return picture;
    }

    private static void picture(Main main, String file) throws Exception {
        Bitmap picture = draw(main);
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

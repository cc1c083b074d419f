/*
 * Runs the main two-tab screen, a qibla compass and a prayer-times list. On each resume,
 * refreshLocation fetches the current location, shows the distance to Mecca and rebuilds the
 * PrayerTimesCalculator, which the PrayerTimesManager also receives. The compass is then started,
 * and each heading reaches onHeadingChanged, which adds magnetic declination and rotates the arrow
 * and the rose. The location field is the state these paths share, and it stays null until a
 * location is first found. onCreate must build the manager before the check boxes read it and the
 * compass before onResume starts it, and onPause stops the compass.
 */
package biz.talronix.qibla;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import biz.talronix.android.common.DialogHelper;
import biz.talronix.android.lib.aaau.services.CheckUpdateService;
import biz.talronix.qibla.compass.CompassSensor;
import biz.talronix.qibla.compass.HeadingListener;
import biz.talronix.qibla.dialogs.DialogFactory;
import biz.talronix.qibla.activation.task.LicenseValidationTask;
import biz.talronix.qibla.location.LocationFinder;
import biz.talronix.qibla.location.Mecca;
import biz.talronix.qibla.prayertimes.PrayerAngles;
import biz.talronix.qibla.prayertimes.PrayerTime;
import biz.talronix.qibla.prayertimes.PrayerTimesCalculator;
import biz.talronix.qibla.prayertimes.PrayerTimesManager;
import biz.talronix.qibla.rotation.NeedleRotation;
import biz.talronix.qibla.util.AppSettings;
import biz.talronix.qibla.util.MagneticDeclination;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;

import io.huq.sourcekit.b_2;

import java.text.DecimalFormat;

public class Main extends TabActivity implements HeadingListener {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCalldorado();
        // The manager must exist before setupPrayerCheckBoxes, which reads each prayer's enabled
        // state from it.
        prayerTimesManager = new PrayerTimesManager(this);

        setContentView(R.layout.main);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.activityLayout);
        // The banner view is created here, added to activityLayout at runtime and asked to load;
        // onDestroy destroys it.
        adContainer.addView(adView);
        adView.loadAd();

        setupTabs();
        setupPrayerCheckBoxes();
        createDonateListener();

        // The compass is built here but only started in onResume; it receives this activity, which
        // implements HeadingListener.
        compass = new CompassSensor(this, getSensorManager());
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this screen is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startUpdateCheck();

        new LicenseValidationTask().execute(this);

        Donate.warmUp(this);
        b_2.a().a(getString(R.string.app_huqKey), getApplication());
    }

    private void startUpdateCheck() {
        CheckUpdateService.start(this, getString(R.string.app_AAAUServerURL));
    }

    private SensorManager getSensorManager() {
        return (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    private void setupTabs() {
        TabHost tabHost = getTabHost();

        String tab1Label = getString(R.string.QiblaCompass);
        String tab2Label = getString(R.string.PrayerTimes);

        // Tags tab1 and tab2 name the compass and prayer-times panels; each tab shows an existing
        // layout by id rather than a separate activity.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tab1Label).setContent(R.id.LinearLayoutCompass));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tab2Label).setContent(R.id.LinearLayoutPrayerTimes));

        // Index 0 opens the compass tab first.
        tabHost.setCurrentTab(0);
    }

    private void setupPrayerCheckBoxes() {
        CompoundButton.OnCheckedChangeListener stateChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {

                // Each box maps to one PrayerTime, and an id outside the six cases is ignored.
                switch (checkBox.getId()) {
                    case R.id.checkBoxFajr:
                        prayerTimesManager.setEnabled(isChecked, PrayerTime.FAJR);
                        break;

                    case R.id.checkBoxSunrise:
                        prayerTimesManager.setEnabled(isChecked, PrayerTime.SUNRISE);
                        break;

                    case R.id.checkBoxZuhr:
                        prayerTimesManager.setEnabled(isChecked, PrayerTime.ZUHR);
                        break;

                    case R.id.checkBoxAsr:
                        prayerTimesManager.setEnabled(isChecked, PrayerTime.ASR);
                        break;

                    case R.id.checkBoxMaghrib:
                        prayerTimesManager.setEnabled(isChecked, PrayerTime.MAGHRIB);
                        break;

                    case R.id.checkBoxIsha:
                        prayerTimesManager.setEnabled(isChecked, PrayerTime.ISHA);
                        break;
                }
            }
        };

        CheckBox checkBoxFajr = (CheckBox) findViewById(R.id.checkBoxFajr);
        // setChecked runs before the listener is attached, so loading the stored state does not
        // call setEnabled back for any of the six boxes.
        checkBoxFajr.setChecked(prayerTimesManager.isEnabled(PrayerTime.FAJR));
        checkBoxFajr.setOnCheckedChangeListener(stateChangeListener);

        CheckBox checkBoxSunrise = (CheckBox) findViewById(R.id.checkBoxSunrise);
        checkBoxSunrise.setChecked(prayerTimesManager.isEnabled(PrayerTime.SUNRISE));
        checkBoxSunrise.setOnCheckedChangeListener(stateChangeListener);

        CheckBox checkBoxZuhr = (CheckBox) findViewById(R.id.checkBoxZuhr);
        checkBoxZuhr.setChecked(prayerTimesManager.isEnabled(PrayerTime.ZUHR));
        checkBoxZuhr.setOnCheckedChangeListener(stateChangeListener);

        CheckBox checkBoxAsr = (CheckBox) findViewById(R.id.checkBoxAsr);
        checkBoxAsr.setChecked(prayerTimesManager.isEnabled(PrayerTime.ASR));
        checkBoxAsr.setOnCheckedChangeListener(stateChangeListener);

        CheckBox checkBoxMaghrib = (CheckBox) findViewById(R.id.checkBoxMaghrib);
        checkBoxMaghrib.setChecked(prayerTimesManager.isEnabled(PrayerTime.MAGHRIB));
        checkBoxMaghrib.setOnCheckedChangeListener(stateChangeListener);

        CheckBox checkBoxIsha = (CheckBox) findViewById(R.id.checkBoxIsha);
        checkBoxIsha.setChecked(prayerTimesManager.isEnabled(PrayerTime.ISHA));
        checkBoxIsha.setOnCheckedChangeListener(stateChangeListener);
    }

    private void createDonateListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent donateIntent = new Intent(Main.this, Donate.class);
                startActivity(donateIntent);
            }
        };
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    private void setAdVisible(final boolean visible) {
        View ad = findViewById(R.id.frameLayoutAd01);

        // A missing frameLayoutAd01 view is skipped silently, and GONE also frees its layout
        // space.
        if (ad != null) {
            if (visible) {
                ad.setVisibility(View.VISIBLE);
            } else {
                ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run only once prayerTimesCalc is set; updatePrayerTimes, its one caller here, assigns
     * it first.
     */
    private void updatePrayerTimeViews() {
        // Every call reads the 24-hour setting afresh, so a change in preferences shows on the
        // next update.
        boolean use24Hours = AppSettings.use24HourFormat(this);

        TextView textViewFajrHour = (TextView) findViewById(R.id.TextViewFajrHour);
        textViewFajrHour.setText(prayerTimesCalc.getFajr().format(use24Hours));

        TextView textViewSunriseHour = (TextView) findViewById(R.id.TextViewSunriseHour);
        textViewSunriseHour.setText(prayerTimesCalc.getSunrise().format(use24Hours));

        TextView textViewZuhrHour = (TextView) findViewById(R.id.TextViewZuhrHour);
        textViewZuhrHour.setText(prayerTimesCalc.getZuhr().format(use24Hours));

        TextView textViewAsrHour = (TextView) findViewById(R.id.TextViewAsrHour);
        textViewAsrHour.setText(prayerTimesCalc.getAsr().format(use24Hours));

        TextView textViewMaghribHour = (TextView) findViewById(R.id.TextViewMaghribHour);
        textViewMaghribHour.setText(prayerTimesCalc.getMaghrib().format(use24Hours));

        TextView textViewIshaHour = (TextView) findViewById(R.id.TextViewIshaHour);
        textViewIshaHour.setText(prayerTimesCalc.getIsha().format(use24Hours));
    }

    private void showDistance(float distance) {
        // A distance of exactly zero leaves the text view unchanged, so the last distance shown
        // stays.
        if (distance != 0.0f) {
            String unit;
            if (!AppSettings.isMetric(this)) {
                // Converts kilometres to miles: 100 km becomes 62.1371192, shown as 62.14 mi.
                distance *= 0.621371192;
                unit = " mi";
            } else {
                unit = " km";
            }

            // The pattern groups thousands and always prints two decimals but forces no integer
            // digit, so in an English locale 1234.5 prints as 1,234.50 and 0.5 as .50.
            DecimalFormat format = new DecimalFormat("###,###,###.00");
            TextView distanceTextView = (TextView) findViewById(R.id.TextViewDistanceValue);
            distanceTextView.setText(" " + format.format(distance) + unit);
        }
    }

    private void updatePrayerTimes() {
        // With no location yet, the previous times, if any, stay on screen.
        if (location != null) {
            boolean hanafiMode = AppSettings.isHanafiMode(this);
            PrayerAngles angles = AppSettings.getPrayerAngles(this);
            // A new calculator is built on every call, so changes to Hanafi mode and prayer angles
            // in settings apply at the next refresh.
            prayerTimesCalc = new PrayerTimesCalculator(location, hanafiMode, angles);

            // The manager gets the same calculator before the views are updated from it.
            prayerTimesManager.setPrayerTimes(prayerTimesCalc);

            updatePrayerTimeViews();
        }
    }

    public float getTrueHeading(float heading) {
        if (location == null) {
            // Without a location no declination is known, so 0 is returned instead of the raw
            // heading, and onHeadingChanged then turns the rose to 0.
            return 0.0f;
        }

        float declination = MagneticDeclination.getDeclination(location);
        // The result is not wrapped to the 0 to 360 range: an azimuth of 355 with a declination of
        // 10 yields 365.
        heading += declination;

        return heading;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case R.id.menuItemSettings:
                Intent intent = new Intent(this, Preferences.class);
                startActivity(intent);
                break;

            case R.id.caller:
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                // NEW_TASK starts the settings screen in its own task, CLEAR_TOP clears activities
                // above an existing instance of it, and EXCLUDE_FROM_RECENTS keeps that task out
                // of the recents list.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(settingsIntent);
                break;
            case R.id.terms:
                Intent termsIntent = new Intent();
                termsIntent.setAction(Intent.ACTION_VIEW);
                termsIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                termsIntent.setData(Uri.parse("http://publisher.example/terms-conditions/"));
                startActivity(termsIntent);
                // falls through to the default handling

            default:
                // Reached for unknown items and after the terms item, so for terms the returned
                // value comes from super, not from the true set above.
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ad visibility follows the setting on every resume, so toggling it in Preferences applies
        // on return.
        setAdVisible(AppSettings.isShowAds(this));
        refreshLocation();
        // Started after refreshLocation, so headings that arrive afterwards use the freshly set
        // location.
        compass.start();
        AppEventsLogger.activateApp(this);
    }

    private void refreshLocation() {
        Location current = LocationFinder.getCurrentLocation(this);

        if (current == null) {
            // On failure, dialog 9 is shown and the previous location, possibly null, is kept, so
            // distance and prayer times stay as they were.
            DialogHelper.show(this, 9);
        } else {
            location = current;
            showDistance(Mecca.distanceToMecca(location));
            updatePrayerTimes();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // DialogFactory gets the first chance at each id, including 9 from refreshLocation; when
        // it returns null, the Activity default handles the id.
        Dialog dialog = DialogFactory.createDialog(id, this);

        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onPause() {
        // Stopping the compass before super.onPause halts heading updates while the screen is not
        // in front; onResume starts it again.
        compass.stop();
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * The rose turns by the negative true heading while the arrow turns to the qibla angle derived
     * from the same heading, which keeps the two in step.
     */
    @Override
    public void onHeadingChanged(final float azimuth) {
        float trueHeading = getTrueHeading(azimuth);
        float qiblaAngle = Mecca.qiblaAngle(location, trueHeading);

        ImageView arrow = (ImageView) findViewById(R.id.ImageViewArrow);
        ImageView rosetta = (ImageView) findViewById(R.id.ImageViewRosetta);

        arrow.startAnimation(arrowAnimation.rotateTo(qiblaAngle));
        rosetta.startAnimation(rosettaAnimation.rotateTo(-trueHeading));
    }

    /**
     * Null until the first location is found, and rebuilt on every refresh after that.
     */
    private PrayerTimesCalculator prayerTimesCalc;

    private PrayerTimesManager prayerTimesManager;

    /**
     * Set only by refreshLocation, and read by the prayer times, the heading correction and the
     * qibla angle.
     */
    private Location location;

    /**
     * The arrow and the rose each have their own NeedleRotation, so their animations are built
     * from separate objects.
     */
    private NeedleRotation arrowAnimation = new NeedleRotation();

    private NeedleRotation rosettaAnimation = new NeedleRotation();

    private CompassSensor compass;
    private AdView adView;

    private void initCalldorado() {
        Calldorado.a(this);
    }
}

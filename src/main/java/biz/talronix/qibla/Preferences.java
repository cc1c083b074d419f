/*
 * Shows the settings screen from a preferences resource and keeps each list setting's summary
 * equal to its chosen entry. Keys come from string resources in onCreate. The five list
 * preferences are looked up and summarised in onResume, and stored-setting changes are handled
 * only while the screen is resumed: each one updates a summary and calls the matching AppSettings
 * hook. The about entry opens the about screen, the location entry shows dialog 9, and the
 * location summary is refreshed whenever the window gains focus.
 */
package biz.talronix.qibla;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import biz.talronix.android.common.DialogHelper;
import biz.talronix.android.lib.about.AboutActivity;
import biz.talronix.qibla.dialogs.DialogFactory;
import biz.talronix.qibla.util.AppSettings;

import java.text.DateFormat;
import java.util.Date;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private String asrKey;
	private String fajrAndIshaKey;
	private String hourFormatKey;
	private String distanceUnitKey;
	private String adsKey;

	private String aboutKey;
	private String locationKey;

	private ListPreference asrPreference;
	private ListPreference fajrAndIshaPreference;
	private ListPreference hourFormatPreference;
	private ListPreference distanceUnitPreference;
	private ListPreference adsPreference;

	private void openScreen(final Class<?> cls) {
		
		startActivity(new Intent(this, cls));
	}
	
	private void openDonate() {

		openScreen(Donate.class);
	}
	
	private void openAbout() {
		
		openScreen(AboutActivity.class);
	}

	/**
	 * Formats epoch milliseconds in the default date-time style of the default locale.
	 */
	private String formatTime(final long time) {
		
		final DateFormat format = DateFormat.getDateTimeInstance();
		
		final Date date = new Date(time);
		
		return format.format(date);
	}
	
	/**
	 * Needs locationKey set by onCreate and that preference present on the screen; the summary
	 * shows when the location returned by AppSettings was timestamped, not its coordinates.
	 */
	private void updateLocationSummary() {
		
		final Preference preference = getPreferenceScreen().findPreference(locationKey);
		
		preference.setSummary(formatTime(AppSettings.getLocation(this).getTime()));
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Every later lookup and key comparison uses these fields, so they must be set before the
		// screen is shown.
		asrKey = getString(R.string.preferences_asr_key);
		fajrAndIshaKey = getString(R.string.preferences_fajr_and_isha_key);
		hourFormatKey = getString(R.string.preferences_hour_format_key);
		distanceUnitKey = getString(R.string.preferences_distance_unit_key);
		adsKey = getString(R.string.preferences_ads_key);
		aboutKey = getString(R.string.preferences_key_about);
		locationKey = getString(R.string.preferences_key_location);

		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		// DialogFactory returns null for ids it does not map, and only then does the platform's
		// own handling get the id.
		Dialog dialog = DialogFactory.createDialog(id, this);

		if (dialog == null) {

			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// The preference fields are filled here, before the listener is registered, so
		// onSharedPreferenceChanged finds them set.
		final PreferenceScreen screen = getPreferenceScreen();

		asrPreference = (ListPreference) screen.findPreference(asrKey);
		fajrAndIshaPreference = (ListPreference) screen.findPreference(fajrAndIshaKey);
		hourFormatPreference = (ListPreference) screen.findPreference(hourFormatKey);
		distanceUnitPreference = (ListPreference) screen.findPreference(distanceUnitKey);
		adsPreference = (ListPreference) screen.findPreference(adsKey);
		
		// Each summary starts as the label of the currently stored value, the text shown in the
		// list rather than the stored value string.
		final String asrText = asrPreference.getEntry().toString();
		final String fajrAndIshaText = fajrAndIshaPreference.getEntry().toString();
		final String hourFormatText = hourFormatPreference.getEntry().toString();
		final String distanceUnitText = distanceUnitPreference.getEntry().toString();
		final String adsText = adsPreference.getEntry().toString();
		
		asrPreference.setSummary(asrText);
		fajrAndIshaPreference.setSummary(fajrAndIshaText);
		hourFormatPreference.setSummary(hourFormatText);
		distanceUnitPreference.setSummary(distanceUnitText);
		adsPreference.setSummary(adsText);
		
		// Registered here and removed in onPause, so changes are handled only while this screen is
		// in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		
		// Refreshing on each focus gain, not only in onResume, lets the summary pick up a location
		// stored while a dialog from this screen was open.
		if (hasFocus) {
			
			updateLocationSummary();
		}
	}
	
	@Override
	protected void onPause() {

		super.onPause();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {

		final String key = preference.getKey();

		// Keyless preferences skip the checks; every click still reaches the default handling
		// below.
		if (key != null) {

			if (key.equals(aboutKey)) {

				openAbout();

			} else if (key.equals(locationKey)) {
				
				// Id 9 is the one DialogFactory maps to the refresh-location dialog.
				DialogHelper.show(this, 9);
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Keys not listed here are ignored. The four plain list settings refresh their summary from
	 * the new entry and then notify AppSettings.
	 */
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

		if (key.equals(asrKey)) {
			
			final String text = asrPreference.getEntry().toString();
			asrPreference.setSummary(text);
			
			AppSettings.onAsrChanged();

		} else if (key.equals(fajrAndIshaKey)) {
			
			final String text = fajrAndIshaPreference.getEntry().toString();
			fajrAndIshaPreference.setSummary(text);
			
			AppSettings.onFajrAndIshaChanged();

		} else if (key.equals(hourFormatKey)) {
			
			final String text = hourFormatPreference.getEntry().toString();
			hourFormatPreference.setSummary(text);
			
			AppSettings.onHourFormatChanged();

		} else if (key.equals(distanceUnitKey)) {
			
			final String text = distanceUnitPreference.getEntry().toString();
			distanceUnitPreference.setSummary(text);
			
			AppSettings.onDistanceUnitChanged();

		} else if (key.equals(adsKey)) {
			
			// Without ads removed, any choice other than the value "0" opens the donation screen
			// and the list is set back to its first entry, so that choice is not kept; AppSettings
			// is notified either way.
			if (App.getInstance().isAdsRemoved()) {
				
				final String text = adsPreference.getEntry().toString();
				adsPreference.setSummary(text);
				
			} else {
				
				if (!adsPreference.getValue().equals("0")) {
					openDonate();
					adsPreference.setValueIndex(0);
				}
			}
			
			AppSettings.onAdsChanged();
		}
	}
}

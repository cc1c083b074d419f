/*
 * Shows a settings screen with five list preferences loaded from XML. Each preference's summary
 * shows its current entry. While the screen is resumed, changes update the summary and notify
 * AppSettings through one callback per setting. The ads choice is special: when ads are not
 * removed, picking any value other than "0" opens the Donate screen and resets the choice to the
 * first entry.
 */
package biz.talronix.qibla;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import biz.talronix.qibla.util.AppSettings;

public class ApplicationSettings
extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Keys come from string resources in onCreate and are used both to find each preference and to
	 * match the key passed to change callbacks.
	 */
	private String   asrKey;
	private String   fajrAndIshaKey;
	private String   hourFormatKey;
	private String   distanceUnitKey;
	private String   adsKey;

	/**
	 * Looked up in onResume, before the listener is registered, so change callbacks can use them.
	 */
	private ListPreference asrPreference;
	private ListPreference fajrAndIshaPreference;
	private ListPreference hourFormatPreference;
	private ListPreference distanceUnitPreference;
	private ListPreference adsPreference;

	private void launchDonateActivity() {

		startActivity(new Intent(this, Donate.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.asrKey          = getString(R.string.preferences_asr_key          );
		this.fajrAndIshaKey  = getString(R.string.preferences_fajr_and_isha_key);
		this.hourFormatKey   = getString(R.string.preferences_hour_format_key  );
		this.distanceUnitKey = getString(R.string.preferences_distance_unit_key);
		this.adsKey          = getString(R.string.preferences_ads_key          );

		// Must run in onCreate so the screen holds the preferences that onResume looks up.
		addPreferencesFromResource (R.xml.preferences);
	}

	@Override
	protected void onResume() {

		super.onResume();

		PreferenceScreen screen  = this.getPreferenceScreen();

		this.asrPreference          = (ListPreference) screen.findPreference(this.asrKey         );
		this.fajrAndIshaPreference  = (ListPreference) screen.findPreference(this.fajrAndIshaKey );
		this.hourFormatPreference   = (ListPreference) screen.findPreference(this.hourFormatKey  );
		this.distanceUnitPreference = (ListPreference) screen.findPreference(this.distanceUnitKey);
		this.adsPreference          = (ListPreference) screen.findPreference(this.adsKey         );

		String asrText = this.asrPreference.getEntry().toString();
		String fajrAndIshaText = this.fajrAndIshaPreference.getEntry().toString();
		String hourFormatText = this.hourFormatPreference.getEntry().toString();
		String distanceUnitText = this.distanceUnitPreference.getEntry().toString();
		String adsText = this.adsPreference.getEntry().toString();

		// Shows each current entry as the summary when the screen opens; later changes are handled
		// in the listener.
		this.asrPreference         .setSummary(asrText);
		this.fajrAndIshaPreference .setSummary(fajrAndIshaText);
		this.hourFormatPreference  .setSummary(hourFormatText);
		this.distanceUnitPreference.setSummary(distanceUnitText);
		this.adsPreference         .setSummary(adsText);

		// Registered only after the preference fields are set; onPause unregisters it, so no
		// callbacks arrive while the screen is paused.
		this.getPreferenceScreen(
			).getSharedPreferences(
			).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.getPreferenceScreen(
			).getSharedPreferences(
			).unregisterOnSharedPreferenceChangeListener(this);
	}


	// =========================================================================
	// FROM OnSharedPreferenceChangeListener
	// =========================================================================

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		// Keys other than the five known ones are ignored.
		if (key.equals(this.asrKey)) {

			String s = this.asrPreference.getEntry().toString();
			this.asrPreference.setSummary(s);
			// The summary is updated first, then AppSettings is notified of the new value.
			AppSettings.onAsrChanged();
		}
		else if (key.equals(this.fajrAndIshaKey)) {

			String s = this.fajrAndIshaPreference.getEntry().toString();
			this.fajrAndIshaPreference.setSummary(s);
			AppSettings.onFajrAndIshaChanged();
		}
		else if (key.equals(this.hourFormatKey)) {

			String s = this.hourFormatPreference.getEntry().toString();
			this.hourFormatPreference.setSummary(s);
			AppSettings.onHourFormatChanged();
		}
		else if (key.equals(this.distanceUnitKey)) {

			String s = this.distanceUnitPreference.getEntry().toString();
			this.distanceUnitPreference.setSummary(s);
			AppSettings.onDistanceUnitChanged();
		}
		else if (key.equals(this.adsKey)) {

			// With ads removed, the summary simply follows the chosen entry.
			if (App.getInstance().isAdsRemoved()) {
				String s = this.adsPreference.getEntry().toString();
				this.adsPreference.setSummary(s);
			}
			else {
				// Without ads removed, only "0" is accepted; the summary is not updated in this
				// branch.
				if (!this.adsPreference.getValue().equals("0")) {
					this.launchDonateActivity();
					// Setting the value persists it, which can fire this listener again for the
					// same key.
					this.adsPreference.setValueIndex(0);
				}
			}
			// Notified in both branches, including after a reset.
			AppSettings.onAdsChanged();
		}
	}
}

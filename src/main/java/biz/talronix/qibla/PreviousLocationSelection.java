/*
 * Lists the stored previous manual locations and lets the user pick one or clear them all. Picking
 * a row stamps that location with the current time, saves it through AppSettings and closes the
 * screen; clearing empties the history and rebuilds the list from storage.
 */
package biz.talronix.qibla;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import biz.talronix.qibla.util.AppSettings;
import biz.talronix.qibla.location.ManualLocation;
import biz.talronix.qibla.location.ManualLocationList;

public class PreviousLocationSelection extends Activity {

	private void clearHistory() {
		
		AppSettings.clearPreviousLocations(this);
	}
	
	/**
	 * Stamps the picked location with the current time in milliseconds, so it is saved as chosen
	 * now, then closes the screen.
	 */
	private void saveLocation(final ManualLocation location) {
		
		final long time = System.currentTimeMillis();
		location.setTime(time);
		
		AppSettings.saveLocation(this, location);
		finish();
	}
	
	/**
	 * Rows come from toDisplayList and a clicked row's position indexes the same list object, so
	 * both must keep the same order; a missing list view leaves the screen empty.
	 */
	private void populateList() {

		final ListView listView = (ListView) findViewById(R.id.listViewPreviousLocations);

		if (listView != null) {

			final ManualLocationList locations = AppSettings.getPreviousLocations(this);

			final int[] viewFields = new int[] {
				android.R.id.text1, android.R.id.text2
			};

			final ListAdapter adapter = new SimpleAdapter(this, locations.toDisplayList(),
					android.R.layout.simple_list_item_2, locations.getDisplayKeys(), viewFields);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
						final long id) {

					final ManualLocation location = locations.get(position);

					saveLocation(location);
				}
			});
		}
	}

	private void setupDeleteButton() {

		final Button deleteButton = (Button) findViewById(R.id.buttonDelete);

		if (deleteButton != null) {

			deleteButton.setOnClickListener(new Button.OnClickListener() {

				public void onClick(final View v) {

					clearHistory();
					populateList();
				}
			});
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.previous_location);

		setupDeleteButton();
		populateList();
	}
}

/*
 * Lets the user search for a place by name and pick one from the results. The search button starts
 * a GeocodingTask with the typed name. The public methods onLocationsLoaded and onLocationSelected
 * are the entry points that bring results back: the first lists a ManualLocationList, where a tap
 * starts an AltitudeTask for that entry, and the second saves the location in AppSettings and
 * closes the screen. The previous-locations button instead opens PreviousLocationSelection.
 */
package biz.talronix.qibla;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.dialogs.DialogFactory;
import biz.talronix.qibla.geocoding.AltitudeTask;
import biz.talronix.qibla.geocoding.GeocodingTask;
import biz.talronix.qibla.location.ManualLocation;
import biz.talronix.qibla.location.ManualLocationList;
import biz.talronix.qibla.util.AppSettings;

public class LocationSelection extends Activity
{
  private void openPreviousLocations()
  {
    Intent intent = new Intent(this, PreviousLocationSelection.class);
    startActivity(intent);
  }

  private String getLocationName()
  {
    EditText nameEdit = (EditText) findViewById(R.id.editTextLocationName);

    // Returns null when the layout has no such field; StringUtil.isValid in searchLocation then
    // decides whether a search starts.
    return nameEdit != null ? nameEdit.getText().toString() : null;
  }

  private void searchLocation()
  {
    String name = getLocationName();

    if (StringUtil.isValid(name))
    {
      new GeocodingTask(this).execute(name);
    }
  }

  private void setupSearchButton()
  {
    // The search button's id in the layout is buttonDelete, so the lookup must keep that id.
    Button searchButton = (Button) findViewById(R.id.buttonDelete);

    if (searchButton != null)
    {
      searchButton.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(final View view)
        {
          searchLocation();
        }
      });
    }
  }

  private void setupPreviousButton()
  {
    Button previousButton = (Button) findViewById(R.id.buttonPreviousLocation);

    if (previousButton != null)
    {
      previousButton.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(final View view)
        {
          openPreviousLocations();
          // This screen finishes after starting PreviousLocationSelection, so Back from there does
          // not return here.
          finish();
        }
      });
    }
  }

  private void setupButtons()
  {
    setupSearchButton();
    setupPreviousButton();
  }

  private void saveLocation(final ManualLocation location)
  {
    // A null entry starts no task, so the tap has no effect.
    if (location != null)
    {
      new AltitudeTask(this).execute(location);
    }
  }

  private void showLocationList(final ManualLocationList locations)
  {
    if (locations != null)
    {
      ListView listView = (ListView) findViewById(R.id.listViewLocations);

      if (listView != null)
      {
        // SimpleAdapter binds the n-th display key to the n-th target id, so getDisplayKeys must
        // give at least two keys: the first fills text1 and the second fills text2.
        SimpleAdapter adapter = new SimpleAdapter(
            this, locations.toDisplayList(),
            android.R.layout.simple_list_item_2, locations.getDisplayKeys(),
            new int[] { android.R.id.text1, android.R.id.text2, });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          @Override public void onItemClick(final AdapterView<?> parent,
              final View view, final int position, final long id)
          {
            // position indexes locations directly, so toDisplayList must keep the list's order;
            // the third row shown maps to get(2).
            ManualLocation location = locations.get(position);
            saveLocation(location);
          }
        });
      }
    }
  }

  private void applyLocation(final ManualLocation location)
  {
    // Both settings receive the same location, so the chosen place becomes the current location as
    // well as the stored manual one.
    AppSettings.saveManualLocation(this, location);
    AppSettings.saveLocation(this, location);
  }

  @Override protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.location_selection);

    setupButtons();
  }

  @Override protected Dialog onCreateDialog(final int id)
  {
    Dialog dialog = DialogFactory.createDialog(id, this);

    if (dialog == null)
    {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  public void onLocationsLoaded(final ManualLocationList locations)
  {
    showLocationList(locations);
  }

  public void onLocationSelected(final ManualLocation location)
  {
    applyLocation(location);
    finish();
  }
}

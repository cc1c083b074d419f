/*
 * Shows the coordinates and version code passed in by the starting intent and posts them, with a
 * typed description and email, as a URL-encoded form to a fixed report address. onCreate reads the
 * extras, fills the read-only labels and wires the send button. Each press starts a background
 * thread that builds and posts the form, then returns to the UI thread to show either a sent
 * dialog, whose OK closes the screen, or the network error dialog.
 */
package biz.talronix.qibla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.talronix.android.common.NetworkErrorDialog;
import biz.talronix.qibla.location.CoordinateFormat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ReportPrayerTimes extends Activity {
	
	private String latitude;
	private String longitude;
	private String versionCode;
	
	private String reportUrl = "https://reports.example/qibla/reportPrayerTimes";

	/**
	 * Extra keys are the package name followed by a string resource; a missing key reads as 0
	 * through the Bundle defaults, and with no extras at all the three fields stay null.
	 */
	private void readExtras() {

		final Bundle extras = getIntent().getExtras();
		
		if (extras != null) {

			final String prefix = getPackageName();
			
			final double lat = extras.getDouble(prefix + getString(R.string.app_extras_latitude));
			final double lng = extras.getDouble(prefix + getString(R.string.app_extras_longitude));
			final int vc = extras.getInt(prefix + getString(R.string.app_extras_versionCode));
			
			// Coordinates are stored already formatted, so the labels and the form carry the same
			// text.
			latitude = CoordinateFormat.formatLatitude(lat);
			longitude = CoordinateFormat.formatLongitude(lng);
			versionCode = "" + vc;
		}
	}

	private void showLatitude() {
		
		final TextView textView = (TextView) findViewById(R.id.LatitudeValue);
		textView.setText(latitude);
	}

	private void showLongitude() {
		
		final TextView textView = (TextView) findViewById(R.id.LongitudeValue);
		textView.setText(longitude);
	}
	
	private void showVersionCode() {

		final TextView textView = (TextView) findViewById(R.id.VersionCodeValue);
		textView.setText(versionCode);
	}
	
	private void showDetails() {
		
		showLatitude();
		showLongitude();
		showVersionCode();
	}
	
	private String readEditText(final int viewId) {
		
		final EditText editText = (EditText) findViewById(viewId);
		return editText.getText().toString();
	}
	
	private String readDescription() {
		
		return readEditText(R.id.EditTextDescription);
	}
	
	private String readEmail() {
		
		return readEditText(R.id.EditTextEmail);
	}
	
	/**
	 * Fields are sent in this order under these names; description and email are read from the
	 * inputs when the form is built, not when the screen opened.
	 */
	private List<NameValuePair> buildFormParams() {

		final String description = readDescription();
		final String email = readEmail();
		
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("versionCode", versionCode));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("description", description));
		params.add(new BasicNameValuePair("email", email));
		
		return params;
	}

	private void sendReport() {
		
		// The post runs off the main thread, where Android does not allow network calls.
		final Thread thread = new Thread() {
			
			@Override
			public void run() {

				final HttpClient httpclient = new DefaultHttpClient();
		        final HttpPost httpPost = new HttpPost(reportUrl);
		        boolean sent = false;
		        
		        try {

		        	final List<NameValuePair> params = buildFormParams();
		            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
		            
		            httpPost.setEntity(entity);

		            // Only a report the server took counts as sent.
		            sent = httpclient.execute(httpPost).getStatusLine().getStatusCode() == HttpStatus.SC_OK;

		        } catch (final Exception e) {
		            
		        }

		        // On failure the form stays, and the network error dialog offers the wireless settings.
		        final boolean reportSent = sent;
		        // The result is copied into a final local because the anonymous Runnable can only
		        // capture final variables, and dialogs must be shown from the UI thread.
		        runOnUiThread(new Runnable() {

		        	public void run() {

		        		if (reportSent) {
		        			showSentDialog();
		        		} else {
		        			NetworkErrorDialog.createNetworkErrorDialog(ReportPrayerTimes.this).show();
		        		}
		        	}
		        });
			}
		};

		thread.start();
	}
	
	/**
	 * Pressing OK closes the report screen.
	 */
	private void showSentDialog() {

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {

				finish();
			}
		};
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.ReportSent);
		
		builder.setPositiveButton(android.R.string.ok, listener);
		
		builder.show();
	}
	
	private void setupSendButton() {
		
		final Button sendButton = (Button) findViewById(R.id.ButtonSendReport);
		
		sendButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(final View v) {
				
				sendReport();
			}
		});
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.report_prayer_times);

		readExtras();

		showDetails();
		
		setupSendButton();
	}
}

// Stand-in for the caller-ID SDK's settings screen: a plain screen that says what it stands in for.
package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		text.setText("Caller-ID settings (stand-in for the caller-ID SDK)");
		setContentView(text);
	}
}

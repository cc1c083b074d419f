// Stand-in for the location-data SDK's entry point: it records nothing.
package io.huq.sourcekit;

import android.app.Application;

public class b_2 {

	private static final b_2 instance = new b_2();

	public static b_2 a() {
		return instance;
	}

	/** Starts the SDK with the app's key; the stand-in has nothing to start. */
	public void a(String key, Application application) {
	}
}

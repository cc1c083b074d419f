// Stand-in for the crash-reporting SDK's set-up call: nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
